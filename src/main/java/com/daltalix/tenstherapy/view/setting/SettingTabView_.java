/*
 * Subclass that inflates tens_view_setting_tab into a settings row and binds its icon, title,
 * value and arrow views. The constructor registers the row with its own notifier. build then calls
 * onFinishInflate, which inflates once and triggers onViewChanged to look up the four children by
 * id. Rows must come from build before setViews or setLogOut runs, or those methods meet null
 * fields.
 */
package com.daltalix.tenstherapy.view.setting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingTabView_
        extends SettingTabView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingTabView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Built in code, so onFinishInflate is called here to inflate the layout and bind the views.
     */
    public static SettingTabView build(Context context) {
        SettingTabView_ instance_ = new SettingTabView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    private void init_() {
        // Registration goes to this row's notifier only, and the previous notifier is restored
        // right after, so other views keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onFinishInflate() {
        // Inflating only the first time keeps a repeated onFinishInflate from doubling the row's
        // children.
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.tens_view_setting_tab, this);
            // The notice calls onViewChanged, which assigns imgIcon, tvTitle, tvValue and tvArrow.
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass handler is called whether or not inflation just happened.
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.imgIcon = ((ImageView) hasViews.internalFindViewById(R.id.imgIcon));
        this.tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        this.tvValue = ((TextView) hasViews.internalFindViewById(R.id.tvValue));
        this.tvArrow = ((TextView) hasViews.internalFindViewById(R.id.tvArrow));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // A generic, unchecked lookup used by onViewChanged; if an id names a view of another
        // type, the assignment throws ClassCastException.
        return (T) findViewById(id);
    }
}
