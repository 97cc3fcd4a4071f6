/*
 * Adapts a list of Bluetooth devices to list rows that show each device's name, reusing row views
 * through a holder kept in the view tag.
 */
package com.daltalix.tenstherapy.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

import java.util.List;

public class BleDeviceAdapter extends BaseAdapter {
    private List<BluetoothDevice> devices;
    private LayoutInflater inflater;
    private int selected = 0;

    public static class BleViewHolder {
        public TextView nameView;
        public ImageView statusView;
    }

    public BleDeviceAdapter(Context context, List<BluetoothDevice> value) {
        inflater = LayoutInflater.from(context);
        devices = value;
    }

    @Override
    public int getCount() {
        // The list given to the constructor is held by reference, so changes to it show after
        // notifyDataSetChanged; a null list fails here.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        BleViewHolder holder;
        BluetoothDevice device = devices.get(position);
        // A row is inflated only when no recycled view is passed in; its holder is stored as the
        // tag so later binds skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tens_item_ble_device, parent, false);
            holder = new BleViewHolder();
            holder.nameView = convertView.findViewById(R.id.tvBlueDeviceName);
            holder.statusView = convertView.findViewById(R.id.ivBlueConnecteState);
            convertView.setTag(holder);

        } else {
            holder = (BleViewHolder) convertView.getTag();
        }
        // Only the name is set on each bind; statusView is looked up but never changed here.
        holder.nameView.setText(device.getName());
        return convertView;
    }
}
