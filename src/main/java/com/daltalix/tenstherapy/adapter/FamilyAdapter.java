/*
 * Lists UserInfo entries with an avatar and a nickname in one of two modes. In edit mode every row
 * shows a more button. In normal mode a check mark appears only on the selected row.
 * setSelectedPosition and setEditMode refresh the list themselves.
 */
package com.daltalix.tenstherapy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.modle.UserInfo;

import java.util.List;

public class FamilyAdapter extends BaseAdapter {



    public class FamilyViewHolder {
        public ImageView headView, selectView;
        public TextView nameView;
    }


    private List<UserInfo> users;
    private Context context;
    private FamilyItemListener itemListener;
    private boolean editMode;

    public FamilyAdapter(Context ctx, List<UserInfo> users) {
        this.context = ctx;
        this.users = users;
    }

    private int selectedPosition;

    /**
     * Negative indexes become 0; an index past the end marks no row.
     */
    public void setSelectedPosition(int index) {
        selectedPosition = index;
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        notifyDataSetChanged();
    }

    public UserInfo getUser(int position) {
        // A null list returns null, but a bad position in a non-null list throws, as List.get
        // does.
        return users == null ? null : users.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FamilyViewHolder holder;
        if (convertView == null) {
            holder = new FamilyViewHolder();
            // Inflating with a null parent ignores the root's layout_ attributes.
            convertView = LayoutInflater.from(context).inflate(R.layout.tens_item_family_list, null);
            holder.headView = convertView.findViewById(R.id.imgHead);
            holder.selectView = convertView.findViewById(R.id.imgSelect);
            holder.nameView = convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (FamilyViewHolder) convertView.getTag();
        }
        // Each branch sets the image and the visibility every time, so a recycled row drops
        // whatever mode or selection it showed before.
        if (editMode) {
            // 显示编辑按钮
            holder.selectView.setVisibility(View.VISIBLE);
            holder.selectView.setImageResource(R.mipmap.btn_more);
        } else {
            // 显示选中标记
            holder.selectView.setImageResource(R.mipmap.number_btn_select);
            if (position == selectedPosition) {
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }
        }
        UserInfo userInfo = getUser(position);
        holder.nameView.setText(userInfo.nickName);
        holder.nameView.setVisibility(View.VISIBLE);
        // 显示头像
        Glide.with(context).load(userInfo.headPortrait).placeholder(R.mipmap.head02).into(holder.headView);

        // A new listener is set on each bind and captures this row's position, so a recycled view
        // never reports its earlier position.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode && itemListener != null) {

                    itemListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public interface FamilyItemListener {
        public void onItemClick(int position);
    }
}
