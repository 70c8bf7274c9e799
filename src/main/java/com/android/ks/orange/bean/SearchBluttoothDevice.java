package com.android.ks.orange.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by a BLE scan with its signal strength, so the list can be sorted by rssi.
 */
public class SearchBluttoothDevice {
    public BluetoothDevice device;
    public int rssi;

    public SearchBluttoothDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }
}
