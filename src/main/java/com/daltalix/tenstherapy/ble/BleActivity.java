/*
 * Base activity that scans for BLE devices, connects to one and reports connection and data events
 * to subclasses. onCreate builds a BleController with a main-thread handler and registers two
 * receivers: one for adapter on/off, one for the GATT broadcasts sent by BluetoothLeService. In
 * raw mode each named scan result goes to BleScanHandler, which calls back onDataReceived and then
 * onRawData. Otherwise a device whose name matches getTargetDeviceName is connected and scanning
 * stops. State changes reach onConnectionState as numeric codes, and onDestroy tears everything
 * down.
 */
package com.daltalix.tenstherapy.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.callback.DataListener;
import com.daltalix.tenstherapy.device.BleScanHandler;
import com.daltalix.tenstherapy.util.DensityUtil;
import com.socks.library.KLog;

@SuppressLint("NewApi")
public abstract class BleActivity extends TopBaseActivity implements BleController.ScanResultListener, DataListener {
    /**
     * Set when a connection is requested, before any result is known.
     */
    protected BluetoothDevice connectedDevice;

    protected BluetoothLeService service;
    /**
     * Bound to the main looper and shared with BleController, so its callbacks run on the UI
     * thread.
     */
    protected Handler mainHandler;

    private BleController bleManager;
    /**
     * Set to true on the connected broadcast and to false on the disconnected broadcast.
     */
    protected boolean connected;
    private BleScanHandler protocolParser;
    private BluetoothStateReceiver stateReceiver;

    protected BleActivity() {
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * 扫描时发现裸数据
     *
     * @param device
     * @param rawData
     */
    private void forwardData(BluetoothDevice device, byte[] rawData) {
        parseData(device, rawData);

    }

    /**
     * 处理扫描到的蓝牙设备
     *
     * @param device
     * @param rawData
     */
    private void handleScannedDevice(BluetoothDevice device, byte[] rawData) {
        // TextUtils.equals needs an exact name match and treats two nulls as equal; scanning stops
        // only once a connect has been started.
        if (TextUtils.equals(getTargetDeviceName(), device.getName()) && shouldAutoConnect()) {
            connectDevice(device);
            setScanEnabled(false);
        } else {
            onDeviceData(device, rawData);
        }
    }

    /**
     * 解析裸数据
     *
     * @param device
     * @param rawData
     */
    private void parseData(BluetoothDevice device, byte[] rawData) {
        // Stays null when initBle returned early, which makes this a no-op.
        if (protocolParser != null) {
            protocolParser.onScanResult(device, rawData);
        }
    }

    /**
     * On devices without BLE both bleManager and protocolParser stay null; the null-checked
     * methods then do nothing.
     */
    private void initBle() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        if (!DensityUtil.isBluetoothSupported(this)) {
            KLog.c("---------------------设备上不支持蓝牙");
            return;
        }
        bleManager = new BleController(this, mainHandler);
        bleManager.setScanListener(this);
        bleManager.registerReceiver(gattReceiver);
        // The raw-mode flag doubles as the controller's auto-connect setting.
        bleManager.setAutoConnect(isRawMode());
        bleManager.setServiceReadyListener(new BleController.ServiceReadyListener() {
            public void onServiceReady(BluetoothLeService svc) {
                service = svc;
            }
        });
        bleManager.setCancelListener(new BleController.CancelListener() {
            @Override
            public void onCancel() {
                // A cancel is reported with a null address and the code 111234.
                BleActivity.this.onConnectionState(null, 111234);
            }
        });
        // Passes this as the DataListener, so parsed scan data comes back through onDataReceived.
        protocolParser = new BleScanHandler(getProtocolType(), this);
    }

    public abstract boolean shouldAutoConnect();

    public abstract String getTargetDeviceName();

    public abstract boolean isRawMode();

    public abstract int getProtocolType();

    public void restartScan() {
        bleManager.restartScanDelayed();
    }


    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // Devices with no name are skipped in both modes.
        if (!TextUtils.isEmpty(device.getName())) {
            if (isRawMode()) {
                forwardData(device, scanRecord);
            } else {
                handleScannedDevice(device, scanRecord);
            }
        }

    }

    protected void onDeviceData(BluetoothDevice device, byte[] rawData) {

    }
    protected void onDataAvailable(Intent intent) {

    }

    protected void onConnectionState(String address, int currentState) {

    }

    protected void writeToDevice(String deviceAddress, String data) {
        // Writes are silently dropped when BLE is not set up or no address is given.
        if (bleManager == null || deviceAddress == null) {
            return;
        }
        bleManager.writeData(deviceAddress, data);
    }
    public abstract void onRawData(byte[] data);

    protected void connectDevice(BluetoothDevice device) {
        connectedDevice = device;
        // 111111: connecting
        onConnectionState(device.getAddress(), 111111);
        if (bleManager != null) {
            bleManager.connect(device);
        }
    }

    @Override
    public void onDataReceived(byte[] data) {
        onRawData(data);
    }

    protected void setScanEnabled(boolean enabled) {
        bleManager.setScanEnabled(enabled);
    }

    protected BluetoothDevice findDevice(String address) {
        return bleManager != null ? bleManager.getDevice(address) : null;
    }

    public boolean shouldKeepAlive() {
        return false;
    }

    protected void disconnect(String deviceAddress) {
        if (bleManager != null) {
            bleManager.disconnect(deviceAddress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the life of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stateReceiver = new BluetoothStateReceiver();
        // Registered before initBle and unregistered first in onDestroy.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        initBle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GATT receiver is removed before bleManager is nulled, so a late broadcast cannot
        // reach a cleared manager.
        unregisterReceiver(stateReceiver);
        if (bleManager != null) {
            bleManager.unregisterReceiver(gattReceiver);
            bleManager.setScanEnabled(false);
            bleManager.unbind();
            bleManager.clearScanResults();
            bleManager = null;

        }
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1 and matches no case; the turning-on and turning-off states
            // are ignored too.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    // The adapter coming on only takes effect when BLE was set up; adapter off is
                    // reported in either case.
                    if (bleManager != null) {
                        bleManager.dismissDialog();
                        restartScan();
                        // 111456: bluetooth turned on
                        onConnectionState(null, 111456);
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    // 111232: bluetooth turned off
                    onConnectionState(null, 111232);
                    break;
            }
        }
    }

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Read from the "address" extra that BluetoothLeService puts on connection and data
            // broadcasts; it is null for the others.
            String address = intent.getStringExtra("address");
            // These action strings must match the ones BluetoothLeService broadcasts.
            if ("JUMPER_ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                bleManager.displayGattServices();
            }else if ("JUMPER_ACTION_DATA_AVAILABLE"
                    .equals(action)) {
                onDataAvailable(intent);
            } else if ("JUMPER_ACTION_GATT_CONNECTED".equals(action)) {
                KLog.c("-----------------------连接到蓝牙");
                // 111112: connected
                onConnectionState(address, 111112);
                connected=true;
                setScanEnabled(false);
            } else if ("JUMPER_ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                KLog.c("-----------------------蓝牙断开");
                connected=false;
                // 111113: disconnected
                onConnectionState(address, 111113);
            }
            else if ("JUMPER_ACTION_GATT_CLOSE_BLE".equals(action)) {
                  // A close-BLE broadcast ends this activity.
                  finish();
            }
        }
    };
}
