/*
 * Picker of up to three numeric wheels, each switched on by its setWheel call with a Segment whose
 * id is the value of item 0, whose text is the unit label and whose end gives the default. getDate
 * concatenates the values of the enabled wheels. Once setDigitalMax is given two non-negative
 * limits, the listeners stop the second wheel from exceeding secondLimit while the first wheel
 * sits at firstLimit.
 */
package com.daltalix.tenstherapy.view.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.daltalix.tenstherapy.model.Segment;
import com.daltalix.tenstherapy.view.wheel.WheelAdapter;
import com.daltalix.tenstherapy.view.wheel.WheelItemSelectedListener;
import com.daltalix.tenstherapy.view.wheel.WheelView;

public class DigitalSelectView extends LinearLayout {

    WheelView mWheelView1;
    WheelView mWheelView2;
    WheelView mWheelView3;

    private boolean enabled1;
    private boolean enabled2;
    private boolean enabled3;
    private int offset1 = 0;
    private int offset2 = 0;
    private int offset3 = 0;
    private Segment config1;
    private String unit1;
    private String unit2;
    private String unit3;
    private Segment config2;
    private Segment config3;
    /**
     * -1 leaves the cap between wheels 1 and 2 switched off.
     */
    private int firstLimit = -1;
    private int secondLimit = -1;

    public DigitalSelectView(Context context) {
        super(context);
    }

    // Caps the second wheel while the first wheel is at firstLimit
    void bindListeners() {
        mWheelView1.setOnItemSelectedListener(new WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                int firstDigit = mWheelView1.getCurrentItem();
                int secondDigit = mWheelView2.getCurrentItem();
                // Example with both ids 0, firstLimit 2 and secondLimit 3: wheel 1 at 2 and wheel
                // 2 at 5 moves wheel 2 back to index 3. Wheel 3 never takes part.
                if (firstLimit >=0 && secondLimit >= 0 && config1 != null && config2 != null && firstDigit + config1.id == firstLimit) {
                    if (config2.id + secondDigit > secondLimit) {
                        mWheelView2.setCurrentItemPostDelayed(secondLimit - config2.id);
                    }
                }
            }
        });


        // The same check runs on wheel 2, so scrolling it past the cap while wheel 1 is at the
        // limit is undone too.
        mWheelView2.setOnItemSelectedListener(new WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                int firstDigit = mWheelView1.getCurrentItem();
                int secondDigit = mWheelView2.getCurrentItem();
                if (firstLimit >=0 && secondLimit >= 0 && config1 != null && config2 != null && firstDigit + config1.id == firstLimit) {
                    if (config2.id + secondDigit > secondLimit) {
                        mWheelView2.setCurrentItemPostDelayed(secondLimit - config2.id);
                    }
                }
            }
        });
    }

    public String getDate() {
        // Each value is the index plus its offset; units follow values 1 and 3 only, so wheels 1
        // and 2 at 2 and 3, with offsets 0 and no units, give "23".
        String s1 =  (mWheelView1.getCurrentItem() + offset1) + (TextUtils.isEmpty(unit1)? "" : unit1);
        String s2 =  "" + (mWheelView2.getCurrentItem() + offset2);
        String s3 =  (mWheelView3.getCurrentItem() + offset3) + (TextUtils.isEmpty(unit3)? "" : unit3);
        String res =  "";
        // Wheels that were never set are left out, and the result is empty if none were set.
        if (enabled1) {
            res = s1;
        }
        if (enabled2) {
            res += s2;
        }
        if (enabled3) {
            res += s3;
        }

        return res;
    }

    public void setDigitalMax(int firstValue, int secondValue) {
        this.firstLimit = firstValue;
        this.secondLimit = secondValue;
    }

    public void setWheel1(int current, Segment param) {
        config1 = param;
        enabled1 = true;
        unit1 = param.text;
        offset1 = param.id;

        this.mWheelView1.setVisibility(View.VISIBLE);
        this.mWheelView1.setTextSize(28, 20);

        this.mWheelView1.setCyclic(false);
        // A non-positive current selects index end minus id, which shows the end value itself; a
        // positive current is used as the index directly.
        this.mWheelView1.setCurrentItem(current <= 0? param.end - param.id: current);
        this.mWheelView1.setLabel(param.text);
        // The adapter is built from param.id and param.start; getDate adds param.id back to the
        // index.
        this.mWheelView1.setAdapter(new WheelAdapter(param.id, param.start));
    }

    /**
     * Same setup as setWheel1 for the second wheel; its unit is stored but getDate does not append
     * it.
     */
    public void setWheel2(int current, Segment param) {
        config2 = param;
        enabled2 = true;
        unit2 = param.text;
        offset2 = param.id;


        this.mWheelView2.setVisibility(View.VISIBLE);
        this.mWheelView2.setTextSize(28, 20);

        this.mWheelView2.setCyclic(false);
        this.mWheelView2.setCurrentItem(current <= 0? param.end - param.id: current);
        this.mWheelView2.setLabel(param.text);
        this.mWheelView2.setAdapter(new WheelAdapter(param.id, param.start));
    }

    public void setWheel3(int current, Segment param) {
        config3 = param;
        enabled3 = true;

        unit3 = param.text;
        offset3 = param.id;

        this.mWheelView3.setVisibility(View.VISIBLE);
        this.mWheelView3.setTextSize(28, 20);

        this.mWheelView3.setCyclic(false);
        this.mWheelView3.setCurrentItem(current <= 0? param.end - param.id: current);
        this.mWheelView3.setLabel(param.text);
        this.mWheelView3.setAdapter(new WheelAdapter(param.id, param.start));
    }

}
