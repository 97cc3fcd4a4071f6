/*
 * Subclass of WebViewActivity that reads the url and share flag from intent extras, finds the
 * WebView and progress bar after the layout is set, and then starts loading. onCreate registers
 * this activity on its own notifier and reads extras before the parent's onCreate, then sets the
 * layout. That fires onViewChanged, which assigns the views and calls checkNetworkAndLoad.
 * setIntent re-reads the extras; WebViewIntentBuilder builds the launch intent.
 */
package com.daltalix.tenstherapy.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.daltalix.tenstherapy.R;

import android.os.Build;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewActivity_
        extends WebViewActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Fired by every setContentView override so that onViewChanged runs after each layout change.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static WebViewActivity_.WebViewIntentBuilder intentBuilder(Context context) {
        return new WebViewActivity_.WebViewIntentBuilder(context);
    }

    /**
     * Extras are read here, before any layout is set, so url and shareEnabled hold their values
     * when checkNetworkAndLoad runs.
     */
    private void initActivity(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    /**
     * Null extras leave the defaults (url null, shareEnabled false); each key is copied only if
     * present.
     */
    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("mUrl")) {
                url = extras_.getString("mUrl");
            }
            if (extras_.containsKey("shareUrl")) {
                shareEnabled = extras_.getBoolean("shareUrl");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Views are assigned before loading starts, because checkNetworkAndLoad and the clients
        // use both of them.
        webView = (WebView) finder.internalFindViewById(R.id.mWebView);
        progressBar = (ProgressBar) finder.internalFindViewById(R.id.mProgressBar);
        checkNetworkAndLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same swap, register, create, restore sequence as the other activities, confined to the
        // parent's onCreate.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initActivity(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
        setContentView(R.layout.tens_activity_webview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below ECLAIR only, a first back press is sent to onBackPressed, which goes through the
        // history-depth logic.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Replacing the intent refreshes url and shareEnabled but does not reload the page.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    public static class WebViewIntentBuilder {

        private Context context;
        private final Intent intent;

        public WebViewIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, WebViewActivity_.class);
        }

        /**
         * Sets only the "mUrl" extra; the builder has no setter for "shareUrl".
         */
        public WebViewIntentBuilder withUrl(String url) {
            intent.putExtra("mUrl", url);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a mismatched type fails at the caller's cast.
        return (T) findViewById(id);
    }
}
