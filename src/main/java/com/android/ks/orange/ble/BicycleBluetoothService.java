package com.android.ks.orange.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service holding the GATT link to the Bluetooth spinning bike.
 * <p>
 * Screens bind it, call connect(address), and listen for the broadcasts below. Once the services
 * are discovered they pick the notify and write characteristics (BleUuids) from
 * getSupportedGattServices(), switch notifications on with setCharacteristicNotification, and
 * send commands with writeCharacteristic. Every notification is broadcast as ACTION_DATA_AVAILABLE
 * with the frame in EXTRA_DATA: space-separated upper-case hex pairs ("A5 01 00 1E ..."), or the
 * bytes as text when BleConfig.rawMode is set.
 * <p>
 * GATT runs one request at a time, so descriptor and characteristic writes are queued and issued
 * one after another as each completes.
 */
@TargetApi(18)
public class BicycleBluetoothService extends Service {
    private static final String TAG = "BicycleBluetoothService";

    public static final String ACTION_GATT_CONNECTED = "com.mmj.bluetooth.bicycle.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.mmj.bluetooth.bicycle.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.mmj.bluetooth.bicycle.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.mmj.bluetooth.bicycle.ACTION_DATA_AVAILABLE";
    /** String extra of ACTION_DATA_AVAILABLE: the received frame. */
    public static final String EXTRA_DATA = "com.mmj.bluetooth.bicycle.EXTRA_DATA";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /** A queued request with no callback after this long is dropped so the queue moves on. */
    private static final long OPERATION_TIMEOUT_MS = 2000;
    /** Shortest gap between two automatic reconnect attempts. */
    private static final long RECONNECT_INTERVAL_MS = 5000;

    private final IBinder binder = new BicycleBinder();

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;
    private volatile int connectionState = STATE_DISCONNECTED;
    /** Set by disconnect()/close(): a link dropped on request is not reconnected by poll(). */
    private volatile boolean disconnectRequested = false;
    private long lastConnectAttempt = 0;

    private final LinkedList<GattOperation> operations = new LinkedList<GattOperation>();
    private GattOperation pendingOperation;
    private long pendingSince = 0;

    public class BicycleBinder extends Binder {
        public BicycleBluetoothService getService() {
            return BicycleBluetoothService.this;
        }
    }

