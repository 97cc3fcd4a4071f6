/*
 * Single-wheel picker over a list of strings: setValue stores the list, selects the given value's
 * index (index 0 when the value is empty) and installs the adapter, and getDate returns the string
 * at the wheel's current index.
 */
package com.daltalix.tenstherapy.view.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.daltalix.tenstherapy.view.wheel.WheelAdapter;
import com.daltalix.tenstherapy.view.wheel.WheelView;

import java.util.List;

public class CharSelectView extends LinearLayout {

    WheelView mWheelView1;
    WheelView mWheelView2;
    WheelView mWheelView3;
    private List<String> items;

    public CharSelectView(Context context) {
        super(context);
    }

    void setupWheel() {
        mWheelView1.setVisibility(View.VISIBLE);
        mWheelView1.setTextSize(28, 20);
        mWheelView1.setLabel("");
        mWheelView1.setCyclic(false);
    }

    public String getDate() {
        return items.get(mWheelView1.getCurrentItem());
    }

    public void setValue(List<String> items, String value) {
        this.items = items;
        // A value that is absent from items gives indexOf -1, which is passed to the wheel
        // unchanged.
        mWheelView1.setCurrentItem(TextUtils.isEmpty(value)?0:this.items.indexOf(value));
        mWheelView1.setAdapter(new WheelAdapter(items));
    }
}
