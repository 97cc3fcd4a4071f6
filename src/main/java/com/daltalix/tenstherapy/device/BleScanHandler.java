/*
 * Routes each BLE scan result by the mode fixed at construction. Mode 1000 cuts a 17-byte frame
 * out of the scan bytes and passes it on when its operation byte matches. Mode 1009 passes the raw
 * bytes on only for the device whose MAC equals the stored bound address. Any other mode drops the
 * result. Both paths report through the one DataListener given to the constructor.
 */
package com.daltalix.tenstherapy.device;

import android.bluetooth.BluetoothDevice;

import com.daltalix.tenstherapy.callback.DataListener;
import com.daltalix.tenstherapy.ble.HexUtils;
import com.daltalix.tenstherapy.util.AppSettings;
import com.socks.library.KLog;

public class BleScanHandler {
    /**
     * Read on every onScanResult call; no setter is shown, so it stays as set in the constructor.
     */
    private int scanMode;
    private DataListener dataCallback;

    public BleScanHandler(int scanMode, DataListener dataCallback) {
        this.scanMode = scanMode;
        this.dataCallback = dataCallback;
    }

    /**
     * buff needs at least 26 bytes (offset 9 plus 17), or arraycopy throws
     * IndexOutOfBoundsException. The operation byte is notify[2], which is buff[11].
     */
    private void parseFrame(byte[] buff) {
        byte[] notify = new byte[17];
        System.arraycopy(buff, 9, notify, 0, 17);
        HexUtils.toHexString(notify);

        byte[] operate = new byte[1];
        System.arraycopy(notify, 2, operate, 0, 1);

        // The frame is passed on only when the hex form of that single byte equals "0a"; other
        // frames are dropped silently.
        if (HexUtils.toHexString(operate).equals("0a"))
            dataCallback.onDataReceived(notify);
    }

    /**
     * 检查扫描到的设备是否为绑定的设备
     * 是绑定的设备则通知出去
     */
    private void handleBoundDevice(BluetoothDevice device, byte[] responseBytes) {
        String bindMac = AppSettings.getBleMac();
        String macAddress = device.getAddress();

        KLog.c("-----------bindMac: " + bindMac);
        KLog.c("-----------address: " + macAddress);

        // Either address being null counts as no match. The comparison ignores case, so "aa:bb"
        // matches "AA:BB".
        boolean isNull = (bindMac == null || macAddress == null);
        if (!isNull && bindMac.equalsIgnoreCase(macAddress)) dataCallback.onDataReceived(responseBytes);//只有绑定的设备才通知出去

        // Chooses only the log text, repeating the same match test as above.
        String logString = isNull || !bindMac.equalsIgnoreCase(macAddress) ? "\u4e0d\u662f\u7ed1\u5b9a\u7684" : "\u662f\u7ed1\u5b9a\u7684";
        KLog.c("\u626b\u63cf\u5230\u8bbe\u5907\uff1a" + device.getName() + " ," + logString);
    }

    public void onScanResult(BluetoothDevice device, byte[] buff) {
        switch (scanMode) {
            case 1000: // 扫描设备并解析数据
                parseFrame(buff);
                break;
            case 1009: // 扫描绑定的设备
                handleBoundDevice(device, buff);
                break;
            default:
                break;
        }
    }
}
