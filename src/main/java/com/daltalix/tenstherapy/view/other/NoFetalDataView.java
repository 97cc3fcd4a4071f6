/*
 * LinearLayout holding a date TextView that the subclass binds; setClickListener forwards a
 * listener to it once bound.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoFetalDataView extends LinearLayout {

    TextView dateView;

    public NoFetalDataView(Context context) {
        super(context);
    }

    public void setClickListener(OnClickListener clickListener) {
        dateView.setOnClickListener(clickListener);
    }

}
