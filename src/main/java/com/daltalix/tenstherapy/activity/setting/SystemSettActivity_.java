/*
 * Subclass of SystemSettActivity that finds the settings rows and wires their click handlers once
 * a layout is set. onCreate installs this class's own notifier while the parent is created, so
 * this activity is registered as the view-change listener. It then sets the layout. Each
 * setContentView override fires notifyViewChanged, which calls onViewChanged to assign the six row
 * fields, bind each click to a parent method and finally call populateViews. intentBuilder starts
 * this subclass rather than the parent, so the wiring runs.
 */
package com.daltalix.tenstherapy.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daltalix.tenstherapy.R;

import android.os.Build;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SystemSettActivity_
        extends SystemSettActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds this activity as its only listener, registered in initInjector; every setContentView
     * override fires it so onViewChanged runs after each layout change.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * Callers must go through this builder (or name this class) so that the wiring subclass is
     * launched instead of the bare parent.
     */
    public static SystemSettActivity_.SystemSettIntentBuilder intentBuilder(Context context) {
        return new SystemSettActivity_.SystemSettIntentBuilder(context);
    }

    /**
     * Registers on whichever notifier is statically current, so it only reaches viewInjector when
     * called inside the replace/restore window in onCreate.
     */
    private void initInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Row fields are assigned before any listener is bound; an id absent from the layout
        // leaves its field null.
        systemRow = (RelativeLayout) finder.internalFindViewById(R.id.rlSett);
        updateRow = (RelativeLayout) finder.internalFindViewById(R.id.rlUpdate);
        logoutRow = (RelativeLayout) finder.internalFindViewById(R.id.rlLogOut);
        userHelpRow = (RelativeLayout) finder.internalFindViewById(R.id.rlHelp);
        documentsRow = (RelativeLayout) finder.internalFindViewById(R.id.rlMyInfo);
        languageRow = (RelativeLayout) finder.internalFindViewById(R.id.rlLanguage);
        {
            // Each block looks its id up again and binds only when the view exists, so a layout
            // lacking a row leaves that row inert instead of throwing.
            View view = finder.internalFindViewById(R.id.rlUpdate);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SystemSettActivity_.this.checkUpdate();
                    }
                });
            }
        }
        {
            View view = finder.internalFindViewById(R.id.rlLanguage);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SystemSettActivity_.this.openLanguage();
                    }
                });
            }
        }
        {
            View view = finder.internalFindViewById(R.id.rlSett);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SystemSettActivity_.this.openSystemSettings();
                    }
                });
            }
        }
        {
            View view = finder.internalFindViewById(R.id.rlLogOut);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SystemSettActivity_.this.showLogoutDialog();
                    }
                });
            }
        }
        {
            View view = finder.internalFindViewById(R.id.rlHelp);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SystemSettActivity_.this.openHelpPage();
                    }
                });
            }
        }
        {
            View view = finder.internalFindViewById(R.id.rlMyInfo);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SystemSettActivity_.this.openMyInfo();
                    }
                });
            }
        }
        // Runs last, after all six fields and listeners are set, so the parent's populateViews
        // sees the found rows.
        populateViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: swap in viewInjector, register, run the parent's onCreate, then restore
        // the previous notifier so later registrations elsewhere are not captured here.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
        // Called after the restore; the override below fires viewInjector, which drives
        // onViewChanged.
        setContentView(R.layout.tens_activity_system_set);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below ECLAIR does a first back press get routed to onBackPressed by hand; the event
        // still goes on to the parent in every case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the parent call so the new views exist when onViewChanged looks them up.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    /**
     * Keeps the caller's context and an explicit intent for this subclass; start launches it from
     * that context.
     */
    public static class SystemSettIntentBuilder
    {

        private Context context;
        private final Intent intent;

        public SystemSettIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, SystemSettActivity_.class);
        }

        public void start() {
            context.startActivity(intent);
        }


    }

    /**
     * Unchecked cast of findViewById: a wrong target type fails at the caller's cast, not here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
