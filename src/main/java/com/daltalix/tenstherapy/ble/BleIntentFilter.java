/*
 * Builds the IntentFilter that matches the five GATT broadcast actions; one shared instance hands
 * it out.
 */
package com.daltalix.tenstherapy.ble;

import android.content.IntentFilter;

/**
 * The GATT actions BluetoothLeService broadcasts and BleActivity handles.
 */
public class BleIntentFilter {
    private static final BleIntentFilter instance = new BleIntentFilter();

    public static BleIntentFilter getInstance() {
        return instance;
    }

    /**
     * Each call builds a new filter, so no two receivers registered with it hold the same object.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("JUMPER_ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("JUMPER_ACTION_DATA_AVAILABLE");
        filter.addAction("JUMPER_ACTION_GATT_CONNECTED");
        filter.addAction("JUMPER_ACTION_GATT_DISCONNECTED");
        filter.addAction("JUMPER_ACTION_GATT_CLOSE_BLE");
        return filter;
    }
}
