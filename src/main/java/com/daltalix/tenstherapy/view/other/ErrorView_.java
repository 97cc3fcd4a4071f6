/*
 * Builds an ErrorView in code. create constructs it and calls onFinishInflate itself, which
 * inflates the error layout into the view once and notifies the holder. The holder's registered
 * listener is this view, which then binds errorText.
 */
package com.daltalix.tenstherapy.view.other;

import android.view.View;
import android.content.Context;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ErrorView_
    extends ErrorView
    implements HasViews, OnViewChangedListener
{

    private boolean inflated = false;
    private final OnViewChangedNotifier holder = new OnViewChangedNotifier();

    public ErrorView_(Context context) {
        super(context);
        init();
    }

    public static ErrorView create(Context context) {
        ErrorView_ instance = new ErrorView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init() {
        // The static register call adds to whichever notifier is current. So the holder is swapped
        // in for that one call and the previous notifier is put back, which keeps this view
        // registered on its own holder only.
        OnViewChangedNotifier previousViewNotifier = OnViewChangedNotifier.replaceNotifier(this.holder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousViewNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        errorText = ((TextView) hasViews.internalFindViewById(R.id.tvError));
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.tens_view_error, this);
            holder.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
