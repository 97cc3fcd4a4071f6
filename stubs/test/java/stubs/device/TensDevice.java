/*
 * Stand-in for a TENS therapy device on Bluetooth LE, run on Robolectric's Bluetooth shadows.
 * It advertises its name ("JPD-ES..."), offers service 6e400001-... with the write characteristic
 * 6e400002-... and the notify characteristic 6e400003-... (descriptor 0x2902), keeps its state and
 * applies the ASCII commands the app writes:
 *   esr5 M MM SS 0  run mode M for MM:SS        esv2 LL 0  set level LL
 *   esd00 / esu00   level up / down (1..15)     esp00      pause/stop
 *   esf00           power off: drops the link   esH00      status poll
 * Once notifications are enabled, and while the phone's Bluetooth is on, it answers each command with "BBiMvVVtMM:SSS" (battery, mode,
 * level while running else 00, time left, state r running / s stopped / l electrodes off /
 * c charging); the time counts down while it runs.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.daltalix.tenstherapy.ble.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class TensDevice {
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public int battery = 85;
    public int mode;
    public int level = 1;
    public int seconds = 15 * 60;
    public char state = 's';
    /** Every command received, in order. */
    public final List<String> received = new ArrayList<>();

    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state == 'r' && --seconds == 0) state = 's';
            main.postDelayed(this, 1000);
        }
    };

    /**
     * The host's part for the therapy screen: the phone has Bluetooth LE, the user grants the
     * Bluetooth and location permissions and turns Bluetooth on, bindService gets a BluetoothLeService.
     */
    public static void prepareHost(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    public TensDevice(String name, String address) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        main.postDelayed(tick, 1000);
    }

    /** From now on every scan reports this device, its name in the scan record. */
    public void advertise() {
        byte[] name = device.getName().getBytes();
        byte[] record = Arrays.copyOf(new byte[] {2, 1, 6, (byte) (name.length + 1), 9}, 5 + name.length);
        System.arraycopy(name, 0, record, 5, name.length);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                notifying &= newState == BluetoothProfile.STATE_CONNECTED;
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final String command = new String(c.getValue());
                app.onCharacteristicWrite(g, c, status);
                main.post(() -> apply(command));
            }
        });
        main.post(() -> shadow.notifyConnection(address));
    }

    private void apply(String command) {
        received.add(command);
        if (command.startsWith("esr5") && (state == 's' || state == 'r')) {
            mode = command.charAt(4) - '0';
            seconds = 60 * Integer.parseInt(command.substring(5, 7)) + Integer.parseInt(command.substring(7, 9));
            state = 'r';
        } else if (command.startsWith("esv2")) {
            level = Integer.parseInt(command.substring(4, 6));
        } else if (command.equals("esd00")) {
            level = Math.min(15, level + 1);
        } else if (command.equals("esu00")) {
            level = Math.max(1, level - 1);
        } else if (command.equals("esp00") && state == 'r') {
            state = 's';
        } else if (command.equals("esf00")) {
            state = 's';
            shadowOf(gatt).notifyDisconnection(address);
        }
        if (notifying && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            notify.setValue(String.format(Locale.US, "%02di%dv%02dt%02d:%02d%c",
                    battery, mode, state == 'r' ? level : 0, seconds / 60, seconds % 60, state));
            app.onCharacteristicChanged(gatt, notify);
        }
    }
}
