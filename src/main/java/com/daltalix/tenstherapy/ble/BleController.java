/*
 * Manages Bluetooth LE scanning, binding to BluetoothLeService, and lookup of per-device GATT
 * characteristics for one Activity. Scanning runs as a loop on the given Handler: startScanTask
 * starts a scan and schedules stopScanTask, which stops it and posts startScanTask again, until
 * setScanEnabled(false) removes both tasks. Devices found by leScanCallback or ModernScanCallback
 * go into scannedDevices and are passed to scanListener, which must be set before scanning because
 * neither callback checks it for null. connect binds the service, then records the device in
 * connectedDevices and asks the service to connect. displayGattServices then fills the write and
 * notify maps that writeData reads. The field device holds the last device passed to connect, and
 * getGatt, getNotifyCharacteristic, discoverCharacteristics and registerConnectedDevice all use
 * its address.
 */
package com.daltalix.tenstherapy.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.daltalix.tenstherapy.R;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对低功耗蓝牙的封装管理
 */
@SuppressLint("NewApi")
public class BleController {
    /**
     * Built once by showBluetoothDialog and reused. dialog holds the dialog created from it last,
     * which showBluetoothDialog closes before it shows the next one.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    /**
     * Taken from the system BluetoothManager in the constructor; used for the enabled check and
     * for every scan start and stop.
     */
    private final BluetoothAdapter bluetoothAdapter;

    /**
     * Guards setScanEnabled, so a second enable does not post a second scan loop and a disable
     * stops the loop only once.
     */
    private boolean scanActive;
    private boolean autoConnect;
    /**
     * The last device passed to connect. Every helper that reads its address needs connect to have
     * been called first, or it dereferences null.
     */
    private BluetoothDevice device;

    /**
     * Called for every scan result on both scan paths.
     */
    public ScanResultListener scanListener;
    private ServiceReadyListener serviceReadyListener;
    /**
     * Kept so that unbind passes the same ServiceConnection object that bindService received.
     */
    private BleServiceConnection connection;
    private CancelListener cancelListener;
    private Handler handler;
    /**
     * The value bindService returned, true when the bind was accepted; it stops connect from
     * binding twice and gates unbind.
     */
    private boolean bound;

    /**
     * 扫描到的设备Map(没有连接过)
     */
    public Map<String, BluetoothDevice> scannedDevices = new HashMap<String, BluetoothDevice>();
    /**
     * 特定写特征Map 跟设备地址对应
     */
    public Map<String, BluetoothGattCharacteristic> writeCharacteristics =
            new HashMap<String, BluetoothGattCharacteristic>();
    /**
     * 特定接收数据的特征Map 跟设备地址对应
     */
    public Map<String, BluetoothGattCharacteristic> notifyCharacteristics =
            new HashMap<String, BluetoothGattCharacteristic>();
    /**
     * 已经连接设备
     */
    public Map<String, BluetoothDevice> connectedDevices =
            new HashMap<String, BluetoothDevice>();
    /**
     * 蓝牙服务实例
     */
    public BluetoothLeService bleService;

    /**
     * 上下文对象
     */
    private Activity activity;

