/*
 * Bottom popup that hosts one of three reusable wheel pickers (date, digital, character) in a
 * single container and reports the confirmed value with its type code. Callers set the type with
 * setWheelType, then call the matching show*Wheel method, which swaps the container's child and
 * loads that wheel, and finally call show. On confirm the type code picks which wheel's getDate is
 * read, so the type and the displayed wheel must agree.
 */
package com.daltalix.tenstherapy.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.model.Segment;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.view.setting.CharSelectView;
import com.daltalix.tenstherapy.view.setting.CharSelectView_;
import com.daltalix.tenstherapy.view.setting.DateSelectView;
import com.daltalix.tenstherapy.view.setting.DateSelectView_;
import com.daltalix.tenstherapy.view.setting.DigitalSelectView;
import com.daltalix.tenstherapy.view.setting.DigitalSelectView_;
import com.socks.library.KLog;

import java.util.List;

public class WheelPopup extends PopupWindow {

    private final LinearLayout wheelContainer;
    private final DateSelectView dateWheel;
    private final DigitalSelectView digitalWheel;
    private final CharSelectView charWheel;

    /**
     * When this is null, the confirm button just dismisses. When it is set, confirming hands the
     * value over and leaves closing the popup to the listener.
     */
    private ConfirmListener listener;
    /**
     * Both the confirm dispatch and showDigitalWheel's parsing read this, so set it before showing
     * a wheel.
     */
    private int wheelType;

    public WheelPopup(Context context, ConfirmListener listener) {
        View v = LayoutInflater.from(context).inflate(R.layout.tens_popup_wheel, null);
        this.listener = listener;
        setContentView(v);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The height is 45% of the screen height, truncated, so a 2000 px screen gives 900 px.
        float d = AppState.getInstance().getScreenHeight() * 0.45F;
        setHeight((int) d);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        setAnimationStyle(R.style.weight_detail_anim_style);
        wheelContainer = v.findViewById(R.id.rlWheel);
        // The wheels are created once and re-attached on each show call, so each keeps its own
        // state between uses.
        dateWheel = DateSelectView_.create(context);
        digitalWheel = DigitalSelectView_.create(context);
        charWheel = CharSelectView_.create(context);


        v.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        v.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (WheelPopup.this.listener != null) {
                    // the wheel type decides which wheel supplies the confirmed value
                    switch (wheelType){
                        case 10:
                        case 14:
                        case 15:
                            WheelPopup.this.listener.onConfirm(dateWheel.getDate(),wheelType);
                            break;
                        case 11:
                            WheelPopup.this.listener.onConfirm(digitalWheel.getDate(),wheelType);
                            break;
                        case 12:
                        case 13:
                        case 16:
                            WheelPopup.this.listener.onConfirm(charWheel.getDate(),wheelType);
                            break;
                        // Type codes not listed here send nothing and leave the popup open.
                        default:

                            break;
                    }
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setWheelType(int type){
        wheelType = type;
    }

    public void show(View v) {
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void showDateWheel(String time, int type, long startTime, long endTime) {
        wheelContainer.removeAllViews();
        wheelContainer.addView(dateWheel);
        dateWheel.setDateRange(time,type, startTime, endTime);
    }

    /**
     * Each non-null segment gets a start position derived from value. It gets -1 when there is
     * nothing to parse.
     */
    public void showDigitalWheel(String value, Segment wheel1, Segment wheel2, Segment wheel3){
        KLog.c("-----------------" + value);
        wheelContainer.removeAllViews();
        wheelContainer.addView(digitalWheel);
        if (wheel1 != null) {
            int position = -1;
            // Only type 11 parses the digits. For value 37.5 with wheel1.id 30 the first wheel
            // gets position 7, and the digits after the dot, 5, minus a wheel2.id of 0 give 5 for
            // the second wheel.
            if(!TextUtils.isEmpty(value) && wheelType == 11) {
                position = Integer.parseInt(value.split("\\.")[0]) - wheel1.id;
            }
            digitalWheel.setWheel1(position,wheel1);
        }
        if (wheel2 != null) {
            int position = -1;
            if(!TextUtils.isEmpty(value) && wheelType == 11) {
                position = Integer.parseInt(value.split("\\.")[1]) - wheel2.id;
            }
            digitalWheel.setWheel2(position,wheel2);
        }
        if (wheel3 != null) {
            int position = -1;
            // Unlike the first two wheels, this ignores the type. It takes the text before
            // wheel1.text, which split treats as a regex, and subtracts wheel3.id.
            if(!TextUtils.isEmpty(value)) {
                position = Integer.parseInt(value.split(wheel1.text)[0]) - wheel3.id;
            }
            digitalWheel.setWheel3(position,wheel3);
        }
    }

    public void showCharWheel(List<String> datas, String value){
        wheelContainer.removeAllViews();
        wheelContainer.addView(charWheel);
        charWheel.setValue(datas,value);
    }

    public interface ConfirmListener {

        void onConfirm(String date, int type);
    }

}
