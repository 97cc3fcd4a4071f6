/*
 * Form view for entering a nickname, birth date and height: birth and height are read and set as
 * text, and clicks on them and on the next button go to listeners the caller supplies. Its view
 * fields are assigned only by InputInfoView_ after inflation, so these methods need that binding
 * to have run first.
 */
package com.daltalix.tenstherapy.view.reginfo;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputInfoView extends LinearLayout {
    TextView tvBirth,tvHeight,tvNext;
    public EditText etNick;

    public InputInfoView(Context context) {
        super(context);
    }

    public String getBirth(){return tvBirth.getText().toString();}

    //获取身高字符串
    public String getHeightStr() {
        return tvHeight.getText().toString();
    }

    public void setBirth(String text){tvBirth.setText(text);}

    public void setBirthListener(final OnClickListener listener){
        tvBirth.setOnClickListener(listener);
    }

    public void setHeight(String height){
        tvHeight.setText(height);
    }

    public void setHeightListener(OnClickListener listener) {
        tvHeight.setOnClickListener(listener);
    }

    public void setNextListener(OnClickListener listener){
        tvNext.setOnClickListener(listener);
    }
}
