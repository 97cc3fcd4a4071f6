package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

public final class NoFetalDataView_ extends com.daltalix.tenstherapy.view.other.NoFetalDataView implements org.a.a.a.a,
        org.a.a.a.b {

    private boolean alreadyInflated = false;

    private final org.a.a.a.c annotationHelper_ = new org.a.a.a.c();

    public NoFetalDataView_(Context context_) {
        super(context_);
        initAnnotations();
    }

    private void initAnnotations() {
        org.a.a.a.c previousContext = org.a.a.a.c.a(annotationHelper_);
        org.a.a.a.c.a((org.a.a.a.b) this);
        org.a.a.a.c.a(previousContext);
    }

    @Override
    public void a(org.a.a.a.a hasViews) {
        dateView = (TextView) hasViews.findViewById(R.id.tvDate);
    }

    @Override
    public void onFinishInflate() {
        // Inflates and binds only once, even if onFinishInflate runs again. super still runs every
        // time.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.tens_view_no_fetal_data, this);
            annotationHelper_.a((org.a.a.a.a) this);
        }
        super.onFinishInflate();
    }

}
