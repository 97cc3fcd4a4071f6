/*
 * Lists TherapyInfo records, showing each record's formatted start time and a minute text built
 * from its total time; rows reuse views through a holder kept in the tag.
 */
package com.daltalix.tenstherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.util.DateUtils;

import java.util.List;

public class TherapyAdapter extends BaseAdapter {

    private List<TherapyInfo> records;
    private Context context;
    public class TherapyViewHolder {
        public TextView dateView;
        public TextView timeView;
    }

    public TherapyAdapter(Context ctx, List<TherapyInfo> records) {
        this.context = ctx;
        this.records = records;
    }

    public TherapyInfo getTherapy(int position) {
        return records.get(position);
    }

    @Override
    public int getCount() {
        // The list is held by reference, so a null list fails here and changes show after
        // notifyDataSetChanged.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getTherapy(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TherapyViewHolder holder;
        if (convertView == null) {
            holder = new TherapyViewHolder();
            // Inflating with a null parent ignores the root's layout_ attributes.
            convertView = LayoutInflater.from(context).inflate(R.layout.tens_item_therapy_list, null);
            holder.dateView = convertView.findViewById(R.id.tvDate);
            holder.timeView = convertView.findViewById(R.id.tvTherapyTime);
            convertView.setTag(holder);
        } else {
            holder = (TherapyViewHolder) convertView.getTag();
        }
        TherapyInfo info = getTherapy(position);
        holder.dateView.setText(DateUtils.formatDateTime(info.startTime));
        // The record's getAllTime result is passed into the same record's getMinute to build the
        // duration text.
        holder.timeView.setText(info.getMinute(info.getAllTime()));
        return convertView;

    }
}
