/*
 * Runs the main therapy screen for BLE stimulation devices. Scan results from onDeviceData either
 * go into the panel's pick list or, for addresses saved in the local "address" table, are
 * connected directly. Connection events from onConnectionState add devices to the popup list and
 * the panel, save new addresses and start a repeating poll of every listed device. Status strings
 * arriving through onDataAvailable update the popup and the panel. They also resync
 * DeviceCommandSender, whose output is always written to whichever address currentAddress holds
 * when a command is sent. Button handlers further down turn panel state into engine commands.
 */
package com.daltalix.tenstherapy.activity.monitor.therapy;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.record.TherapyListActivity_;
import com.daltalix.tenstherapy.activity.setting.SystemSettActivity_;
import com.daltalix.tenstherapy.activity.web.WebViewActivity_;
import com.daltalix.tenstherapy.ble.BleActivity;
import com.daltalix.tenstherapy.callback.ErrorListener;
import com.daltalix.tenstherapy.callback.NotifyListener;
import com.daltalix.tenstherapy.callback.ProgressListener;
import com.daltalix.tenstherapy.database.DatabaseHelper;
import com.daltalix.tenstherapy.device.DeviceCommandSender;
import com.daltalix.tenstherapy.device.FileUploader;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.device.TherapyPanel;
import com.daltalix.tenstherapy.modle.DeviceInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.AppUtils;
import com.daltalix.tenstherapy.util.TimerManager;
import com.daltalix.tenstherapy.util.ToastUtils;
import com.daltalix.tenstherapy.view.dialog.ChooseBleDialog;
import com.daltalix.tenstherapy.view.dialog.DevicePopupWindow;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class TherapyActivity extends BleActivity implements TherapyPanel.DeviceSelectListener {

    private TherapyPanel therapyPanel;
    private DeviceCommandSender therapyEngine;
    private DevicePopupWindow deviceListPopup;
    private DeviceInfo currentDevice;
    /**
     * Time of the last back press that showed the exit hint. Its starting value of zero guarantees
     * that the first press only shows the hint.
     */
    private long lastBackPressTime;
    private ChooseBleDialog dialog;
    /**
     * Address of the device the screen is showing. The engine's listener reads it on every send,
     * so changing it redirects all later commands. It is null until a device is selected and again
     * after resetSession.
     */
    private String currentAddress;
    /**
     * In-memory copy of the saved addresses, filled once by loadAddresses in onCreate.
     * onDeviceData checks against this list.
     */
    List<String> addresses;
    private DatabaseHelper databaseHelper;
    /**
     * Writable handle opened in onCreate and closed in onDestroy. Every address query and insert
     * below goes through it.
     */
    private SQLiteDatabase database;

    /**
     * The BleActivity hooks below switch off auto-connect, raw mode and the event bus. This class
     * connects devices itself from onDeviceData and onConnectionState.
     */
    @Override
    public boolean shouldAutoConnect() {
        return false;
    }

    @Override
    public int getProtocolType() {
        return 0;
    }

    @Override
    public String getTargetDeviceName() {
        return null;
    }

    @Override
    public boolean isRawMode() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    /**
     * Hides the monitor and then simulates a tap on the view with ID lanya, so that view's own
     * click handler does the rest.
     */
    public void onTherapyIdle() {
        therapyPanel.setMonitorVisible(false);
        findViewById(R.id.lanya).performClick();
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        // Scanning stops as soon as one device is chosen, and the panel is reset for the new
        // connection.
        connectDevice(device);

        // 停止扫描
        setScanEnabled(false);
        therapyPanel.reset();
    }

    @Override
    protected void onDeviceData(BluetoothDevice device, byte[] record) {
        Log.e("sdsddsds",""+containsAddress(device.getAddress()));
        // 没有名称的设备无法按名称筛选
        if (device.getName() == null) {
            return;
        }
        // Only names starting with one of the two prefixes pass, after trimming. Matching unsaved
        // addresses are offered for manual selection. Saved ones are handled by the next check.
        if ((device.getName().trim().startsWith("JPD-ES") || device.getName().trim().startsWith("JPD Therapy") )&& !containsAddress(device.getAddress())) {
            // 保留扫描到的设备，后面可用来选择
            therapyPanel.addScannedDevice(device);
        }

        // 已经保存的设备，尝试连接上
        if ((device.getName().trim().startsWith("JPD-ES") || device.getName().trim().startsWith("JPD Therapy")) && containsAddress(device.getAddress())) {
            // A saved address is connected automatically, and the scan stops at the first such
            // match.
            connectDevice(device);
            setScanEnabled(false);
        }
    }

    @Override
    protected void onDataAvailable(Intent intent) {
        // Each status message hides the monitor before any state is applied.
        therapyPanel.setMonitorVisible(false);

        String data = intent.getStringExtra("data");
        String address = intent.getStringExtra("address");
        KLog.a(address + " 获取到设备数据---------->" + data);

        // 保存各设备状态
        deviceListPopup.updateDevice(data, address);

        // 更新当前设备状态
        therapyPanel.applyDeviceStatus(data, address);

        // Status for a background device only updates the stored lists. The engine is resynced
        // only for the device on screen.
        if (TextUtils.equals(currentAddress, address)) {
            switchToDevice(address);
            if (currentDevice.startTime == 0) {
                therapyPanel.reset();

                // 还未开始使用，那么刷新界面
                therapyPanel.applyRemoteStatus(address, data);
            } else if (!TextUtils.equals(therapyEngine.macAddress, currentAddress)) {

                // 已经在使用中，同步设备状态
                final int value = currentDevice.value;
                final int mode = currentDevice.mode;
                // Takes the stored parameters for this device when the engine points at another
                // address. value and mode are copied into final locals first, so the delayed
                // command uses the values from this moment even if currentDevice changes within
                // the 500 ms.
                therapyEngine.setParams(currentAddress, currentDevice.mode, currentDevice.value, currentDevice.moreMinute, currentDevice.minute, currentDevice.second);
                KLog.c("-----监测时长：" + currentDevice.getAllTime());
                // With a total time of zero nothing more is sent. Otherwise, after 500 ms, an
                // intensity of 0 stops the pulse and any other value re-applies it, e.g. value 3
                // in mode 1 sends setLevel(3, 1).
                if (currentDevice.getAllTime() > 0) {
                    if (currentDevice.value == 0) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                therapyEngine.stopPulse();
                            }
                        }, 500);
                    } else {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                therapyEngine.setLevel(value, mode);
                            }
                        }, 500);
                    }
                }

            } else {

                // 拿到最新的数据再同步参数
                therapyPanel.applyTherapyStatus(address, data, new ProgressListener() {
                    @Override
                    public void onProgress(int extraMinutes) {
                        therapyEngine.setMinutes(extraMinutes);
                    }

                    @Override
                    public void onComplete() {
                        // The callback can arrive after the user has switched devices. Parameters
                        // are pushed only if both the panel and the engine still refer to
                        // currentAddress, and the panel's extra minutes are then copied into the
                        // stored device entry.
                        if (TextUtils.equals(therapyPanel.deviceAddress, currentAddress) && TextUtils.equals(therapyEngine.macAddress, currentAddress)) {
                            therapyEngine.setParams(currentAddress, therapyPanel.mode, therapyPanel.intensity, therapyPanel.extraMinutes, therapyPanel.minute, therapyPanel.seconds);
                            deviceListPopup.findDevice(currentAddress).moreMinute = therapyPanel.extraMinutes;
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onRawData(byte[] record) {

    }

    @Override
    protected void onConnectionState(String address, int what) {
        switch (what) {
            // On code 111112 the address joins both lists. Polling starts only while no device is
            // selected yet, and this address then becomes the current one.
            case 111112:
                therapyPanel.setMonitorVisible(false);

                deviceListPopup.addAddress(address);
                therapyPanel.addAddress(address);

                if (currentAddress == null) {
                    connectSavedDevices();
                }

                // 取消定时器
                if (therapyPanel != null) {
                    therapyPanel.cancelConnectTimeout();
                }

                selectDevice(address);
                long count = getAddressCount();//数据库保存的设备数
                if ((count < 5 && !isAddressSaved(address)) || (count == 0)) {//少于五个且未保存，或数据库为空时，保存进数据库
                    // For example, with 3 saved rows and a new address the address is inserted.
                    // With 5 rows nothing is stored. With 0 rows the address is inserted without
                    // the duplicate check. The in-memory addresses list is not touched here.
                    saveAddress(address);
                }
                break;
            // Code 111113 removes the device, stops the panel timer, clears the scan list and then
            // closes the whole screen.
            case 111113:
                KLog.c("-----------------------蓝牙断开连接 " + address);
                onDeviceDisconnected(address);
                therapyPanel.isTimeStop = true;
                therapyPanel.reset();
                therapyPanel.clearScanned();
                finish();
                break;
            // Code 111232 clears every device and the current selection but keeps the screen open.
            case 111232:
                KLog.c("-----------------------手机关闭蓝牙");
                resetSession();
                break;
            case 111456:
                therapyPanel.setMonitorVisible(false);
                break;
            default:
                break;
        }
    }

    public long getAddressCount() {
        // Returns the row count of the address table. An empty table gives 0.
        Cursor c = database.rawQuery("select * from address", null);
        c.moveToFirst();
        long count = c.getCount();
        c.close();
        return count;
    }
    //从数据库读取已保存的设备地址
    public void loadAddresses() {
        addresses.clear();
        Cursor c = database.rawQuery("select * from address", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Column 0 is read as the address, the same value saveAddress writes under
            // addressname.
            String address = c.getString(0);
            addresses.add(address);
            c.moveToNext();
        }
        c.close();
    }
    public void setScanning(boolean isScanning){
        setScanEnabled(isScanning);
    }
    /**
     * Linear exact-string match against the list loaded at start-up, not against the database.
     */
    public boolean containsAddress(String address) {
        boolean contains = false;

        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).equals(address)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public boolean isAddressSaved(String address){
        boolean contains = false;
        // Scans the table row by row and stops at the first exact match. This is the database
        // counterpart of containsAddress.
        Cursor c = database.rawQuery("select * from address", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String savedAddress = c.getString(0);
            if(address.equals(savedAddress)){
                contains=true;
                break;
            }
            c.moveToNext();
        }
        c.close();
        return  contains;
    }
    public void saveAddress(String address) {
        ContentValues cv = new ContentValues();
        // A single-column insert. Nothing limits the row count here; onConnectionState applies the
        // cap of five.
        cv.put("addressname", address);
        database.insert("address", null, cv);
    }
    public String getDeviceName(String address) {
        BluetoothDevice device = findDevice(address);
        // An address the base class cannot resolve gives an empty string instead of null.
        return device == null ? "" : device.getName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning child screen, whatever its request or result code, rebuilds this activity
        // from scratch.
        recreate();
    }

    @Override
    public void onBackPressed() {
        // This is a double-press exit. For example, a press at t = 10 000 ms shows the hint, and a
        // second press at t = 11 500 ms (1 500 ms later, within 2 000) calls the application's
        // onTerminate. A press after more than 2 seconds only shows the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showToast(getString(R.string.hint_exit_app));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            getApplication().onTerminate();
        }
    }

    @Override
    public void initTitleBar() {
        // Title bar wiring: the left button opens the device list, and the three right buttons
        // open the records, help and settings screens.
        setLeftSecondButton(R.mipmap.btn_my, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceListPopup.show(v);
            }
        });
        setRightButton3(R.mipmap.btn_03, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TherapyListActivity_.intentBuilder(activity).start();
            }
        });
        setRightButton2(R.mipmap.btn_04, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage();
            }
        });
        setRightImageButton(R.mipmap.btn_05, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemSettActivity_.intentBuilder(activity).start();
            }
        });
    }

    private void openHelpPage() {
        StringBuilder sb = new StringBuilder();
        // The help URL is the server_url resource followed by
        // physiotherapyInstrument/page/physiotherapyHelp and a language query parameter taken from
        // the app's current language.
        sb.append(getString(R.string.server_url)).append("physiotherapyInstrument/page/").append("physiotherapyHelp");
        sb.append("?language=").append(AppState.getInstance().getLanguage());
        String url = sb.toString();
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity_.intentBuilder(activity).withUrl(url).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before loadAddresses at the end of onCreate and before any scan
        // callback calls containsAddress.
        addresses = new ArrayList<>();
        ServerApi.loadCountries(false);
        ServerApi.checkVersion(false);
        FileUploader.uploadPendingData(activity);
        View view = LayoutInflater.from(this).inflate(R.layout.tens_activity_massage, null);
        // The view is inflated by hand because TherapyPanel needs the same root view. Setting it
        // also lets a subclass that overrides setContentView bind click handlers at this point.
        setContentView(view);

        deviceListPopup = new DevicePopupWindow(this);
        therapyPanel = new TherapyPanel(this, view);
        therapyPanel.setSelectListener(this);

        // Every command the engine builds is written to currentAddress as it stands at send time,
        // not at construction.
        therapyEngine = new DeviceCommandSender(new NotifyListener() {
            @Override
            public void onNotify(String message) {
                TherapyActivity.this.writeToDevice(currentAddress, message);
            }
        });

        // A failure reported by the device list resets the panel.
        deviceListPopup.setListener(new ErrorListener() {
            @Override
            public void onFailure(String message) {
                therapyPanel.reset();
            }
        });

        // Closing the device list re-applies the app locale.
        deviceListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.setLocale(getApplicationContext());
            }
        });

        databaseHelper = new DatabaseHelper(getApplicationContext());
        // The database is opened before the addresses are loaded, because loadAddresses queries it
        // immediately.
        database = databaseHelper.getWritableDatabase();
        loadAddresses();
    }

    /**
     * 定时向列表中的所有设备发送指令
     */
    private void connectSavedDevices() {
        // Each tick sends the same command to every address currently in the popup list, so
        // devices added or removed later are picked up on the next tick.
        TimerManager.getInstance().start(new TimerManager.OnTickListener() {
            @Override
            public void onTick(int second) {
                for (String address : deviceListPopup.getAddresses()) {
                    KLog.c("--------当前的设备列表" + address);
                    writeToDevice(address, "esH00");
                }
            }
        });
    }

    /**
     * Clears the panel, both device lists, any open chooser dialog and the selection. Afterwards
     * the next connection starts polling again.
     */
    private void resetSession() {
        therapyPanel.reset();
        deviceListPopup.clearAll();
        therapyPanel.clearAllDevices();
        if (dialog != null) {
            dialog.dismiss();
        }
        currentAddress = null;
    }

    private void onDeviceDisconnected(String address) {
        disconnect(address);

        // 断开任一地址，即移除该设备
        deviceListPopup.disconnectDevice(address);
        // The device leaves both lists before a replacement is picked, so the first remaining
        // entry is always a different device.
        therapyPanel.disconnectDevice(address);

        // 选择下一个地址，切换界面
        if (deviceListPopup.getAddresses().size() > 0) {
            selectDevice(deviceListPopup.getAddresses().get(0));
        } else {
            resetSession();
        }

        // 停止扫描
        setScanEnabled(false);
    }

    /**
     * 切换主设备
     */
    private void switchToDevice(String address) {

        // 如果不是同一个地址
        if (currentDevice == null || !TextUtils.equals(currentAddress, currentDevice.address)) {
            // Reloads the cached device entry when none is held or when its address differs from
            // currentAddress, and highlights the entry in the list.
            currentDevice = deviceListPopup.findDevice(address);
            KLog.c("--------------切换设备到:" + currentAddress);
            deviceListPopup.selectItem(address);
        }

    }

    public void selectDevice(String address) {
        // Only changes the selection. The cached device and the engine are resynced on the next
        // status message for this address.
        currentAddress = address;
        KLog.c("---------手动选择展示设备：" + address);
    }

    //============================= ENGINE CALL =============================//

    void startTherapy() {
        // Without a connection the button restarts scanning. A charging device blocks the start.
        if (!connected) {
            restartScan();
        } else if (therapyPanel.isCharging) {
            ToastUtils.showToast(R.string.charging_no_use);
        } else {
            // The duration is extra minutes plus minutes, e.g. 5 + 20 = 25. Unlike
            // startTherapyNoFlag, this method also clears isTimeStop.
            therapyEngine.setMinutesAndReset(therapyPanel.extraMinutes + therapyPanel.minute);
            therapyPanel.isTimeStop = false;
        }
    }

    public void startTherapyNoFlag() {
        if (!connected) {
            restartScan();
        } else if (therapyPanel.isCharging) {
            ToastUtils.showToast(R.string.charging_no_use);
        } else {
                therapyEngine.setMinutesAndReset(therapyPanel.extraMinutes + therapyPanel.minute);
        }
    }

    /**
     * The five mode handlers map to engine modes 0 through 4. Each is ignored while charging and
     * sends nothing unless the panel's view is open.
     */
    void selectMode1() {
        if (therapyPanel.isCharging) {
            ToastUtils.showToast(R.string.charging_no_use);
        } else if (therapyPanel.isOpenView()) {
            therapyEngine.setMode(0);
        }
    }

    void selectMode2() {
        if (therapyPanel.isCharging) {
            ToastUtils.showToast(R.string.charging_no_use);
        } else if (therapyPanel.isOpenView()) {
            therapyEngine.setMode(1);
        }
    }

    void selectMode3() {
        if (therapyPanel.isCharging) {
            ToastUtils.showToast(R.string.charging_no_use);
        } else if (therapyPanel.isOpenView()) {
            therapyEngine.setMode(2);
        }
    }

    void selectMode4() {
        if (therapyPanel.isCharging) {
            ToastUtils.showToast(R.string.charging_no_use);
        } else if (therapyPanel.isOpenView()) {
            therapyEngine.setMode(3);
        }
    }

    void selectMode5() {
        if (therapyPanel.isCharging) {
            ToastUtils.showToast(R.string.charging_no_use);
        } else if (therapyPanel.isOpenView()) {
            therapyEngine.setMode(4);
        }
    }

    void powerOffDevice() {
        therapyEngine.powerOff();
        // Waits 500 ms after powerOff before dropping the device, using currentAddress as it
        // is at that moment.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDeviceDisconnected(currentAddress);
            }
        }, 500);
    }

    /**
     * Level changes go straight to the engine. Only charging blocks them.
     */
    void increaseRange() {
        if (therapyPanel.isCharging) {
            ToastUtils.showToast(R.string.charging_no_use);
        } else {
            therapyEngine.raiseLevel();
        }
    }

    void decreaseRange() {
        if (therapyPanel.isCharging) {
            ToastUtils.showToast(R.string.charging_no_use);
        } else {
            therapyEngine.lowerLevel();
        }
    }

    /**
     * Time changes only touch the panel. The engine receives the new duration on the next start.
     */
    void decreaseTime() {
        therapyPanel.decreaseMinute();
    }

    void increaseTime() {
        therapyPanel.increaseMinute();
    }

    void togglePause() {
        // The toggle follows isOpen. Pausing sets isTimeStop; resuming clears it.
        if (therapyPanel.isOpen) {
            therapyEngine.stopPulse();
            therapyPanel.isTimeStop = true;
        } else {
            therapyEngine.resendRunCommand();
            therapyPanel.isTimeStop = false;
        }
    }

    /**
     * The engine is reset first, then the panel, and the countdown is marked stopped.
     */
    void stopTherapy() {
        therapyEngine.resetAll();
        therapyPanel.reset();
        therapyPanel.isTimeStop = true;
    }

    /**
     * Same steps as stopTherapy, but reachable from outside this package.
     */
    public void forceStopTherapy(){
        therapyEngine.resetAll();
        therapyPanel.reset();
        therapyPanel.isTimeStop = true;
    }
    public void stopEngine(){
        therapyEngine.resetAll();
    }
    public void showSideslipColumn(View view) {
        deviceListPopup.show(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The locale is re-applied on pause as well as on resume.
        AppUtils.setLocale(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the user shown in the device list each time the screen returns to the front.
        deviceListPopup.refreshUserInfo();
        AppUtils.setLocale(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared timer that connectSavedDevices started, and the database.
        TimerManager.getInstance().release();
        databaseHelper.close();
    }
}
