// Stand-in for the spinning bike's Bluetooth LE unit (it advertises as "KitSmart"), driven through
// Robolectric's Bluetooth shadows. It answers LE scans, accepts the GATT connection the app opens,
// offers one serial-style service (0000ffe0-…) whose characteristic 0000ffe1-… both notifies the
// bike's frames and takes the app's commands, and keeps a ride the way the bike's console does.
//
// Frames (19 bytes, sent as notifications once the app has switched them on):
//   A5 tt mm ss dH dL kH kL vH vL 00 hr gH gL we 00 01 md 5A
//   tt  0 idle, 1 riding, 2 paused, 3 stopped (the ride's last frame)
//   mm ss  ride time;  d  distance in 0.1 km;  k  kcal;  v  speed in 0.1 km/h;  hr  heart rate
//   g  target (minutes in gH for a time target, else 0.1 km or kcal);  we  weight × type / 10, the
//   echo of the weight command;  byte 16  link state (01 linked);  md  target mode 0 none, 1 minutes,
//   2 km, 3 kcal. In a target mode the console counts the targeted figure down and ends the ride at 0.
// Commands: A5 55 0A ww tt 5A weight (kg, device type); A5 55 01 5A stop the ride; A5 55 03 mm 00 5A,
// A5 55 04 hH hL 5A, A5 55 05 hH hL 5A set a time, distance or kcal target while idle.
// The console's kcal estimate is weight × km × 0.4.
package com.android.ks.orange.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class BikeDevice {

	public static final String NAME = "KitSmart";
	static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic data;
	private boolean notifying;
	/**
	 * Notifications as a phone before Android 13 delivers them: the value set on the characteristic
	 * and the two-argument onCharacteristicChanged (later ones pass the value as a third argument).
	 */
	public boolean olderAndroid;

	// The console
	private int type;
	private int seconds;
	private double meters;
	private double kmh;
	private int heartRate;
	private int weight;
	private int weightEcho;
	private int mode;
	private int target;

	/** A bike with this MAC address in range of the phone. */
	public BikeDevice(String mac) {
		device = adapter().getRemoteDevice(mac);
		ShadowBluetoothDevice shadow = shadowOf(device);
		shadow.setName(NAME);
		shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
	}

	/** The phone's Bluetooth adapter (the one the app gets from BluetoothManager). */
	public static BluetoothAdapter adapter() {
		Context context = RuntimeEnvironment.getApplication();
		return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	public String mac() {
		return device.getAddress();
	}

	/** Sends one advertisement to every LE scan running now. */
	public void advertise(int rssi) {
		byte[] record = {8, 9, 'K', 'i', 't', 'S', 'm', 'a', 'r', 't'};
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, rssi, record);
		}
	}

	/** True while a GATT link is up. */
	public synchronized boolean linked() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/** The commands the app wrote, as space-separated hex ("A5 55 01 5A"), oldest first. */
	public List<String> commands() {
		synchronized (commands) {
			return new ArrayList<>(commands);
		}
	}

	/** The weight (kg) the app last sent. */
	public synchronized int weight() {
		return weight;
	}

	/**
	 * The rider pedals for this many seconds at this speed; the console notifies its state once a
	 * second, and ends a target ride when the target is reached.
	 */
	public synchronized void pedal(int forSeconds, double speedKmh, int pulse) {
		type = 1;
		kmh = speedKmh;
		heartRate = pulse;
		for (int i = 0; i < forSeconds && type == 1; i++) {
			seconds++;
			meters += speedKmh / 3.6;
			if (mode != 0 && remaining() <= 0) {
				meters = mode == 2 ? target * 100 : meters;
				notifyFrame();
				stop();
			} else {
				notifyFrame();
			}
		}
	}

	/** The rider stops pedalling; the console shows the ride as paused. */
	public synchronized void rest() {
		type = 2;
		kmh = 0;
		notifyFrame();
	}

	/** The stop button of the console. */
	public synchronized void pressStop() {
		stop();
	}

	private void stop() {
		if (type == 1 || type == 2) {
			type = 3;
			kmh = 0;
			notifyFrame();
			reset();
		}
	}

	private void reset() {
		type = 0;
		seconds = 0;
		meters = 0;
		kmh = 0;
		heartRate = 0;
		mode = 0;
		target = 0;
	}

	private int tenthsKm() {
		return (int) Math.floor(meters / 100 + 1e-9);
	}

	private int kcal() {
		return (int) Math.round(weight * tenthsKm() / 10.0 * 0.4);
	}

	private int remaining() {
		if (mode == 1) {
			return target * 60 - seconds;
		} else if (mode == 2) {
			return target - tenthsKm();
		} else if (mode == 3) {
			return target - kcal();
		}
		return 1;
	}

	/** The current frame. */
	synchronized byte[] frame() {
		int time = mode == 1 ? Math.max(0, remaining()) : seconds;
		int distance = mode == 2 ? Math.max(0, remaining()) : tenthsKm();
		int energy = mode == 3 ? Math.max(0, remaining()) : kcal();
		int speed = (int) Math.round(kmh * 10);
		int targetHi = mode == 1 ? target : target >> 8;
		int targetLo = mode == 1 ? 0 : target;
		int[] f = {0xA5, type, time / 60, time % 60, distance >> 8, distance, energy >> 8, energy, speed >> 8, speed,
				0, heartRate, targetHi, targetLo, weightEcho, 0, 1, mode, 0x5A};
		byte[] bytes = new byte[f.length];
		for (int i = 0; i < f.length; i++) {
			bytes[i] = (byte) f[i];
		}
		return bytes;
	}

	private void notifyFrame() {
		if (gatt == null || !notifying || !shadowOf(gatt).isConnected()) {
			return;
		}
		byte[] bytes = frame();
		data.setValue(bytes);
		if (olderAndroid) {
			app.onCharacteristicChanged(gatt, data);
		} else {
			app.onCharacteristicChanged(gatt, data, bytes);
		}
	}

	private synchronized void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		notifying = false;
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		app = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		data = new BluetoothGattCharacteristic(DATA,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		data.addDescriptor(new BluetoothGattDescriptor(CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(data);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(data);
		shadow.setGattCallback(new Relay(newGatt, app));
		// The link comes up a moment after the app asked for it.
		final BluetoothGatt linking = newGatt;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (linking == gatt && !shadowOf(linking).isClosed()) {
					shadowOf(linking).notifyConnection(device.getAddress());
				}
			}
		});
	}

	private synchronized void onCommand(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
		}
		commands.add(text.toString());
		if (bytes.length < 4 || (bytes[0] & 0xff) != 0xA5 || (bytes[1] & 0xff) != 0x55
				|| (bytes[bytes.length - 1] & 0xff) != 0x5A) {
			return;
		}
		int code = bytes[2] & 0xff;
		if (code == 0x0A && bytes.length >= 6) {
			int echo = (bytes[3] & 0xff) * (bytes[4] & 0xff) / 10;
			if (echo != weightEcho || weight != (bytes[3] & 0xff)) {
				weight = bytes[3] & 0xff;
				weightEcho = echo;
				later();
			}
		} else if (code == 0x01) {
			stop();
		} else if (code >= 0x03 && code <= 0x05 && bytes.length >= 6 && (type == 0 || type == 3)) {
			reset();
			mode = code - 2;
			target = code == 0x03 ? bytes[3] & 0xff : (bytes[3] & 0xff) << 8 | (bytes[4] & 0xff);
			later();
		}
	}

	/** Notifies a changed state a moment later. */
	private void later() {
		main.post(new Runnable() {
			@Override
			public void run() {
				synchronized (BikeDevice.this) {
					notifyFrame();
				}
			}
		});
	}

	/** Passes the stack's callbacks on to the app and reads what the app writes. */
	private final class Relay extends BluetoothGattCallback {
		private final BluetoothGatt own;
		private final BluetoothGattCallback to;

		Relay(BluetoothGatt own, BluetoothGattCallback to) {
			this.own = own;
			this.to = to;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			to.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			to.onServicesDiscovered(g, status);
		}

		// The stack reports a finished write a moment later, never from inside the write call.
		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
			final byte[] value = c.getValue() == null ? new byte[0] : Arrays.copyOf(c.getValue(), c.getValue().length);
			main.post(new Runnable() {
				@Override
				public void run() {
					to.onCharacteristicWrite(g, c, status);
					if (DATA.equals(c.getUuid())) {
						onCommand(value);
					}
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
			final byte[] value = d.getValue();
			main.post(new Runnable() {
				@Override
				public void run() {
					to.onDescriptorWrite(g, d, status);
					if (CCC.equals(d.getUuid())) {
						synchronized (BikeDevice.this) {
							notifying = own == gatt
									&& Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						}
						// A new subscriber gets the console's state at once.
						later();
					}
				}
			});
		}
	}
}
