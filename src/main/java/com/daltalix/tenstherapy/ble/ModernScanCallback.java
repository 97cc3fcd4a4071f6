/*
 * Scan callback for the BluetoothLeScanner path, held as one static instance so that a scan's
 * start and stop use the same object. Each result is recorded in the controller's scannedDevices
 * and forwarded to its scanListener.
 */
package com.daltalix.tenstherapy.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.google.gson.Gson;
import com.socks.library.KLog;

import java.util.List;

@TargetApi(21)
public class ModernScanCallback extends ScanCallback {
    private static ModernScanCallback instance;
    private BleController manager;

    private ModernScanCallback(BleController manager) {
        this.manager = manager;
    }

    public static ModernScanCallback getInstance(BleController manager) {
        // The first caller's controller is kept. Later calls with another controller get the same
        // instance, still tied to the first, until reset.
        if (instance == null) {
            instance = new ModernScanCallback(manager);
        }
        return instance;
    }

    public void reset() {
        // Only clears the static reference; an instance already passed to a running scan keeps
        // receiving results.
        instance = null;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        KLog.c("result2-----> "+new Gson().toJson(results));
    }

    @Override
    public void onScanFailed(int errorCode) {
        KLog.c("errorCode: " + errorCode);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        if (!manager.scannedDevices.containsKey(device.getAddress())) {
            //把每个扫描到的设备放入集合
            //肯定会有重复
            manager.scannedDevices.put(device.getAddress(), device);
        }
        int rssi = result.getRssi();
        byte[] scanRecord = result.getScanRecord().getBytes();
        KLog.c("----------------------Scan扫到： " + device.getName());
        // Forwards every result, repeats included, so the listener sees each advertisement with
        // its current RSSI.
        manager.scanListener.onDeviceFound(device, rssi, scanRecord);
    }
}
