/*
 * Bound service that keeps one BluetoothGatt per device address and turns GATT callbacks into
 * package-scoped broadcasts. A client binds, gets the service through LocalBinder, calls
 * initialize to fetch the adapter, then connect. Each connection gets a DeviceGattCallback that
 * knows its address. On connect it broadcasts, waits 100 ms, then starts service discovery.
 * Discovery success, notifications and disconnects are also broadcast with that address.
 * setCharacteristicNotification writes the client config descriptor on the most recently connected
 * GATT, and the descriptor-write callback then reports success. Unbinding closes every GATT.
 */
package com.daltalix.tenstherapy.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.Log;

import com.socks.library.KLog;

import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
    private final static String TAG = "BleService";
    public static final UUID SERVICE_UUID = UUID.fromString("CDEACB81-5235-4C07-8846-93A37EE6B86D");


    /**
     * Called when a descriptor write succeeds, which follows from enabling notifications.
     */
    public interface NotifyListener {
        void onNotifyEnabled();
    }

    /**
     * Created when the service is instantiated on the main thread, so the delayed discoverServices
     * calls run there.
     */
    private Handler handler = new Handler();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private NotifyListener notifyListener;
    /**
     * Address of the latest connect call; getCurrentGatt uses it, so notification setup only
     * targets that device.
     */
    private String connectedAddress;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Updated by both callback classes; it tracks the latest event from any device, not one per
     * address.
     */
    private int connectionState = STATE_DISCONNECTED;

    /**
     * Unlike DeviceGattCallback, this callback broadcasts no connection, discovery or data events.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                KLog.a(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gatt != null) {
                            gatt.discoverServices();
                        }
                    }
                },100);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
                KLog.b("Disconnected from GATT server.");
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                KLog.b(TAG, "onServicesDiscovered received: " + status);
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Status 0 is GATT_SUCCESS; the broadcast carries no address, so receivers cannot tell
            // which device was written.
            if (status == 0) {
                //annotation ..请求成功
                Intent intent = new Intent("JUMPER_ACTION_GATT_WRITE_SUCCESS");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status == 0) {
                if (notifyListener != null) {
                    notifyListener.onNotifyEnabled();
                }
                Intent intent = new Intent("JUMPER_ACTION_GATT_NOTIFY_SUCCESS");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }

    };

    /**
     * Package-scoped so only this app receives it; the address goes in the "address" extra that
     * BleActivity reads.
     */
    private void broadcastConnectionEvent(String address, final String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("address", address);
        sendBroadcast(intent);
    }

    private void broadcastData(String address, final String action,
                               final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        final byte[] data = characteristic.getValue();
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        // new String uses the platform default charset (UTF-8 on Android), so byte sequences that
        // are not valid UTF-8 become replacement characters.
        bundle.putString("data", new String(data));
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Local return module，Client can instantiate Bluetooth services and invoke
     * public methods
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        KLog.c("Ble_close-------------------");
        // closeAll leaves gattMap empty, so a later connect starts afresh.
        closeAll();
        return super.onUnbind(intent);
    }
    private final IBinder binder = new LocalBinder();
    /**
     * One GATT per address; connect replaces an entry and closeGatt or closeAll removes it.
     */
    private ArrayMap<String, BluetoothGatt> gattMap = new ArrayMap<>();

    public Boolean writeCharacteristic(String address,
                                       BluetoothGattCharacteristic characteristic, byte[] bytes) {
        // Returns false for an unknown address or a null characteristic; otherwise it returns
        // whether the write was queued, and success arrives later as a write-success broadcast.
        if (getGattByAddress(address)==null) {
            return false;
        }
        if (characteristic == null) {
            return false;
        }
        // The value is set on the characteristic object itself before it is queued for writing.
        characteristic.setValue(bytes);
        BluetoothGatt gatt=getGattByAddress(address);
        if(gatt!=null){
            return gatt.writeCharacteristic(characteristic);
        }
        return false;
    }


    private BluetoothGatt getGattByAddress(String address) {
        // Returns null for an address that was never connected or has been closed.
        return !gattMap.containsKey(address) ? null : gattMap.get(address);
    }
    private BluetoothGatt getCurrentGatt() {
        return !gattMap.containsKey(connectedAddress) ? null : gattMap.get(connectedAddress);
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Needs initialize to have run and a connect to have stored a GATT for connectedAddress.
        if (bluetoothAdapter == null || getCurrentGatt() == null) {
            Log.d(TAG, "BluetoothAdapter为空");
            return;
        }
        if (characteristic != null) {
            if (getCurrentGatt() != null) {
                getCurrentGatt().setCharacteristicNotification(characteristic,
                        enabled);
            }
            // Client characteristic configuration descriptor
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptor(UUID
                            .fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (null != clientConfig) {
                clientConfig
                        .setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                getCurrentGatt().writeDescriptor(clientConfig);
            }
        }
    }

    public void closeGatt(String address) {
        // Unknown addresses are ignored; a known GATT is closed and dropped from the map.
        if (gattMap.containsKey(address)) {
            BluetoothGatt gatt = gattMap.get(address);
            gatt.close();
            gattMap.remove(address);
        }
    }


    /**
     * init ble
     * @return
     */
    public boolean initialize() {
        // The manager is cached after the first call but the adapter is fetched each time; connect
        // returns false until this has succeeded.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                KLog.c(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            KLog.c(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Returns the live map itself, so changes made by callers alter the service's own state.
     */
    public ArrayMap<String, BluetoothGatt> getGatts() {
        return gattMap;
    }

    /**
     * Only disconnects; the GATT stays in the map until closeGatt or closeAll, and the disconnect
     * event is broadcast by its callback.
     */
    public void disconnect(String address) {
        BluetoothGatt gatt = getGattByAddress(address);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public boolean connect(final String address) {
        KLog.c("正在连接蓝牙-----------  "+address);
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.d(TAG, "没有设备");
            return false;
        }
        // With autoConnect set to true the system connects whenever the device becomes available,
        // instead of making one direct attempt.
        BluetoothGatt gatt = device
                .connectGatt(this, true, new DeviceGattCallback(address));
        // An earlier GATT for the same address is closed and replaced.
        closeGatt(address);
        gattMap.put(address, gatt);
        KLog.c("连接成功到新设备："+address);
        // Later notification setup targets this device.
        connectedAddress = address;
        connectionState = STATE_CONNECTING;
        return true;
    }

    public void closeAll() {
        // Closes by index over the ArrayMap, then clears the map in one step.
        int size = gattMap.size();
        for (int i = 0; i < size; i++) {
            BluetoothGatt gatt = gattMap.valueAt(i);
            if (gatt != null) {
                gatt.close();
            }
        }
        gattMap.clear();
    }

    /**
     * Each connection gets its own instance, so every broadcast it sends carries the right device
     * address.
     */
    class DeviceGattCallback extends BluetoothGattCallback {
        private String address = null;

        public DeviceGattCallback(String address) {
            super();
            this.address = address;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                broadcastConnectionEvent(address,"JUMPER_ACTION_GATT_CONNECTED");
                KLog.a(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gatt != null) {
                            gatt.discoverServices();
                        }
                    }
                },100);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
                KLog.a(TAG, "Disconnected from GATT server.");
                broadcastConnectionEvent(address,"JUMPER_ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // BleActivity answers this broadcast by calling displayGattServices.
                broadcastConnectionEvent(address,"JUMPER_ACTION_GATT_SERVICES_DISCOVERED");
            } else {
                KLog.b(TAG, "onServicesDiscovered received: " + status);
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (status == 0) {
                //annotation ..请求成功
                Intent intent = new Intent("JUMPER_ACTION_GATT_WRITE_SUCCESS");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Each notification from the device is broadcast as data-available with the current
            // characteristic value.
            broadcastData(address, "JUMPER_ACTION_DATA_AVAILABLE", characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Status 0 is GATT_SUCCESS. This follows the descriptor write in
            // setCharacteristicNotification.
            if (status == 0) {
                if (notifyListener != null) {
                    notifyListener.onNotifyEnabled();
                }
                Intent intent = new Intent("JUMPER_ACTION_GATT_NOTIFY_SUCCESS");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }
    }
}