    /** A descriptor write (descriptor set) or a characteristic write (characteristic set). */
    private static class GattOperation {
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        byte[] value;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Callbacks of a client already replaced by a connect() to another bike are ignored.
            if (bluetoothGatt != null && gatt != bluetoothGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                BleConfig.connected = true;
                Log.i(TAG, "Connected to " + deviceAddress);
                broadcastUpdate(ACTION_GATT_CONNECTED);
                try {
                    gatt.discoverServices();
                } catch (SecurityException e) {
                    Log.w(TAG, "discoverServices refused", e);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
                BleConfig.connected = false;
                clearOperations();
                Log.i(TAG, "Disconnected from " + deviceAddress + ", status " + status);
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered status " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastData(characteristic.getValue());
        }

        // Android 13 and later call this instead of the one above, passing the value directly.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            broadcastData(value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "write to " + characteristic.getUuid() + " failed, status " + status);
            }
            operationDone();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "descriptor write to " + descriptor.getUuid() + " failed, status " + status);
            }
            operationDone();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The last client has gone, so the link is released with it.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    /**
     * Gets the Bluetooth adapter. false when the device has no Bluetooth.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "No BluetoothManager");
                return false;
            }
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null) {
            Log.e(TAG, "No BluetoothAdapter");
            return false;
        }
        return true;
    }

    /**
     * Connects to the bike at address (a MAC such as "00:11:22:AA:BB:CC"). The result arrives as
     * ACTION_GATT_CONNECTED. Calling it again for the same device reuses the existing link, and
     * calling it for another device drops the current one first.
     *
     * @return whether a connection is up or was started
     */
    public boolean connect(String address) {
        if (address == null || !initialize()) {
            Log.w(TAG, "connect: no adapter or no address");
            return false;
        }
        // After disconnect() the link may still be up while it is being dropped; connect() then
        // asks for it again instead of reporting it as connected.
        boolean dropping = disconnectRequested;
        disconnectRequested = false;
        lastConnectAttempt = SystemClock.elapsedRealtime();
        try {
            if (bluetoothGatt != null && address.equals(deviceAddress)) {
                if (connectionState == STATE_CONNECTED && !dropping) {
                    return true;
                }
                if (bluetoothGatt.connect()) {
                    connectionState = STATE_CONNECTING;
                    return true;
                }
                return false;
            }
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
                bluetoothGatt = null;
                clearOperations();
            }
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                Log.w(TAG, "connect: bad address " + address);
                return false;
            }
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            deviceAddress = address;
            connectionState = STATE_CONNECTING;
            bluetoothGatt = device.connectGatt(this, false, gattCallback);
            if (bluetoothGatt == null) {
                connectionState = STATE_DISCONNECTED;
                return false;
            }
            return true;
        } catch (SecurityException e) {
            Log.w(TAG, "connect refused", e);
            connectionState = STATE_DISCONNECTED;
            return false;
        }
    }

    /**
     * Drops the link; ACTION_GATT_DISCONNECTED follows. The device is remembered, so connect()
     * with the same address brings the link back.
     */
    public void disconnect() {
        disconnectRequested = true;
        clearOperations();
        if (bluetoothGatt == null) {
            return;
        }
        try {
            bluetoothGatt.disconnect();
        } catch (SecurityException e) {
            Log.w(TAG, "disconnect refused", e);
        }
    }

    /**
     * Drops the link and releases the GATT client. No broadcast follows.
     */
    public void close() {
        disconnectRequested = true;
        clearOperations();
        if (bluetoothGatt == null) {
            return;
        }
        try {
            bluetoothGatt.close();
        } catch (SecurityException e) {
            Log.w(TAG, "close refused", e);
        }
        bluetoothGatt = null;
        connectionState = STATE_DISCONNECTED;
        BleConfig.connected = false;
    }

    /**
     * Services of the connected bike, valid after ACTION_GATT_SERVICES_DISCOVERED; null without a
     * link.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) {
            return null;
        }
        return bluetoothGatt.getServices();
    }

    /**
     * Switches notifications (or indications, for a characteristic that only indicates) of
     * characteristic on or off, locally and on the bike through its CCC descriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null || characteristic == null) {
            Log.w(TAG, "setCharacteristicNotification: not connected");
            return;
        }
        try {
            bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        } catch (SecurityException e) {
            Log.w(TAG, "setCharacteristicNotification refused", e);
            return;
        }
        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(UUID.fromString(BleUuids.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor == null) {
            return;
        }
        GattOperation operation = new GattOperation();
        operation.descriptor = descriptor;
        if (!enabled) {
            operation.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            operation.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        } else {
            operation.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        }
        enqueue(operation);
    }

    /**
     * Queues value for writing to characteristic.
     *
     * @return false when there is no link
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (bluetoothGatt == null || characteristic == null || value == null) {
            return false;
        }
        GattOperation operation = new GattOperation();
        operation.characteristic = characteristic;
        operation.value = value.clone();
        enqueue(operation);
        return true;
    }

    /**
     * Called periodically (BicycleActivity: every 200 ms). Moves the request queue on when a
     * request got no answer in time, and, with BleConfig.autoReconnect, reconnects a link that
     * dropped without disconnect() being asked for.
     */
    public void poll() {
        long now = SystemClock.elapsedRealtime();
        synchronized (operations) {
            if (pendingOperation != null && now - pendingSince > OPERATION_TIMEOUT_MS) {
                Log.w(TAG, "request timed out");
                pendingOperation = null;
                issueNext();
            }
        }
        if (BleConfig.autoReconnect && !disconnectRequested && deviceAddress != null
                && connectionState == STATE_DISCONNECTED
                && now - lastConnectAttempt > RECONNECT_INTERVAL_MS) {
            Log.i(TAG, "reconnecting to " + deviceAddress);
            connect(deviceAddress);
        }
    }

    private void enqueue(GattOperation operation) {
        synchronized (operations) {
            operations.add(operation);
            if (pendingOperation == null) {
                issueNext();
            }
        }
    }

    private void operationDone() {
        synchronized (operations) {
            pendingOperation = null;
            issueNext();
        }
    }

    private void clearOperations() {
        synchronized (operations) {
            operations.clear();
            pendingOperation = null;
        }
    }

    /** Issues queued requests until one is accepted by the stack. Caller holds operations. */
    private void issueNext() {
        while (pendingOperation == null && !operations.isEmpty()) {
            GattOperation operation = operations.removeFirst();
            BluetoothGatt gatt = bluetoothGatt;
            if (gatt == null) {
                operations.clear();
                return;
            }
            boolean started;
            try {
                if (operation.descriptor != null) {
                    operation.descriptor.setValue(operation.value);
                    started = gatt.writeDescriptor(operation.descriptor);
                } else {
                    BluetoothGattCharacteristic characteristic = operation.characteristic;
                    int properties = characteristic.getProperties();
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                            && (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    } else {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                    characteristic.setValue(operation.value);
                    started = gatt.writeCharacteristic(characteristic);
                }
            } catch (SecurityException e) {
                Log.w(TAG, "request refused", e);
                started = false;
            }
            if (started) {
                pendingOperation = operation;
                pendingSince = SystemClock.elapsedRealtime();
            } else {
                Log.w(TAG, "request not started, dropped");
            }
        }
    }

    private void broadcastUpdate(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_DATA, formatFrame(data));
        sendBroadcast(intent);
    }

    /**
     * The frame as the receivers parse it: byte n at characters 3n..3n+2, e.g.
     * {0xA5, 0x01, 0x1E} → "A5 01 1E". In raw mode the bytes are taken as text.
     */
    static String formatFrame(byte[] data) {
        if (BleConfig.rawMode) {
            return new String(data);
        }
        StringBuilder builder = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", data[i] & 0xff));
        }
        return builder.toString();
    }
}
