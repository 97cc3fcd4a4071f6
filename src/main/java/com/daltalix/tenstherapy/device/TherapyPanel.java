/*
 * Drives a TENS therapy screen: it shows the countdown, intensity, mode, battery and alarm state,
 * and manages a list of bound devices and a Bluetooth scan pane. Status strings from a device are
 * parsed by applyTherapyStatus and applyRemoteStatus into the shared minute, seconds, intensity,
 * mode and isOpen fields, which then drive the button and label refresh helpers. applyDeviceStatus
 * instead updates the per-device DeviceInfo records, which are kept both in mDeviceList for the
 * list adapter and in deviceMap keyed by address. Scanning runs from the add or Bluetooth buttons
 * through addScannedDevice to a tap on a result, which needs a DeviceSelectListener set
 * beforehand.
 */
package com.daltalix.tenstherapy.device;

import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity;
import com.daltalix.tenstherapy.adapter.BleDeviceAdapter;
import com.daltalix.tenstherapy.adapter.ManagedDeviceAdapter;
import com.daltalix.tenstherapy.callback.ProgressListener;
import com.daltalix.tenstherapy.callback.RecordCallback;
import com.daltalix.tenstherapy.modle.DeviceInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.AppUtils;
import com.daltalix.tenstherapy.util.ToastUtils;
import com.daltalix.tenstherapy.view.other.PowerIconView;
import com.daltalix.tenstherapy.view.reginfo.ShiZhongView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 治疗面板 — 持有治疗面板 UI 元素和设备状态数据，并管理设备列表。
 */
public class TherapyPanel implements ManagedDeviceAdapter.DeviceActionListener {

    // ── 设备列表选中状态监听器 ────────────────────────────

    /** 设备列表选中状态监听器 */
    public interface DeviceSelectListener {
        /**
         * Called when a scan result is tapped; the panel only starts the heartbeat icon and the
         * timeout, and leaves the connection to the listener.
         */
        void onDeviceSelected(BluetoothDevice device);
    }

    // ── 公共字段 ──────────────────────────────────────────────

    /** 当前设备地址 */
    public String deviceAddress;
    /**
     * Set by handleStatus when the device reports "c"; while true, the intensity and time buttons
     * stay disabled whatever their level.
     */
    public boolean isCharging;
    public int mode;                        // 当前模式: 0~4
    /**
     * Recomputed by update() as minute minus 15 when minute is above 15, and added on top of the
     * device's countdown by the status parsers.
     */
    public int extraMinutes = 0;              // 额外分钟数
    public int minute = 15;                  // 当前分钟数
    public int seconds = 0;                  // 当前秒数
    public int intensity;                    // 当前强度（对应协议 value）
    /**
     * Set true by a stop report or when the countdown reaches 0:00; while true and intensity is
     * zero, applyTherapyStatus keeps the shown time instead of reading the device's.
     */
    public boolean isTimeStop = true;        // 定时器/疗程结束标志
    /**
     * Set by the status parsers whenever the reported intensity is above zero, and cleared when it
     * is zero.
     */
    public boolean isOpen;                   // 疗程运行标志

    // ── 内部私有字段 ──────────────────────────────────────────
    private boolean electrodeOff;
    /**
     * Latches true in refreshRunState the first time the session runs and is cleared only by
     * reset(), so the time buttons stay locked for the whole session.
     */
    private boolean sessionStarted;          // 疗程已开始标志
    private DeviceSelectListener mListener;
    private TherapyActivity mActivity;
    private ImageView heartImageView;
    private RecordCallback recordCallback;
    private int currentPosition;

    // ── 动画 ────────────────────────────────────────────────
    private ValueAnimator gradient;
    /**
     * Built lazily by startBlink on its first call and reused after that.
     */
    private ValueAnimator blink;

    // ── 连接超时任务取消标志 ─────────────────────────────────
    private boolean isCancel = false;

    // ── 设备列表数据 ────────────────────────────────────────
    private ManagedDeviceAdapter mDeviceAdapter;
    /**
     * Backs ManagedDeviceAdapter; it holds the same DeviceInfo objects as deviceMap, so both must
     * be changed together, as addBoundDevice and removeDevice do.
     */
    private List<DeviceInfo> mDeviceList;
    private Map<String, DeviceInfo> deviceMap;
    /**
     * Addresses recorded by addAddress without duplicates; removeDevice and clearAllDevices also
     * clear entries here.
     */
    private List<String> devAddrList;

