package com.android.ks.orange.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BicycleBluetoothServiceTest {

    private static final String BIKE = "00:11:22:AA:BB:CC";

    @Test
    public void bikeNotificationsAreSwitchedOnAndBroadcastAsTheHexFramesBicycleActivityParses() {
        BicycleBluetoothService service = Robolectric.setupService(BicycleBluetoothService.class);
        assertTrue(service.connect(BIKE));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BIKE);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt bike = shadowOf(gatt);

        BluetoothGattService data = new BluetoothGattService(UUID.fromString(BleUuids.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(BleUuids.NOTIFY_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleUuids.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        data.addCharacteristic(notify);
        bike.addDiscoverableService(data);

        // Link up: connected, then the services found on the bike.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BicycleBluetoothService.ACTION_GATT_SERVICES_DISCOVERED, lastAction(0));
        assertEquals(BicycleBluetoothService.ACTION_GATT_CONNECTED, lastAction(1));
        assertEquals(data, service.getSupportedGattServices().get(0));

        // The bike only notifies once its CCC descriptor says so.
        service.setCharacteristicNotification(notify, true);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, bike.getLatestWrittenBytes());

        bike.getGattCallback().onCharacteristicChanged(gatt, notify,
                new byte[] {(byte) 0xA5, 0x01, 0x05, 0x09, 0x00, (byte) 0xFF});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.mmj.bluetooth.bicycle.ACTION_DATA_AVAILABLE", lastAction(0));
        // Byte n at characters 3n..3n+2, upper-case hex.
        assertEquals("A5 01 05 09 00 FF", lastFrame());

        // Before Android 13 the stack calls the two-argument form, the value on the characteristic.
        notify.setValue(new byte[] {0x5A, 0x03});
        bike.getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5A 03", lastFrame());
        service.close(); // BleConfig.connected is static: leave it as found
    }

    private static String lastFrame() {
        List<Intent> all = broadcasts();
        return all.get(all.size() - 1).getStringExtra("com.mmj.bluetooth.bicycle.EXTRA_DATA");
    }

    private static List<Intent> broadcasts() {
        return new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
    }

    /** The action of the broadcast back steps before the last one. */
    private static String lastAction(int back) {
        List<Intent> all = broadcasts();
        return all.get(all.size() - 1 - back).getAction();
    }
}