    //扫描周期
    private int scanPeriod = 10 * 1000;
    /**
     * 开始扫描服务的任务
     */
    private Runnable startScanTask = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            KLog.c("开启蓝牙扫描");
            // On API 24 (N) and above, the BluetoothLeScanner path is used. Below that, the
            // adapter's older LE scan is used, and each scan lasts a fixed 6000 ms instead of
            // scanPeriod (10000 ms).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                // stopScan only stops a scan that was started with the same callback object, which
                // is why both start and stop fetch it from getInstance. With Bluetooth off the
                // adapter can give no scanner; then the loop goes on without scanning until it is on.
                if (scanner != null) {
                    scanner.startScan(ModernScanCallback.getInstance(BleController.this));
                }
                // Each start schedules its own stop, and the stop posts the next start. This loops
                // until stopScan removes both tasks.
                handler.postDelayed(stopScanTask, scanPeriod);
            } else {
                //开启扫描
                bluetoothAdapter.startLeScan(leScanCallback);
                //延迟停止扫描
                handler.postDelayed(stopScanTask, 6000);
            }

        }
    };

    /**
     * 停止扫描
     */
    private Runnable stopScanTask = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            KLog.c("停止扫描");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null) {
                    // Must be the same callback instance that started the scan, so it comes from
                    // the same singleton.
                    scanner.stopScan(ModernScanCallback.getInstance(BleController.this));
                }
            } else {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
            //间隔开始扫描
            handler.post(startScanTask);
        }
    };

    /**
     * 扫描回调方法
     */
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] bytes) {
            KLog.c("----------------------LeScan扫到： " + device.getName());
            // The listener hears every advertisement, repeats included, while the map keeps only
            // the first device object seen for each address.
            scanListener.onDeviceFound(device, rssi, bytes);
            if (!scannedDevices.containsKey(device.getAddress())) {
                //把每个扫描到的设备放入集合
                //肯定会有重复
                scannedDevices.put(device.getAddress(), device);
            }
        }
    };

    @SuppressLint("NewApi")
    public BleController(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

        final BluetoothManager bluetoothManager =
                (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * 查找服务中的接收和写特征，并开启接收通知
     */
    private void discoverCharacteristics(List<BluetoothGattService> gattServices) {
        //开始匹配服务的UUID 和 特征的UUID
        if (gattServices == null) return;
        // Only the service with UUID 6e400001-… is searched. Inside it, 6e400003-… is stored as
        // the notify characteristic and 6e400002-… as the write characteristic, both under the
        // current device's address and replacing earlier entries. Notification is then enabled on
        // the stored notify characteristic.
        for (BluetoothGattService gattService : gattServices) {
            String serviceUUID = gattService.getUuid().toString();
            if ("6e400001-b5a3-f393-e0a9-e50e24dcca9e".equals(serviceUUID)) {
                // Loops through available Characteristics.
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    String characteristicUUID = gattCharacteristic.getUuid().toString();
                    if ("6e400003-b5a3-f393-e0a9-e50e24dcca9e" != null) {
                        if (characteristicUUID.equalsIgnoreCase("6e400003-b5a3-f393-e0a9-e50e24dcca9e")) {
                            //属性设置为接收数据 mGatt.writeCharacteristic发送数据
                            notifyCharacteristics.put(device.getAddress(), gattCharacteristic);
                        }
                    }
                    if ("6e400002-b5a3-f393-e0a9-e50e24dcca9e" != null) {
                        if (characteristicUUID.equalsIgnoreCase("6e400002-b5a3-f393-e0a9-e50e24dcca9e")) {
                            //属性设置为写 APP向设备写数据的特征 发送给 硬件 即write
                            writeCharacteristics.put(device.getAddress(), gattCharacteristic);
                        }
                    }
                }
            }
        }
        //接收数据的实例
        bleService.setCharacteristicNotification(getNotifyCharacteristic(), true);
    }

    /**
     * 多个设备的情况下有用
     */
    private BluetoothGattCharacteristic getWriteCharacteristic(BluetoothDevice device) {
        // Returns null for a null device or for an address with no discovered write
        // characteristic.
        return device == null ? null : writeCharacteristics.get(device.getAddress());
    }

    /**
     * 开始扫描
     */
    private void postStartScan() {
        // Posted rather than run directly, so the first scan starts when the handler processes it.
        handler.post(startScanTask);
    }

    /**
     * 停止扫描
     */
    @SuppressLint("NewApi")
    private void stopScan() {
        KLog.c("关闭扫描定时器");
        // Stops any running scan, then removes both pending tasks. One of the two is always queued
        // while the loop runs, so removing only one would let the loop restart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(ModernScanCallback.getInstance(this));
            }
        } else {
            if (leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
        handler.removeCallbacks(stopScanTask);//删除job
        handler.removeCallbacks(startScanTask);
    }

    /**
     * 注册已经连接的蓝牙设备
     */
    private void registerConnectedDevice() {
        // Only an address not yet registered triggers bleService.connect. A repeat connect for the
        // same address does nothing until disconnect removes it from the map.
        if (!connectedDevices.containsKey(device.getAddress())) {
            connectedDevices.put(device.getAddress(), device);
            bleService.connect(device.getAddress());
        }
    }

    /*========================对外接口========================*/

    /**
     * 接收数据的特征
     */
    private BluetoothGattCharacteristic getNotifyCharacteristic() {
        // Looks up by the current device, not by a given address.
        return notifyCharacteristics.get(device.getAddress());
    }


    /**
     * 发现Gatt服务并初始化特征
     */
    public void displayGattServices() {
        // Call after the service has discovered GATT services. Returns quietly if the service is
        // not bound or holds no BluetoothGatt for the current device.
        KLog.c("displayGattService----" + getGatt());
        if (getGatt() == null) return;
        //gatt服务
        discoverCharacteristics(getGatt().getServices());
    }

    /**
     * 当前设备的BluetoothGatt
     */
    private BluetoothGatt getGatt() {
        if (bleService != null) {
            // The BluetoothGatt is looked up in the service's own map, keyed by the current
            // device's address.
            Map<String, BluetoothGatt> gatts = bleService.getGatts();
            return bleService != null && gatts != null ? gatts.get(device.getAddress()) : null;
        }
        return null;
    }

    public void clearScanResults() {
        // On API 24 and above, this also drops the callback singleton, so the next getInstance
        // builds a new one.
        scannedDevices.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ModernScanCallback.getInstance(this).reset();
        }
    }

    /**
     * With the service already bound, registration happens at once. Otherwise the service is bound
     * first and BleServiceConnection registers once it is ready. A bind still waiting for the
     * service is not repeated.
     */
    public void connect(BluetoothDevice device) {
        this.device = device;
        if (bleService != null) {
            registerConnectedDevice();
        } else if (!bound) {
            final Intent serviceIntent = new Intent(activity, BluetoothLeService.class);
            //连接服务
            connection = new BleServiceConnection(this.device.getAddress());
            bound = activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void registerReceiver(BroadcastReceiver gattUpdateReceiver) {
        if (gattUpdateReceiver != null) {
            // Uses the filter from BleIntentFilter. A null receiver is ignored, and each
            // registration needs a matching unregisterReceiver.
            activity.registerReceiver(gattUpdateReceiver,
                    BleIntentFilter.getInstance().getIntentFilter());
        }
    }

    public void setScanListener(ScanResultListener listener) {
        this.scanListener = listener;
    }

    public void setServiceReadyListener(ServiceReadyListener listener) {
        this.serviceReadyListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Removes the address from all three connection maps and then asks the service to disconnect;
     * a missing key is fine. scannedDevices keeps the entry, so writeData can reconnect to it
     * later.
     */
    public void disconnect(String address) {
        if (writeCharacteristics.containsKey(address)) {
            writeCharacteristics.remove(address);
        }
        if (notifyCharacteristics.containsKey(address)) {
            notifyCharacteristics.remove(address);
        }
        if (connectedDevices.containsKey(address)) {
            connectedDevices.remove(address);
        }
        if (bleService != null) {
            bleService.disconnect(address);
        }
    }

    /**
     * Sends only to connected devices that have a known write characteristic. Otherwise, if the
     * address was scanned, this starts a connection and drops the message. For example, a device
     * that was scanned but never connected triggers connect, and nothing is written.
     */
    public void writeData(String address, String message) {
        final BluetoothDevice device = getDevice(address);
        final BluetoothGattCharacteristic characteristic = getWriteCharacteristic(device);

        if (device != null && characteristic != null) {
            //写数据到蓝牙硬件设备
            KLog.a(address + "  "+ message +"-----写入成功?："+bleService.writeCharacteristic(device.getAddress(), characteristic, message.getBytes()));
        } else {
            //没有连接则读取已经扫描到的设备
            //再次启动建立连接
            if (scannedDevices.containsKey(address)) {
                BluetoothDevice scannedDevice = scannedDevices.get(address);
                if (scannedDevice != null) {
                    connect(scannedDevice);
                }
            }
        }
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public BluetoothDevice getDevice(String address) {
        // Only connected devices are returned; an address that was only scanned gives null.
        return connectedDevices.get(address);
    }

    /**
     * Receives the bound BluetoothLeService and stores it in bleService for the controller.
     */
    public class BleServiceConnection implements ServiceConnection {
        String deviceAddress;

        public BleServiceConnection(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for the in-process LocalBinder that the service returns.
            bleService = ((BluetoothLeService.LocalBinder) service).getService();

            // If initialize fails, no listener is told and no device is registered. bleService
            // stays set, so the next connect calls registerConnectedDevice directly.
            if (bleService.initialize()) {
                if (serviceReadyListener != null) {
                    serviceReadyListener.onServiceReady(bleService);
                }
                registerConnectedDevice();//这个方法才可以调用
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays, so onServiceConnected runs again once the service is back.
            bleService = null;
        }
    }


    public void dismissDialog() {
        // Does nothing until showBluetoothDialog has created a dialog.
        if (dialogBuilder != null && dialog != null) {
            dialog.dismiss();
        }
    }

    public void unregisterReceiver(BroadcastReceiver gattUpdateReceiver) {
        if (gattUpdateReceiver != null) {
            // Android throws IllegalArgumentException if this receiver was not registered.
            activity.unregisterReceiver(gattUpdateReceiver);
        }
    }

    /**
     * Enabling with Bluetooth off only shows the dialog and leaves scanActive false, so a later
     * enable, once Bluetooth is on, starts the loop.
     */
    public void setScanEnabled(boolean enable) {
        if (enable && !bluetoothAdapter.isEnabled()) {
            showBluetoothDialog();//提示打开蓝牙
        } else if (enable) {
            if (!scanActive) {
                scanActive = true;
                postStartScan();
            }
        } else {
            if (scanActive) {
                scanActive = false;
                stopScan();
            }
        }
    }

    /**
     * 蓝牙对话框
     */
    public void showBluetoothDialog() {
        // The builder is made once. Each call replaces the shown dialog with a new one, which
        // cannot be dismissed by tapping outside it or pressing back.
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(activity.getString(R.string.hint_ble_open_content));
            //确定按钮
            dialogBuilder.setPositiveButton(activity.getString(R.string.hint_ble_ok), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the system Bluetooth settings screen.
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            activity.startActivity(intent);//打开蓝牙设置
                        }
                    });
            //取消按钮
            dialogBuilder.setNegativeButton(activity.getString(R.string.hint_ble_no), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener is told before the dialog closes.
                            if (cancelListener != null) {
                                cancelListener.onCancel();
                            }
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.setCancelable(false);
        }
        // Closes the previous dialog, so at most one from this controller is showing.
        dismissDialog();
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * 延迟启动扫描
     */
    public void restartScanDelayed() {
        // After 500 ms this goes through setScanEnabled(true). It does nothing if a scan loop is
        // already active, and it shows the dialog again if Bluetooth is still off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScanEnabled(true);
            }
        }, 500);
    }

    public void unbind() {
        // Unbinds only if the earlier bindService call was accepted, using the same connection
        // object.
        if (bound) {
            activity.unbindService(connection);
        }
    }

    /**
     * 扫描监听
     */
    public interface ScanResultListener {
        /**
         * scanRecord holds the raw advertisement bytes, and rssi is the signal strength of that
         * one result.
         */
        void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    /**
     * 服务准备监听
     */
    public interface ServiceReadyListener {
        /**
         * Called after the service has initialized, before the pending device is registered.
         */
        void onServiceReady(BluetoothLeService service);
    }

    /**
     * 打开蓝牙监听
     */
    public interface CancelListener {
        /**
         * Called when the user taps the negative button of the Bluetooth dialog.
         */
        void onCancel();
    }


}
