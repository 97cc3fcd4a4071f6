/*
 * Subclass that inflates tens_view_no_fetal_data into this layout and binds dateView to the tvDate
 * child. The constructor registers this view as a listener on its own OnViewChangedNotifier.
 * onFinishInflate inflates the layout, then has that notifier call onViewChanged, which finds the
 * child through internalFindViewById. dateView is therefore null until onFinishInflate has run.
 */
package com.daltalix.tenstherapy.view.other;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoFetalDataView_ extends com.daltalix.tenstherapy.view.other.NoFetalDataView implements HasViews,
        OnViewChangedListener {

    /**
     * Guards against a second onFinishInflate inflating the layout again and adding duplicate
     * children.
     */
    private boolean alreadyInflated = false;

    private final OnViewChangedNotifier annotationHelper_ = new OnViewChangedNotifier();

    public NoFetalDataView_(Context context_) {
        super(context_);
        initAnnotations();
    }

    private void initAnnotations() {
        // Swaps in this view's notifier so the static register call attaches the listener to it,
        // then restores the previous notifier.
        OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(annotationHelper_);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousContext);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dateView = (TextView) hasViews.internalFindViewById(R.id.tvDate);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.tens_view_no_fetal_data, this);
            // Must follow inflate, since onViewChanged looks up tvDate among the newly added
            // children.
            annotationHelper_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
