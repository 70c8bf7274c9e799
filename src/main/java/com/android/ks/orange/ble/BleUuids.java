package com.android.ks.orange.ble;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * GATT UUIDs of the spinning bike and a name lookup for the services and characteristics found
 * on it. The bike exposes a serial-style service: frames arrive as notifications on
 * NOTIFY_UUID and commands are written to WRITE_UUID.
 */
public class BleUuids {

    /** The bike's data service. */
    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    /** Characteristic whose notifications carry the bike's frames. */
    public static final String NOTIFY_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /** Characteristic the commands (weight, target, stop) are written to. */
    public static final String WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /** Client Characteristic Configuration descriptor, written to switch notifications on. */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private static final Map<String, String> NAMES = new HashMap<String, String>();

    static {
        NAMES.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
        NAMES.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
        NAMES.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
        NAMES.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
        NAMES.put("00002a01-0000-1000-8000-00805f9b34fb", "Appearance");
        NAMES.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        NAMES.put(SERVICE_UUID, "Bicycle Data Service");
        NAMES.put(NOTIFY_UUID, "Bicycle Data");
        NAMES.put(CLIENT_CHARACTERISTIC_CONFIG, "Client Characteristic Configuration");
    }

    private BleUuids() {
    }

    /**
     * Name of a known service or characteristic UUID (any case), or fallback for an unknown one.
     */
    public static String lookup(String uuid, String fallback) {
        if (uuid == null) {
            return fallback;
        }
        String name = NAMES.get(uuid.toLowerCase(Locale.US));
        return name == null ? fallback : name;
    }
}