    // ── Handler 延迟任务 ────────────────────────────────────
    Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isCancel) {
                stopAnimator();
                listview_three.setVisibility(View.GONE);
                searchDev.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Posted by restartScanTimeout. If a scan finds nothing within 10 s, it hides the searching
     * indicator and the result area.
     */
    Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Only an empty result list is hidden, so results that are already shown stay visible
            // after the timeout.
            if (scanBleDevices.size() == 0) {
                search.setVisibility(View.GONE);
                searchDev.setVisibility(View.GONE);
            }
        }
    };

    // ── UI 元素 ─────────────────────────────────────────────
    private TextView tvMode1;
    private TextView tvMode2;
    private TextView tvMode3;
    private TextView tvMode4;
    private TextView tvMode5;
    private ImageView imgMode1;
    private ImageView imgMode2;
    private ImageView imgMode3;
    private ImageView imgMode4;
    private ImageView imgMode5;
    private RelativeLayout rlOpenBle;
    private PowerIconView powerIcon;
    private LinearLayout oneLinear;
    private LinearLayout llOpenBle;
    private LinearLayout twoLinear;
    private LinearLayout searchDev;
    private LinearLayout threeLinear;
    private TextView tvTopError, tvTimeCure, tvTimerRun, tvState, tvStart, tvPause, tvElec, tvRange;
    private ImageView imgRangeAdd, imgRangeSub, imgTimeAdd, imgTimeSub;
    private ImageView ivCharging;
    private ImageView imgOpenBle, imgInstructions;
    private LinearLayout llMonitoring;
    private TextView tvDisDialog;
    private ShiZhongView powerMeter;
    private TextView name_one;
    private ImageView assortment, adds, lanya;
    private LinearLayout linear;
    private ImageView returns;
    private ListView listview;
    private ListView listview_three;
    private LinearLayout search;
    private ImageView returns_one;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the panel.
     */
    protected android.os.Handler handler;
    private BleDeviceAdapter scanAdapter;
    /**
     * The same list instance is handed to BleDeviceAdapter, so changes show only after
     * scanAdapter.notifyDataSetChanged.
     */
    private List<BluetoothDevice> scanBleDevices;
    private TranslateAnimation animation;

    // ── 构造函数 ────────────────────────────────────────────

    /**
     * 初始化所有治疗面板 UI 元素和状态数据。
     * @param activity 宿主 Activity
     * @param root     包含治疗面板视图的根视图
     */
    public TherapyPanel(TherapyActivity activity, View root) {
        // initViews must run first because initListeners touches views and calls update(); the
        // lists and handler are created afterwards, which works because the listeners use them
        // only when clicked.
        mActivity = activity;
        initViews(root);
        initListeners();
        initDataStructures();
        initAdapters();
    }

    // ── View 初始化 ─────────────────────────────────────────

    private void initViews(View root) {
        oneLinear = root.findViewById(R.id.oneLinear);
        llOpenBle = root.findViewById(R.id.llOpenBle);
        rlOpenBle = root.findViewById(R.id.rlOpenBle);
        tvTopError = root.findViewById(R.id.tvTopError);
        tvState = root.findViewById(R.id.tvState);
        tvStart = root.findViewById(R.id.tvStart);
        tvPause = root.findViewById(R.id.tvPause);
        tvTimerRun = root.findViewById(R.id.tvTimeRun);
        tvElec = root.findViewById(R.id.tvElec);
        powerIcon = root.findViewById(R.id.powerIcon);
        imgMode1 = root.findViewById(R.id.imgMode1);
        imgMode2 = root.findViewById(R.id.imgMode2);
        imgMode3 = root.findViewById(R.id.imgMode3);
        imgMode4 = root.findViewById(R.id.imgMode4);
        imgMode5 = root.findViewById(R.id.imgMode5);
        tvMode1 = root.findViewById(R.id.tvMode1);
        tvMode2 = root.findViewById(R.id.tvMode2);
        tvMode3 = root.findViewById(R.id.tvMode3);
        tvMode4 = root.findViewById(R.id.tvMode4);
        tvMode5 = root.findViewById(R.id.tvMode5);
        tvTimeCure = root.findViewById(R.id.tvTimeCure);
        tvRange = root.findViewById(R.id.tvRange);
        imgRangeSub = root.findViewById(R.id.imgRangeSub);
        imgRangeAdd = root.findViewById(R.id.imgRangeAdd);
        imgTimeSub = root.findViewById(R.id.imgTimeSub);
        imgTimeAdd = root.findViewById(R.id.imgTimeAdd);
        llMonitoring = root.findViewById(R.id.llMonitoring);
        imgOpenBle = root.findViewById(R.id.imgOpenBle);
        tvDisDialog = root.findViewById(R.id.tvDisDialog);
        imgInstructions = root.findViewById(R.id.imgInstructions);
        ivCharging = root.findViewById(R.id.ivCharging);
        returns_one = root.findViewById(R.id.returns_one);
        name_one = root.findViewById(R.id.name_one);
        powerMeter = root.findViewById(R.id.shizhong);
        powerMeter.setY(powerMeter.getTop());
        twoLinear = root.findViewById(R.id.twoLinear);
        assortment = root.findViewById(R.id.assortment);
        adds = root.findViewById(R.id.adds);
        linear = root.findViewById(R.id.linear);
        listview = root.findViewById(R.id.listview);
        lanya = root.findViewById(R.id.lanya);
        threeLinear = root.findViewById(R.id.threeLinear);
        returns = root.findViewById(R.id.returns);
        search = root.findViewById(R.id.search);
        listview_three = root.findViewById(R.id.listview_three);
        searchDev = root.findViewById(R.id.linear_three);
    }

    // ── 数据结构初始化 ──────────────────────────────────────

    private void initDataStructures() {
        // The timeout runnables run on this handler's thread, and that is where they read isCancel
        // and scanBleDevices.
        handler = new android.os.Handler();
        scanBleDevices = new java.util.ArrayList<>();
        devAddrList = new java.util.ArrayList<>();
        deviceMap = new java.util.HashMap<>();
        mDeviceList = new java.util.ArrayList<>();
    }

    // ── Adapter 初始化 ──────────────────────────────────────

    private void initAdapters() {
        // Both adapters get the live list objects created in initDataStructures, not copies made
        // here.
        scanAdapter = new BleDeviceAdapter(mActivity, scanBleDevices);
        listview_three.setAdapter(scanAdapter);
        mDeviceAdapter = new ManagedDeviceAdapter(mActivity, mDeviceList);
        // Registers the panel for switch toggles and row selection, which arrive in
        // onSwitchChanged and onDeviceSelected.
        mDeviceAdapter.setListener(this);
        listview.setAdapter(mDeviceAdapter);
    }

    // ── 按钮和监听器初始化 ──────────────────────────────────

    private void initListeners() {
        startArrowAnimation(true);
        llOpenBle.setVisibility(View.VISIBLE);
        threeLinear.setVisibility(View.GONE);
        oneLinear.setVisibility(View.GONE);
        // Width and height both come from the screen width times 0.8, so rlOpenBle is square; for
        // example, a width of 1080 px gives 864 × 864.
        int screenWidth = (int) (AppState.getInstance().getScreenWidth() * 0.8f);
        int screenHeight = (int) (AppState.getInstance().getScreenWidth() * 0.8f);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        rlOpenBle.setLayoutParams(mParams);

        imgOpenBle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onTherapyIdle();
            }
        });

        tvDisDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls Application.onTerminate directly from the dialog button.
                mActivity.getApplication().onTerminate();
            }
        });

        adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.setLocale(mActivity.getApplicationContext());
                // Adding is allowed while fewer than five devices are managed, so four existing
                // devices still allow a fifth; otherwise only a toast is shown.
                if (mDeviceList.size() < 5) {
                    // Clears old results, switches to the scan pane with only the searching
                    // indicator shown, restarts the 10 s timeout, and then asks the activity to
                    // start scanning.
                    clearScanned();
                    // All three panes are hidden before one is shown, so exactly one of them stays
                    // visible; the other pane switches follow the same pattern.
                    twoLinear.setVisibility(View.GONE);
                    threeLinear.setVisibility(View.GONE);
                    oneLinear.setVisibility(View.GONE);
                    threeLinear.setVisibility(View.VISIBLE);
                    searchDev.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                    restartScanTimeout();
                    mActivity.setScanning(true);
                } else {
                    Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lanya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same scan start as the add button but with no limit on the device count, and the
                // locale is applied after scanning starts.
                clearScanned();
                twoLinear.setVisibility(View.GONE);
                threeLinear.setVisibility(View.GONE);
                oneLinear.setVisibility(View.GONE);
                threeLinear.setVisibility(View.VISIBLE);
                searchDev.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                restartScanTimeout();
                mActivity.setScanning(true);
                AppUtils.setLocale(mActivity.getApplicationContext());
            }
        });

        returns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the device list pane and asks the activity to stop scanning.
                twoLinear.setVisibility(View.GONE);
                threeLinear.setVisibility(View.GONE);
                oneLinear.setVisibility(View.GONE);
                twoLinear.setVisibility(View.VISIBLE);
                // 停止设备扫描
                mActivity.setScanning(false);
            }
        });

        listview_three.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's view holder, set as the tag by BleDeviceAdapter, provides the status
                // image that the heartbeat animation will flash.
                BleDeviceAdapter.BleViewHolder holder = (BleDeviceAdapter.BleViewHolder) view.getTag();
                // Must run before heartImageView is reassigned, so the previously tapped row's
                // icon is reset and not the new one.
                stopAnimator();
                heartImageView = holder.statusView;
                startBleAnim();
                restartConnectTimeout();
                BluetoothDevice bleDevices = (BluetoothDevice) parent.getItemAtPosition(position);
                // mListener has to be set through setSelectListener before any result is tapped.
                mListener.onDeviceSelected(bleDevices);
            }
        });

        assortment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 委托给宿主 Activity 处理侧滑
                mActivity.showSideslipColumn(v);
            }
        });

        returns_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back from the single-device pane to the device list pane.
                twoLinear.setVisibility(View.GONE);
                threeLinear.setVisibility(View.GONE);
                oneLinear.setVisibility(View.GONE);
                twoLinear.setVisibility(View.VISIBLE);
            }
        });

        // Fills the time display from the default 15 minutes, which also leaves extraMinutes at
        // 0.
        update();
    }

    // ── Handler 逻辑 ────────────────────────────────────────

    /** 重启列表隐藏计时器（10 秒） */
    private void restartScanTimeout() {
        // Removing the pending runnable before posting keeps only one timeout queued, measured
        // from the latest scan start.
        if (scanTimeoutRunnable != null) {
            handler.removeCallbacks(scanTimeoutRunnable);
        }
        handler.postDelayed(scanTimeoutRunnable, 10000);
    }

    /** 重启连接超时计时器（20 秒） */
    private void restartConnectTimeout() {
        // Clears any cancel left over from an earlier attempt so this timeout can fire.
        isCancel = false;
        if (connectTimeoutRunnable != null) {
            handler.removeCallbacks(connectTimeoutRunnable);
        }
        handler.postDelayed(connectTimeoutRunnable, 20000);
    }

    // ── 动画逻辑 ────────────────────────────────────────────

    /** 开启/关闭指示箭头动画 */
    private void startArrowAnimation(boolean state) {
        // false only stops the arrow; the animation object is kept for the next start.
        if (!state) {
            imgInstructions.clearAnimation();
        } else {
            if (animation == null) {
                // Moves the arrow by half its own width and height up and left, reverses each
                // second, and repeats forever; it is built once and reused.
                animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -0.5f,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -0.5f);
                animation.setDuration(1000);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
            }
            imgInstructions.startAnimation(animation);
        }
    }

    /** 停止心跳动画并重置图标 */
    private void stopAnimator() {
        // gradient is non-null only after startBleAnim has run from a tap on a scan result.
        if (gradient != null) {
            gradient.cancel();
            // gradient and heartImageView are only set by a tap on a scan result.
            heartImageView.setImageResource(R.mipmap.pic_02);
        }
    }

    /** 启动心跳动画 */
    private void startBleAnim() {
        // Counts 0 to 15 every 2 s; values 0, 4, 8 and 12 show the first image and the rest show
        // pic_02, so the icon flickers several times per cycle. Each call creates a new animator,
        // and stopAnimator cancels only the latest one.
        gradient = ValueAnimator.ofInt(0, 15);
        gradient.setRepeatMode(ValueAnimator.RESTART);
        gradient.setRepeatCount(ValueAnimator.INFINITE);
        gradient.setDuration(2000);
        gradient.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                if (currentValue % 4 == 0) {
                    heartImageView.setImageResource(R.mipmap.detection_taixin_pic01);
                } else {
                    heartImageView.setImageResource(R.mipmap.pic_02);
                }

            }
        });
        gradient.start();
    }

    // ── 控件状态逻辑 ────────────────────────────────────────

    /** 根据运行状态刷新暂停按钮、强度按钮和时间按钮 */
    private void refreshRunState(int value) {
        // isOpen comes from the latest status report, so the pause label and the intensity buttons
        // follow the device, not local clicks.
        if (isOpen) {
            sessionStarted = true;
            tvPause.setText(R.string.tens_pause);
            updateRangeSubButton(value, true);
            updateRangeAddButton(value, true);
        } else {
            tvPause.setText(R.string.start);
            updateRangeSubButton(value, false);
            updateRangeAddButton(value, false);
        }
        // After the session has started, the time can no longer be changed and the monitoring area
        // replaces the start prompt.
        if (sessionStarted) {
            imgTimeAdd.setImageResource(R.mipmap.tens_btn02);
            imgTimeAdd.setEnabled(false);
            imgTimeSub.setImageResource(R.mipmap.tens_btn01);
            imgTimeSub.setEnabled(false);
            tvStart.setVisibility(View.GONE);
            llMonitoring.setVisibility(View.VISIBLE);
        } else {
            tvStart.setVisibility(View.VISIBLE);
            llMonitoring.setVisibility(View.GONE);
        }
    }

    /** 更新模式颜色指示（图标 + 文字颜色） */
    private void updateModeColors() {
        // Every mode is first drawn as inactive, then only the one matching mode is highlighted; a
        // mode outside 0 to 4 leaves all of them inactive.
        tvMode1.setTextColor(ContextCompat.getColor(mActivity, R.color.text_bg_5));
        tvMode2.setTextColor(ContextCompat.getColor(mActivity, R.color.text_bg_5));
        tvMode3.setTextColor(ContextCompat.getColor(mActivity, R.color.text_bg_5));
        tvMode4.setTextColor(ContextCompat.getColor(mActivity, R.color.text_bg_5));
        tvMode5.setTextColor(ContextCompat.getColor(mActivity, R.color.text_bg_5));

        imgMode1.setImageResource(R.mipmap.tens_btn03_h);
        imgMode2.setImageResource(R.mipmap.tens_btn04_h);
        imgMode3.setImageResource(R.mipmap.tens_btn05_h);
        imgMode4.setImageResource(R.mipmap.tens_btn06_h);
        imgMode5.setImageResource(R.mipmap.tens_btn07_h);

        switch (mode) {
            case 0:
                imgMode1.setImageResource(R.mipmap.tens_btn03);
                tvMode1.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                break;
            case 1:
                imgMode2.setImageResource(R.mipmap.tens_btn04);
                tvMode2.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                break;
            case 2:
                imgMode3.setImageResource(R.mipmap.tens_btn05);
                tvMode3.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                break;
            case 3:
                imgMode4.setImageResource(R.mipmap.tens_btn06);
                tvMode4.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                break;
            case 4:
                imgMode5.setImageResource(R.mipmap.tens_btn07);
                tvMode5.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                break;
        }
    }

    /** 电极片脱落报警闪烁 */
    private void startBlink() {
        // Shows the electrode-off text and hint, then blinks the state label until stopBlink.
        tvState.setText(R.string.tens_ele_off);
        tvTopError.setText(R.string.tens_ele_off_hint);
        tvTopError.setVisibility(View.VISIBLE);
        // Built once and restarted on each later call.
        if (blink == null) {
            blink = ValueAnimator.ofInt(0, 15);
            blink.setRepeatMode(ValueAnimator.RESTART);
            blink.setRepeatCount(ValueAnimator.INFINITE);
            blink.setDuration(1000);
            blink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (int) animation.getAnimatedValue();
                    // Integer division gives 0 only for values 0 and 1, so the label is visible
                    // for a short part at the start of each 1 s cycle and hidden for the rest.
                    if (currentValue / 2 == 0)
                        tvState.setVisibility(View.VISIBLE);
                    else
                        tvState.setVisibility(View.INVISIBLE);
                }
            });
        }
        blink.start();
    }

    /** 停止报警闪烁 */
    private void stopBlink() {
        if (blink != null)
            blink.cancel();
        // Hides only the top hint; the text in tvState is changed by the callers in handleStatus.
        tvTopError.setVisibility(View.INVISIBLE);
    }

    // ── Public 方法 ────────────────────────────────────────

    /** 根据强度和状态更新强度减号按钮 */
    public void updateRangeSubButton(int level, boolean connected) {
        // Charging takes priority over level; otherwise minus is enabled only while running and
        // above level 1, so level 1 disables it and level 2 enables it.
        if (isCharging) {
            imgRangeSub.setImageResource(R.mipmap.tens_btn01);
            imgRangeSub.setEnabled(false);
        } else if (connected && level > 1) {
            imgRangeSub.setImageResource(R.mipmap.tens_btn01_h);
            imgRangeSub.setEnabled(true);
        } else {
            imgRangeSub.setImageResource(R.mipmap.tens_btn01);
            imgRangeSub.setEnabled(false);
        }
    }

    /** 查找设备信息 */
    public DeviceInfo findDevice(String address) {
        // Returns null for an unknown address, which applyDeviceStatus treats as a new device.
        if (deviceMap.containsKey(address)) {
            return deviceMap.get(address);
        }
        return null;
    }

    /** 添加一个扫描到的蓝牙设备到列表 */
    public void addScannedDevice(final BluetoothDevice device) {
        // Scan results may arrive off the UI thread, so the list change and the view updates are
        // posted to it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // BluetoothDevice equality compares addresses, so a device that is found
                // repeatedly is listed only once.
                if (!scanBleDevices.contains(device)) {
                    search.setVisibility(View.GONE);
                    searchDev.setVisibility(View.VISIBLE);
                    listview_three.setVisibility(View.VISIBLE);
                    scanBleDevices.add(device);
                    scanAdapter.notifyDataSetChanged();
                    if (scanBleDevices.size() == 0) {
                        searchDev.setVisibility(View.GONE);
                    } else {
                        searchDev.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /** 设置设备列表选中状态监听器 */
    public void setSelectListener(DeviceSelectListener listener) {
        mListener = listener;
    }

    /** 应用设备主动上报数据 */
    public void applyDeviceStatus(String body, String address) {
        // A body is read from its last 'i' (one digit of mode), last 'v' (two digits of level) and
        // last 't' (five characters "mm:ss", then one state character); for example
        // "...i2v05t12:34r" gives mode 2, level 5, 12:34 and state r.
        String header;
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(body)) {
            return;
        } else {
            DeviceInfo deviceInfo = findDevice(address);
            // A report from an unknown address registers that device and is otherwise dropped;
            // only later reports update it.
            if (deviceInfo == null) {
                addBoundDevice(address);
                return;
            } else {
                int startIndex = body.lastIndexOf("i");
                String modeText = body.substring(startIndex + 1, startIndex + 2);
                deviceInfo.mode = Integer.parseInt(modeText);

                int levelIndex = body.lastIndexOf("v");
                header = body.substring(levelIndex + 1, levelIndex + 3);
                deviceInfo.value = Integer.parseInt(header);

                int timeIndex = body.lastIndexOf("t");
                header = body.substring(timeIndex + 1, timeIndex + 6);
                int minute = Integer.parseInt(header.split(":")[0]);
                int second = Integer.parseInt(header.split(":")[1]);
                // The time is taken only while running; moreMinute is added, so a device at 10:00
                // with moreMinute 5 is stored as 15:00.
                if (deviceInfo.value > 0) {
                    deviceInfo.minute = minute + deviceInfo.moreMinute;
                    deviceInfo.second = second;
                }
                // Seconds are padded and minutes are not; for example, 12 minutes and 5 seconds
                // becomes "12:05".
                deviceInfo.time = deviceInfo.minute + ":" + (deviceInfo.second < 10 ? ("0" + deviceInfo.second) : (deviceInfo.second));

                header = body.substring(timeIndex + 6, timeIndex + 7);
                deviceInfo.state = header;
                // The error latches: an 'l' report sets it, and only an 'r' report with a level
                // above zero clears it.
                if (deviceInfo.error) {
                    if (TextUtils.equals("r", header) && deviceInfo.value > 0)
                        deviceInfo.error = false;
                } else {
                    deviceInfo.error = TextUtils.equals("l", header);
                }

                if (deviceInfo.value > 0) {
                    // startTime is fixed by the first running report and is not reset here.
                    if (deviceInfo.startTime == 0) {
                        deviceInfo.startTime = System.currentTimeMillis();
                    }
                    // Each running report adds one to its mode's counter, so these count reports,
                    // not seconds.
                    switch (modeText) {
                        case "0":
                            deviceInfo.modeTime1++;
                            break;
                        case "1":
                            deviceInfo.modeTime2++;
                            break;
                        case "2":
                            deviceInfo.modeTime3++;
                            break;
                        case "3":
                            deviceInfo.modeTime4++;
                            break;
                        case "4":
                            deviceInfo.modeTime5++;
                            break;
                    }
                }
                // Fires when saveData is set or the stored time is 0:00, and it fires again on
                // every later report while that condition holds.
                if (deviceInfo.saveData || (deviceInfo.minute == 0 && deviceInfo.second == 0)) {
                    com.socks.library.KLog.c("----------时间结束啦。。。");
                    if(recordCallback!=null)
                        recordCallback.onFailure(deviceInfo.address);
                }
                mDeviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /** 解析当前设备上报的治疗状态并刷新界面 */
    public void applyTherapyStatus(String address, String body, ProgressListener listener) {
        deviceAddress = address;

        // The two characters just before the last 'i' are the battery level; for example
        // "...85i2v05t12:34r" gives 85. If 'i', 'v' or 't' is missing, lastIndexOf returns -1 and
        // the substring calls throw StringIndexOutOfBoundsException.
        int index = body.lastIndexOf("i");
        //电量
        String power = body.substring(index - 2, index);

        //模式
        String mode = body.substring(index + 1, index + 2);

        //强度
        int levelIndex = body.lastIndexOf("v");
        String value = body.substring(levelIndex + 1, levelIndex + 3);

        //时间
        int timeIndex = body.lastIndexOf("t");
        String timeText = body.substring(timeIndex + 1, timeIndex + 6);

        //状态
        String state = body.substring(timeIndex + 6, timeIndex + 7);

        if (Integer.parseInt(value) > 0) {
            isOpen = true;
            intensity = Integer.parseInt(value);
            this.mode = Integer.parseInt(mode);
            this.minute = Integer.parseInt(timeText.split(":")[0]);
            this.seconds = Integer.parseInt(timeText.split(":")[1]);
            // A device count above 15 minutes makes the activity start therapy again without its
            // flag.
            if (this.minute > 15) {
                mActivity.startTherapyNoFlag();
            }

            // A running device reporting 0:00 makes the activity force the therapy to stop.
            if (this.minute == 0 && this.seconds == 0) {
                mActivity.forceStopTherapy();
            }
            // extraMinutes holds the minutes picked beyond 15, which are added on top of the
            // device's count. For example, picking 20 gives extraMinutes 5, so a device 10:00 shows
            // 15:00. At 0:01 the extra minutes go to listener.onProgress and stop being added.
            if (extraMinutes > 0) {
                if (this.minute == 0 && this.seconds == 1) {
                    listener.onProgress(extraMinutes);
                    extraMinutes = 0;
                    Log.e("gggggggg", "倒数");
                }
            }
            this.minute += extraMinutes;
            updateModeColors();
            Log.e("tvTimeRun1", this.minute + ";" + extraMinutes);

        } else {
            isOpen = false;
            intensity = Integer.parseInt(value);
            this.mode = Integer.parseInt(mode);
            // When stopped, the device's time is used only if the timer has not ended; otherwise
            // the last shown time is kept.
            if (!isTimeStop) {
                this.minute = Integer.parseInt(timeText.split(":")[0]);
                this.seconds = Integer.parseInt(timeText.split(":")[1]);
                if (extraMinutes > 0) {
                    if (this.minute == 0 && this.seconds == 1) {
                        listener.onProgress(extraMinutes);
                        extraMinutes = 0;
                    }
                }
                this.minute += extraMinutes;
            }
            updateModeColors();
        }
        // Reaching 0:00 ends the timer, which freezes the display on later zero-intensity reports.
        if (this.minute == 0 && this.seconds == 0) {
            isTimeStop = true;
        }
        // Both parts are zero-padded; for example, 5 minutes and 7 seconds shows "05:07".
        tvTimerRun.setText((this.minute < 10 ? ("0" + this.minute) : (this.minute)) + ":" + (this.seconds < 10 ? ("0" + this.seconds) : (this.seconds)));
        Log.e("tvTimeRun", this.minute + ";" + extraMinutes);
        int time = this.minute * 60 + this.seconds;

        // The arc assumes a 900 s (15 minute) session; for example, 10:00 left gives 600 s, 300 s
        // elapsed and 300/900 × 360 = 120 degrees.
        int elapsed = 900 - time;
        float sum = elapsed / 900f * 360f;
        powerMeter.setSum(sum);
        // handleStatus runs before refreshRunState so that a charging flag from this same report
        // already disables the intensity buttons.
        handleStatus(state);
        refreshRunState(Integer.parseInt(value));
        // A BigDecimal built from an int at scale 0 gives back the same whole number, so this
        // passes the parsed percentage unchanged.
        updateBattery(new BigDecimal(Integer.parseInt(power)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        showIntensity(Integer.parseInt(value));
        Log.e("setValueCure", value);
        // listener is called without a null check here and in the onProgress calls, so callers
        // must pass one.
        listener.onComplete();
    }

    /** 设置治疗页面可见性 */
    public void setMonitorVisible(boolean visible) {
        // Shows or hides the Bluetooth prompt together with its arrow animation.
        startArrowAnimation(visible);
        llOpenBle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSwitchChanged(boolean checked, String addr) {
        // The device is selected first in both cases so that the start or stop applies to addr.
        if (checked) {
            mActivity.selectDevice(addr);
            mActivity.startTherapyNoFlag();
        } else {
            mActivity.selectDevice(addr);
            mActivity.stopEngine();
        }
    }

    public boolean isOpenView() {
        return isOpen;
    }

    public void clearScanned() {
        scanBleDevices.clear();
    }

    private int batteryMismatches = 0;

    /** 更新电量显示 */
    private void updateBattery(int p) {
        // Reads the number in tvElec without its last character, so that text must already be a
        // number followed by one character such as "%". Mismatches are counted and never reset by
        // matches, so the display changes on the fifth one; for example, 80% shown and five
        // reports of 79 update it on the fifth.
        if (Integer.parseInt(tvElec.getText().toString().substring(0, tvElec.getText().toString().length() - 1)) != p)
            batteryMismatches++;
        if (batteryMismatches >= 5) {
            batteryMismatches = 0;
            tvElec.setText(p + "%");
            powerIcon.setValue(p);
        }
    }

    /** 根据强度和状态更新强度加号按钮 */
    public void updateRangeAddButton(int level, boolean connected) {
        // Plus is enabled only while running below level 15 and not charging, so 15 is the highest
        // level reachable through it.
        if (isCharging) {
            imgRangeAdd.setImageResource(R.mipmap.tens_btn02);
            imgRangeAdd.setEnabled(false);
        } else if (connected && level < 15) {
            imgRangeAdd.setImageResource(R.mipmap.tens_btn02_h);
            imgRangeAdd.setEnabled(true);
        } else {
            imgRangeAdd.setImageResource(R.mipmap.tens_btn02);
            imgRangeAdd.setEnabled(false);
        }
    }

    /** 添加一个已绑定设备并刷新界面 */
    public void addBoundDevice(String address) {
        // No duplicate check is made: adding an address again adds a second list row, and the map
        // keeps only the newest DeviceInfo.
        String name = mActivity.getDeviceName(address);
        DeviceInfo deviceInfo = new DeviceInfo(address, name);
        mDeviceList.add(deviceInfo);
        deviceMap.put(address, deviceInfo);
        mDeviceAdapter.notifyDataSetChanged();
        // After adding, the list pane is shown, the empty-state view is hidden, the scan results
        // are cleared and the heartbeat icon is reset.
        twoLinear.setVisibility(View.GONE);
        threeLinear.setVisibility(View.GONE);
        oneLinear.setVisibility(View.GONE);
        twoLinear.setVisibility(View.VISIBLE);
        linear.setVisibility(View.GONE);
        scanBleDevices.clear();
        scanAdapter.notifyDataSetChanged();
        if (scanBleDevices.size() == 0) {
            searchDev.setVisibility(View.GONE);
        }
        stopAnimator();
    }

    /** 应用设备上报的远程状态 */
    public void applyRemoteStatus(String address, String body) {
        // Parses the same body layout as applyTherapyStatus but needs no listener. At zero
        // intensity it changes only isOpen, and extra minutes are dropped at 0:01 without a
        // callback.
        deviceAddress = address;
        Log.e("tensdebug", "----------------" + body);

        int index = body.lastIndexOf("i");
        //电量
        String power = body.substring(index - 2, index);

        //模式
        String mode = body.substring(index + 1, index + 2);

        //强度
        int levelIndex = body.lastIndexOf("v");
        String value = body.substring(levelIndex + 1, levelIndex + 3);

        //时间
        int timeIndex = body.lastIndexOf("t");
        String timeText = body.substring(timeIndex + 1, timeIndex + 6);

        //状态
        String state = body.substring(timeIndex + 6, timeIndex + 7);

        Log.e("tensdebug", "----------------当前剩余电量" + power);
        Log.e("tensdebug", "设备状态 " + state);

        // A device count above 15 minutes restarts therapy as in applyTherapyStatus; unlike it, a
        // 0:00 count forces no stop here.
        if (Integer.parseInt(value) > 0) {
            isOpen = true;
            intensity = Integer.parseInt(value);
            this.mode = Integer.parseInt(mode);
            this.minute = Integer.parseInt(timeText.split(":")[0]);
            this.seconds = Integer.parseInt(timeText.split(":")[1]);
            if (this.minute > 15) {
                mActivity.startTherapyNoFlag();
            }
            if (extraMinutes > 0) {
                if (this.minute == 0 && this.seconds == 1) {
                    extraMinutes = 0;
                }
            }
            this.minute += extraMinutes;
            updateModeColors();
        } else {
            isOpen = false;
        }
        tvTimerRun.setText((this.minute < 10 ? ("0" + this.minute) : (this.minute)) + ":" + (this.seconds < 10 ? ("0" + this.seconds) : (this.seconds)));
        int totalSecond = this.minute * 60 + this.seconds;

        // Same 900 s arc as applyTherapyStatus; for example, 05:00 left gives 600 s elapsed and
        // 240 degrees.
        float sum = (900 - totalSecond) / 900f * 360f;
        powerMeter.setSum(sum);
        handleStatus(state);
        refreshRunState(Integer.parseInt(value));
        updateBattery(new BigDecimal(Integer.parseInt(power)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        showIntensity(Integer.parseInt(value));
    }

    /** 清空设备列表 */
    public void clearAllDevices() {
        // All three collections are emptied together, and the empty-state view is shown again.
        deviceMap.clear();
        devAddrList.clear();
        mDeviceList.clear();
        mDeviceAdapter.notifyDataSetChanged();
        linear.setVisibility(View.VISIBLE);
    }

    /** 移除指定断开连接的设备 */
    public void disconnectDevice(String address) {
        removeDevice(address);
    }

    /** 取消连接超时处理 */
    public void cancelConnectTimeout() {
        // The flag is written on the UI thread, where the connect timeout's handler thread reads
        // it if the panel was built there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isCancel = true;
            }
        });
    }

    /** 记录当前连接设备的 MAC 地址 */
    public void addAddress(String address) {
        // Keeps each address only once.
        if(!devAddrList.contains(address))
            devAddrList.add(address);
    }

    /** 刷新时间显示 */
    public void update() {
        // Above 15 minutes, the excess becomes extraMinutes. For example, 20 gives 5 and 15 or
        // less gives 0.
        tvTimeCure.setText(minute + "min");
        Log.e("tvTimeCure", "" + minute);
        tvTimerRun.setText((minute < 10 ? ("0" + minute) : (minute)) + ":" + "00");
        if (minute > 15)
            extraMinutes = minute - 15;
        else
            extraMinutes = 0;
    }

    /** 重置治疗会话 */
    public void reset() {
        // Resets only when tvStart is hidden, which refreshRunState does once a session has
        // started; calling it again before the next session does nothing.
        if (tvStart.getVisibility() != View.VISIBLE) {
            sessionStarted = false;
            isCharging = false;
            minute = 15;
            extraMinutes = 0;
            seconds = 0;
            intensity = 0;
            mode = 0;
            stopBlink();
            showIntensity(intensity);
            tvStart.setVisibility(View.VISIBLE);
            llMonitoring.setVisibility(View.GONE);

            // The time buttons are unlocked for a new session, and the intensity buttons stay
            // disabled until a running report enables them.
            imgTimeAdd.setImageResource(R.mipmap.tens_btn02_h);
            imgTimeAdd.setEnabled(true);
            imgTimeSub.setImageResource(R.mipmap.tens_btn01_h);
            imgTimeSub.setEnabled(true);

            imgRangeAdd.setImageResource(R.mipmap.tens_btn02);
            imgRangeAdd.setEnabled(false);
            imgRangeSub.setImageResource(R.mipmap.tens_btn01);
            imgRangeSub.setEnabled(false);
            // Shows 15min and 15:00 again and sets extraMinutes back to 0.
            update();
        }
    }

    /** 递减计时器分钟数并更新按钮/显示 */
    public void decreaseMinute() {
        if (isCharging) {
            imgTimeSub.setImageResource(R.mipmap.tens_btn01);
            imgTimeSub.setEnabled(false);
        } else {
            // Nothing here bounds minute itself; only the buttons limit it. Minus stays enabled
            // for results from 2 to 29, so going from 2 to 1 disables it.
            minute--;
            Log.e("mMinute", "" + minute);

            if (minute > 1 && minute < 30) {
                imgTimeSub.setImageResource(R.mipmap.tens_btn01_h);
                imgTimeSub.setEnabled(true);
            } else {
                imgTimeSub.setImageResource(R.mipmap.tens_btn01);
                imgTimeSub.setEnabled(false);
            }

            // Moving down from 30 to 29 enables plus again.
            if (minute < 30 && minute > 1) {
                imgTimeAdd.setImageResource(R.mipmap.tens_btn02_h);
                imgTimeAdd.setEnabled(true);
            }
            update();
        }
    }

    /** 递增计时器分钟数并更新按钮/显示 */
    public void increaseMinute() {
        if (isCharging) {
            imgTimeAdd.setImageResource(R.mipmap.tens_btn02);
            imgTimeAdd.setEnabled(false);
        } else {
            // Plus stays enabled below 30; for example, going from 29 to 30 disables it, so 30 is
            // the most reachable through the button.
            minute++;
            if (minute < 30) {
                imgTimeAdd.setImageResource(R.mipmap.tens_btn02_h);
                imgTimeAdd.setEnabled(true);
            } else {
                imgTimeAdd.setImageResource(R.mipmap.tens_btn02);
                imgTimeAdd.setEnabled(false);
            }

            if (minute > 1) {
                imgTimeSub.setImageResource(R.mipmap.tens_btn01_h);
                imgTimeSub.setEnabled(true);
            }
            update();
        }
    }

    // ── Private 方法 ────────────────────────────────────────

    /** 处理设备状态字符串（含充电状态） */
    private void handleStatus(String str) {
        // Known state characters are r, s, l and c; an empty string or any other character changes
        // nothing.
        if (!TextUtils.isEmpty(str)) {
            switch (str) {
                // r: not charging; the alarm is cleared only while a session is running.
                case "r":
                    if (ivCharging.getVisibility() == View.VISIBLE)
                        ivCharging.setVisibility(View.GONE);
                    isCharging = false;
                    if (isOpen) {
                        stopBlink();
                        electrodeOff = false;
                        tvState.setText("");
                    }
                    break;
                // s: the timer ends, and the alarm keeps blinking while the electrode is still
                // flagged off.
                case "s":
                    if (ivCharging.getVisibility() == View.VISIBLE)
                        ivCharging.setVisibility(View.GONE);
                    isCharging = false;
                    isTimeStop = true;
                    if (electrodeOff) {
                        startBlink();
                        tvPause.setText(R.string.start);
                    } else {
                        tvState.setText("");
                    }
                    break;
                // l: marks the electrode as off and starts the blinking alarm, and the pause
                // button shows start.
                case "l":
                    if (ivCharging.getVisibility() == View.VISIBLE)
                        ivCharging.setVisibility(View.GONE);
                    isCharging = false;
                    electrodeOff = true;
                    if (electrodeOff) {
                        startBlink();
                        tvPause.setText(R.string.start);
                    }
                    break;
                // The charging icon and toast appear only on a change from hidden, so repeated c
                // reports show the toast once.
                case "c":
                    isCharging = true;
                    if (ivCharging.getVisibility() == View.GONE) {
                        ivCharging.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(R.string.charging_no_use);
                    }
                    break;
            }
        }
    }

    // ── ManagedDeviceAdapter.DeviceActionListener ───────────

    @Override
    public void onDeviceSelected(int position, String address, String name) {
        // Makes the tapped device current in the activity and switches to the single-device pane
        // with its name.
        currentPosition = position;
        name_one.setText(name);
        mActivity.selectDevice(address);
        Toast.makeText(mActivity, "this" + address, Toast.LENGTH_SHORT).show();
        twoLinear.setVisibility(View.GONE);
        threeLinear.setVisibility(View.GONE);
        oneLinear.setVisibility(View.GONE);
        oneLinear.setVisibility(View.VISIBLE);
    }

    /**
     * Shows 0 when not running; while running, a reported level of 0 is shown as 1.
     */
    private void showIntensity(int level) {
        if (!isOpen)
            tvRange.setText(mActivity.getResources().getString(R.string.tens_qiangdu) + " 0");
        else {
            if (level == 0)
                tvRange.setText(mActivity.getResources().getString(R.string.tens_qiangdu) + " 1");
            else
                tvRange.setText(mActivity.getResources().getString(R.string.tens_qiangdu) + " " + level);
        }
    }

    /**
     * For an unknown address findDevice returns null and the list is left unchanged; the
     * empty-state view returns once the last device is removed.
     */
    private void removeDevice(String addr) {
        DeviceInfo deviceInfo = findDevice(addr);
        mDeviceList.remove(deviceInfo);
        devAddrList.remove(addr);
        deviceMap.remove(addr);
        mDeviceAdapter.notifyDataSetChanged();
        if (mDeviceList.size() == 0) {
            linear.setVisibility(View.VISIBLE);
        }
    }

}
