/*
 * Bluetooth device chooser dialog with a list backed by an adapter, a searching panel and a
 * search-failed panel. Each show, and each tap on search, empties the list, shows the searching
 * panel and restarts a ten-second timeout through the shared handler. Height equals the default
 * width, so the dialog is square.
 */
package com.daltalix.tenstherapy.view.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.adapter.BleDeviceAdapter;
import com.daltalix.tenstherapy.util.AppState;

import java.util.ArrayList;
import java.util.List;

public class ChooseBleDialog extends BaseDialog {

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView searchView;

    private ListView deviceListView;
    private LinearLayout searchLayout;
    private LinearLayout searchFailLayout;

    private List<BluetoothDevice> bluetoothDevices;
    private BleDeviceAdapter deviceAdapter;

    Runnable searchTimeoutTask;

    /**
     * 开始搜索超时
     */
    private void startSearchTimeout() {
        setContent(R.string.ble_dialog_search_timeout);
        // Removing the earlier posting keeps a single pending timeout, so repeated resets push the
        // deadline back instead of stacking callbacks.
        if (searchTimeoutTask != null) {
            handler.removeCallbacks(searchTimeoutTask);
        }
        // 10000 ms, so the timeout comes ten seconds after the latest reset.
        handler.postDelayed(searchTimeoutTask, 10000);
    }


    @Override
    protected int getHeight() {
        // Same 0.8 screen-width factor as BaseDialog.getWidth, which makes the dialog square.
        return (int) (AppState.getInstance().getScreenWidth() * 0.8f);
    }

    /**
     * 设置文字内容
     */
    public void setContent(int contentRes) {
        contentView.setText(contentRes);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.tens_dialog_choose_ble, null);
        titleView = view.findViewById(R.id.tvTitle);
        cancelView = view.findViewById(R.id.tvCancel);
        contentView = view.findViewById(R.id.tvContent);
        searchView = view.findViewById(R.id.tvSearch);
        searchLayout = view.findViewById(R.id.llSearch);
        searchFailLayout = view.findViewById(R.id.llSearchFail);
        deviceListView = view.findViewById(R.id.mListView);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });

        // Created here because createView runs from the BaseDialog constructor, before this
        // class's own initializers would run. The adapter shares this list, so clearing it empties
        // the display once notifyDataSetChanged is called.
        bluetoothDevices = new ArrayList<BluetoothDevice>();
        deviceAdapter = new BleDeviceAdapter(activity, bluetoothDevices);
        deviceListView.setAdapter(deviceAdapter);
        startSearchTimeout();
        return view;
    }

    @Override
    public void show() {
        // Resets before the dialog appears, so each opening starts from an empty list and a fresh
        // timeout.
        resetSearch();
        super.show();
    }

    /**
     * 重新开始搜索
     */
    public void resetSearch() {
        // The view changes run on the UI thread, so callers on any thread may use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startSearchTimeout();
                bluetoothDevices.clear();
                deviceAdapter.notifyDataSetChanged();
                deviceListView.setVisibility(View.GONE);
                searchFailLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public ChooseBleDialog(Activity activity) {
        super(activity);
    }
}
