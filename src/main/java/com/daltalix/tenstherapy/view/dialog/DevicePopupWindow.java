/*
 * Side panel for the therapy screen that lists connected stimulators and shows the current user,
 * with family, language and logout actions. Device state is kept in three collections: devices
 * backs the adapter, deviceMap finds entries by address, and addresses holds the order used for
 * selection. updateDevice parses each incoming text message into the matching DeviceInfo and
 * reports when its countdown ends. disconnectDevice turns a device's counters into a TherapyInfo
 * that is stored and uploaded, then removes the device.
 */
package com.daltalix.tenstherapy.view.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.family.FamilyListActivity_;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity;
import com.daltalix.tenstherapy.activity.setting.LanguageActivity_;
import com.daltalix.tenstherapy.adapter.DeviceAdapter;
import com.daltalix.tenstherapy.callback.ErrorListener;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.modle.DeviceInfo;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.AppUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePopupWindow extends PopupWindow {

    private TherapyActivity activity;
    private Window window;
    private WindowManager.LayoutParams windowParams;

    private final ImageView headImage;
    private final TextView nickView;
    private final TextView ageView;
    private final ListView listView;
    private DeviceAdapter deviceAdapter;
    private List<DeviceInfo> devices;

    /**
     * addAddress fills this list and addDevice does not, so selectItem's index matches the adapter
     * row only while both lists are filled in the same order.
     */
    private List<String> addresses;
    private Map<String, DeviceInfo> deviceMap;
    private TextView versionView;
    private LinearLayout logoutLayout;
    /**
     * Receives the device address through onFailure when a countdown reaches zero or the saveData
     * flag is set.
     */
    private ErrorListener listener;
    private LinearLayout languageLayout;

    public DevicePopupWindow(TherapyActivity context) {
        activity = context;
        devices = new ArrayList<>();
        addresses = new ArrayList<>();
        deviceMap = new HashMap<>();
        window = activity.getWindow();
        // The activity's own window attributes, dimmed to 0.7 alpha while the panel shows and set
        // back to 1 on dismiss.
        windowParams = window.getAttributes();
        View contentView = LayoutInflater.from(context).inflate(R.layout.tens_popup_device, null);
        headImage = contentView.findViewById(R.id.imgHead);
        nickView = contentView.findViewById(R.id.tvNick);
        ageView = contentView.findViewById(R.id.tvAge);
        listView = contentView.findViewById(R.id.mListView);
        versionView = contentView.findViewById(R.id.version);
        logoutLayout = contentView.findViewById(R.id.linear_language);
        languageLayout = contentView.findViewById(R.id.language);
        versionView.setText(AppUtils.getVersionName(activity));
        setContentView(contentView);
        setWidth((int) (AppState.getInstance().getScreenWidth() * 0.67f));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background drawable, even an empty one, lets the popup take outside touches and
        // dismiss itself.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        setAnimationStyle(R.style.device_detail_anim_style);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity to the activity window that show dimmed, however the panel
                // is closed.
                windowParams.alpha = 1f;
                window.setAttributes(windowParams);
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FamilyListActivity_.createIntentBuilder(activity).start();
            }
        });
        initListView();

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageDialog(activity)
                        .setTitle((String) null)
                        .setContent(R.string.hint_logout)
                        .setRightText(R.string.ok)
                        .setOnRightClick(new MessageDialog.ClickCallback() {

                            @Override
                            public void onClick() {
                                AppState.getInstance().logout(activity);
                            }
                        })
                        .show();
            }
        });
        languageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 3 marks the language screen's result when it returns to the
                // activity.
                LanguageActivity_.createBuilder(activity).startForResult(3);
            }
        });
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        deviceAdapter = new DeviceAdapter(activity, devices);
        listView.setAdapter(deviceAdapter);
        // The footer sits below the device rows. Tapping it calls onTherapyIdle and closes the
        // panel only while fewer than five devices are listed; at five the tap does nothing.
        final View footView = LayoutInflater.from(activity).inflate(R.layout.tens_item_tens_device_footview, null);
        footView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (devices.size() < 5) {
                    activity.onTherapyIdle();
                    dismiss();
                }
            }
        });
        listView.addFooterView(footView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is passed to the activity by address; the highlighted row changes only
                // when selectItem is called.
                DeviceInfo tensDevice = (DeviceInfo) parent.getItemAtPosition(position);
                activity.selectDevice(tensDevice.address);
            }
        });
    }

    /**
     * 从列表移除tens设备
     */
    private void removeDevice(String address) {
        // findDevice returns null for an unknown address, and removing null from the list changes
        // nothing, so addresses that were never added are tolerated.
        DeviceInfo tensDevice = findDevice(address);
        devices.remove(tensDevice);
        addresses.remove(address);
        deviceMap.remove(address);
        deviceAdapter.notifyDataSetChanged();
    }

    public List<String> getAddresses() {
        return addresses;
    }

    /**
     * 显示popupWindow
     */
    public void show(View contentView) {
        showAtLocation(contentView, Gravity.LEFT, 0, 0);
        windowParams.alpha = 0.7f;
        window.setAttributes(windowParams);
    }

    /**
     * 调用时间结束接口
     */
    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    /**
     * tens设备选中
     */
    public void selectItem(String address) {
        // indexOf gives -1 for an address not in addresses, and that value reaches the adapter
        // unchanged.
        int position = addresses.indexOf(address);
        deviceAdapter.setSelectedIndex(position);
    }

    /**
     * 更新tens设备的数据
     */
    public void updateDevice(String data, String address) {
        // Empty address or data is dropped before any lookup.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(data)) {
            return;
        }
        DeviceInfo device = findDevice(address);
        // The first message for an unknown address only creates its entry and is not parsed, so
        // parsing starts with the second message.
        if (device == null) {
            addDevice(address);
        } else {
            String[] item;
            String str = "";
            int pos;
            // Each field is found with lastIndexOf on a marker letter: the digit after the last
            // "i" is the mode, the two digits after the last "v" are the level, and the five
            // characters "mm:ss" after the last "t" are the countdown, followed by one status
            // letter. For example "...i2v05t14:37r" gives mode 2, level 5, 14 min 37 s and status
            // "r". Data that is too short throws StringIndexOutOfBoundsException, and non-digits
            // throw NumberFormatException.
            pos = data.lastIndexOf("i");
            String mode = data.substring(pos + 1, pos + 2);
            device.mode = Integer.parseInt(mode);//模式
            pos = data.lastIndexOf("v");
            device.value = Integer.parseInt(data.substring(pos + 1, pos + 3));
            pos = data.lastIndexOf("t");
            str = data.substring(pos + 1, pos + 6);
            item = str.split(":");
            int minute = Integer.parseInt(item[0]);
            int second = Integer.parseInt(item[1]);
            // The countdown moves only while the level is above zero; at level 0 the stored minute
            // and second stay as they were. The reported minute is extended by moreMinute.
            if (device.value > 0) {
                device.minute = minute + device.moreMinute;
                device.second = second;
            }
            // Seconds are padded to two digits and minutes are not: minute 14 with second 7 gives
            // "14:07".
            device.time = device.minute + ":" + (device.second < 10 ? "0" + device.second : device.second);
            str = data.substring(pos + 6, pos + 7);
            // The error flag is sticky: an "l" status sets it, and only an "r" status received
            // while the level is above zero clears it.
            if (device.error) {
                if (TextUtils.equals("r", str) && device.value > 0) {
                    device.error = false;
                }
            } else {
                device.error = TextUtils.equals("l", str);
            }
            // Each message with a level above zero adds one unit to the current mode, and the
            // first such message stamps startTime; disconnectDevice turns these into the
            // TherapyInfo lengths.
            if (device.value > 0) {
                if (device.startTime == 0) {
                    device.startTime = System.currentTimeMillis();
                }
                // Mode characters other than 0 to 4 are not counted.
                switch (mode) {
                    case "0":
                        device.modeTime1++;
                        break;
                    case "1":
                        device.modeTime2++;
                        break;
                    case "2":
                        device.modeTime3++;
                        break;
                    case "3":
                        device.modeTime4++;
                        break;
                    case "4":
                        device.modeTime5++;
                        break;
                }
            }
            // && binds tighter than ||, so this fires when saveData is set or when minute and
            // second are both zero, and it fires again on every later message while that holds.
            if (device.saveData || device.minute == 0 && device.second == 0) {
                KLog.c("----------时间结束啦。。。");
                if (listener != null) {
                    listener.onFailure(device.address);
                }
            }
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        UserInfo user = AppState.getInstance().getUser();
        Glide.with(activity).load(user.getHeadPortrait()).placeholder(R.mipmap.head02).into(headImage);
        nickView.setText(user.getNickName());
        ageView.setText(user.getAge() + " " + activity.getString(R.string.age));
    }

    /**
     * 保存治疗记录并从列表移除tens设备
     */
    public void disconnectDevice(String address) {
        DeviceInfo device = findDevice(address);
        long endTime = System.currentTimeMillis();
        // A session is recorded only when the device was seen running (startTime set) and at least
        // 10,000 ms have passed since; shorter sessions are dropped, but the device is removed
        // either way.
        if (device != null && device.startTime != 0 && endTime - device.startTime >= 10000) {//TENS时长使用大于10s
            TherapyInfo therapyInfo = new TherapyInfo();
            therapyInfo.setStartTime(device.startTime);
            therapyInfo.setEndTime(endTime);
            therapyInfo.setUserId(AppState.getInstance().getUser().getId());
            therapyInfo.setComprehensiveLength(device.modeTime1);
            therapyInfo.setAcupunctureLength(device.modeTime2);
            therapyInfo.setBeatLength(device.modeTime3);
            therapyInfo.setScrapingLength(device.modeTime4);
            therapyInfo.setMassageLength(device.modeTime5);
            LocalDataStore.getInstance().saveTherapyInfo(therapyInfo);
            ServerApi.saveTherapy(false, therapyInfo, null);
        }
        removeDevice(address);
    }

    /**
     * 清空设备列表
     */
    public void clearAll() {
        // Empties all three collections together so lookups, selection indexes and the adapter
        // stay in step.
        deviceMap.clear();
        addresses.clear();
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    public void addAddress(String address) {
        // Skips duplicates, so each address appears once and keeps its first position.
        if (!addresses.contains(address)) {
            addresses.add(address);
        }
    }

    /**
     * 添加tens设备信息
     */
    public void addDevice(String address) {
        // Callers check findDevice first, as updateDevice does; a second call for the same address
        // appends another row and replaces the map entry.
        String name = activity.getDeviceName(address);
        DeviceInfo device = new DeviceInfo(address, name);
        devices.add(device);
        deviceMap.put(address, device);
        deviceAdapter.notifyDataSetChanged();
    }

    public DeviceInfo findDevice(String address) {
        return deviceMap.containsKey(address) ? deviceMap.get(address) : null;
    }
}
