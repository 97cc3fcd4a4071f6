/*
 * A row with a title and two radio buttons. setViews labels the buttons from gender_state and
 * checks one from the sex code, and getData turns the checked state back into a code.
 */
package com.daltalix.tenstherapy.view.setting;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

/**
 * A title and a male/female choice named from gender_state. Sex is 1 (male), 2 (female) or 0 when
 * none is chosen.
 */
public class MyInfoGenderView extends LinearLayout {

    /**
     * Null until MyInfoGenderView_ binds them after inflation, so setViews, setEnable and getData
     * work only on a row made through build.
     */
    TextView tvTitle;
    RadioButton rbMale;
    RadioButton rbFemale;

    public MyInfoGenderView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViews(int title, int sex) {
        tvTitle.setText(title);
        // gender_state needs at least two entries: the first labels male and the second female.
        String[] names = getResources().getStringArray(R.array.gender_state);
        rbMale.setText(names[0]);
        rbFemale.setText(names[1]);
        // Any code other than 1 or 2 leaves both buttons unchecked.
        rbMale.setChecked(sex == 1);
        rbFemale.setChecked(sex == 2);
    }

    public void setEnable(boolean enable) {
        rbMale.setEnabled(enable);
        rbFemale.setEnabled(enable);
    }

    public int getData() {
        // If both are checked, male wins.
        return rbMale.isChecked() ? 1 : rbFemale.isChecked() ? 2 : 0;
    }
}
