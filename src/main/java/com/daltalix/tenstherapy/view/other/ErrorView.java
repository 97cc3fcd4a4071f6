package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Error message layout. errorText is bound by a subclass after inflation, so setError needs that
 * binding first.
 */
public class ErrorView extends LinearLayout {

    TextView errorText;


    public ErrorView(Context context) {
        super(context);
    }

    public void setError(int resId){
        errorText.setText(resId);
    }


}
