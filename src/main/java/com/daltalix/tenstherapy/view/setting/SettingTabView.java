package com.daltalix.tenstherapy.view.setting;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the settings list: icon, title, an optional value and arrow. Bound by SettingTabView_.
 */
public class SettingTabView extends LinearLayout {

    ImageView imgIcon;
    TextView tvTitle;
    TextView tvValue;
    TextView tvArrow;

    public SettingTabView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViews(int icon, int title, String value, boolean arrow) {
        imgIcon.setImageResource(icon);
        tvTitle.setText(title);
        tvValue.setText(value);
        tvArrow.setVisibility(arrow ? VISIBLE : GONE);
    }

    /** The log-out row: its title alone, centred. */
    public void setLogOut(int title) {
        imgIcon.setVisibility(GONE);
        tvArrow.setVisibility(GONE);
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);
    }
}
