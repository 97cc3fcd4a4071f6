/*
 * Lists DeviceInfo entries with a name, a status text and an on/off switch, and reports row taps
 * and switch toggles to a DeviceActionListener. Both the status and the switch come from the
 * device's state string. "r" gives zhiliao and a checked switch, and "c" gives chongdian. Any
 * other state, or null, falls back to the error flag for the text and leaves the switch off.
 */
package com.daltalix.tenstherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.modle.DeviceInfo;

import java.util.List;

public class ManagedDeviceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DeviceInfo> devices;
    /**
     * Must be set through setListener before any row is tapped or toggled, because the handlers
     * call it without a null check.
     */
    private DeviceActionListener listener;

    public static class ManagedDeviceViewHolder {
        public TextView nameView;
        public TextView stateView;
        public ImageView iconView;
        public Switch switchView;
        public LinearLayout container;
    }

    public ManagedDeviceAdapter(Context context, List<DeviceInfo> value) {
        inflater = LayoutInflater.from(context);
        devices = value;
    }

    public void setListener(DeviceActionListener actionListener) {
        this.listener = actionListener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ManagedDeviceViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.newhome_item_view, parent, false);
            holder = new ManagedDeviceViewHolder();
            holder.nameView = convertView.findViewById(R.id.name);
            holder.iconView = convertView.findViewById(R.id.ivBlueConnecteState);
            holder.switchView = convertView.findViewById(R.id.switchs);
            holder.stateView = convertView.findViewById(R.id.states);
            holder.container = convertView.findViewById(R.id.linear);

            convertView.setTag(holder);
        } else {
            holder = (ManagedDeviceViewHolder) convertView.getTag();
        }

        holder.nameView.setText(devices.get(position).name);
        // Example: state "c" with error true still shows chongdian; the error flag decides the
        // text only when the state is null or is neither "r" nor "c".
        if (devices.get(position).state != null) {
            if (devices.get(position).state.equals("r")) {
                holder.stateView.setText(R.string.zhiliao);
            } else if (devices.get(position).state.equals("c")) {
                holder.stateView.setText(R.string.chongdian);
            } else {
                if (devices.get(position).error) {
                    holder.stateView.setText(R.string.dianjituoluo);
                } else {
                    holder.stateView.setText(R.string.device_success);
                }
            }
        } else {
            if (devices.get(position).error) {
                holder.stateView.setText(R.string.dianjituoluo);
            } else {
                holder.stateView.setText(R.string.device_success);
            }
        }

        // Clearing the listener first keeps the setChecked calls below from reporting through the
        // listener a recycled row attached on an earlier bind.
        holder.switchView.setOnCheckedChangeListener(null);
        // "r" checks and any other state, or none, unchecks, so a recycled row never keeps the
        // switch of the device it showed before.
        if (devices.get(position).state != null) {
            if (devices.get(position).state.equals("r")) {
                holder.switchView.setChecked(true);
            } else {
                holder.switchView.setChecked(false);
            }
        } else {
            holder.switchView.setChecked(false);
        }

        // Captures position and reads the address and name from the list at tap time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onDeviceSelected(position, devices.get(position).address, devices.get(position).name);

            }
        });

        // Attached after setChecked, so binding reports nothing; each user toggle, on or off,
        // passes isChecked and this row's address.
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listener.onSwitchChanged(isChecked, devices.get(position).address);
                } else {
                    listener.onSwitchChanged(isChecked, devices.get(position).address);
                }

            }
        });
        return convertView;
    }

    /**
     * Receives row taps with the index, address and name, and switch toggles with the new state
     * and the address.
     */
    public static interface DeviceActionListener {
        void onDeviceSelected(int position, String deviceAddress, String deviceName);

        /**
         * 当开关变化
         *
         * @param isChecked true时开启 false为关闭
         * @param deviceAddress 设备地址
         */
        void onSwitchChanged(boolean isChecked, String deviceAddress);
    }
}
