/*
 * Shows DeviceInfo rows with a name, a time, an error marker and a mode icon, and highlights the
 * row at selectedIndex. The highlighted row gets the red time color and the highlighted variant of
 * its mode icon. setSelectedIndex only stores the index, so the highlight moves when rows are
 * bound again.
 */
package com.daltalix.tenstherapy.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.modle.DeviceInfo;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<DeviceInfo> devices;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    private Context context;

    public DeviceAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do so for visible rows to change.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list, as List.get does.
     */
    public DeviceInfo getDevice(int index) {
        return devices.get(index);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tens_item_tens_device, parent, false);
            holder = new DeviceViewHolder();
            holder.nameView = convertView.findViewById(R.id.tvName);
            holder.pointView = convertView.findViewById(R.id.tvPoint);
            holder.timeView = convertView.findViewById(R.id.tvTime);
            holder.modeIcon = convertView.findViewById(R.id.imgMode);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        DeviceInfo device = getDevice(position);
        holder.nameView.setText(device.name);
        holder.timeView.setText(device.time);
        // One of the two colors is set on every bind, so a recycled row never keeps an old
        // highlight.
        int timeColor = selectedIndex == position ? ContextCompat.getColor(context, R.color.app_color_red)
                                                 : ContextCompat.getColor(context, R.color.text_bg_3);
        holder.timeView.setTextColor(timeColor);
        // INVISIBLE still keeps the marker's space in the layout, unlike GONE.
        holder.pointView.setVisibility(device.error ? View.VISIBLE : View.INVISIBLE);
        setModeIcon(holder.modeIcon, device.mode, position);

        return convertView;
    }

    /**
     * 设置模式图标
     */
    private void setModeIcon(ImageView modeIcon, int mode, int position) {
        // Modes 0 to 4 each pick a plain or a highlighted icon; for example, mode 2 at position 3
        // with selectedIndex 3 shows taping_h. Any other mode sets nothing, so a recycled row
        // keeps the icon it showed before.
        switch (mode) {
            case 0:
                if (selectedIndex == position) {
                    modeIcon.setImageResource(R.mipmap.combination_h);
                } else {
                    modeIcon.setImageResource(R.mipmap.combination);
                }
                break;
            case 1:
                if (selectedIndex == position) {
                    modeIcon.setImageResource(R.mipmap.acupuncture_h);
                } else {
                    modeIcon.setImageResource(R.mipmap.acupuncture);
                }
                break;
            case 2:
                if (selectedIndex == position) {
                    modeIcon.setImageResource(R.mipmap.taping_h);
                } else {
                    modeIcon.setImageResource(R.mipmap.tapping);
                }
                break;
            case 3:
                if (selectedIndex == position) {
                    modeIcon.setImageResource(R.mipmap.icon_knead_h);
                } else {
                    modeIcon.setImageResource(R.mipmap.tens_btn06);
                }
                break;
            case 4:
                if (selectedIndex == position) {
                    modeIcon.setImageResource(R.mipmap.message_h);
                } else {
                    modeIcon.setImageResource(R.mipmap.message);
                }
                break;
        }

    }

    public static class DeviceViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView pointView;
        public ImageView modeIcon;
    }
}
