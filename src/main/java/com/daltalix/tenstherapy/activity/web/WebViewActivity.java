/*
 * Shows a web page in the app and tracks how many pages it loaded so that back either steps back
 * or closes the screen. checkNetworkAndLoad is the entry: with no network it toasts and finishes,
 * otherwise it configures the WebView and loads url. Every link the page opens is rerouted through
 * loadUrl, which bumps historyDepth; back (hardware or title bar) lowers it through
 * goBackOrFinish. The WebViewClient copies the page title to the screen and ProgressChromeClient
 * drives the progress bar.
 */
package com.daltalix.tenstherapy.activity.web;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.util.NetworkUtils;
import com.daltalix.tenstherapy.util.ToastUtils;
import com.socks.library.KLog;

public class WebViewActivity extends TopBaseActivity {


    WebView webView;
    ProgressBar progressBar;
    /**
     * Loads made through loadUrl minus back steps. Example: first load makes 1, a link click 2;
     * back drops to 1 and calls goBack, back again drops to 0 and finishes.
     */
    private int historyDepth;
    /**
     * url and shareEnabled are filled from intent extras by WebViewActivity_ before
     * checkNetworkAndLoad runs.
     */
    String url;
    boolean shareEnabled;

    private void goBackOrFinish() {
        historyDepth--;
        if (historyDepth == 0) {
            finish();
        } else {
            webView.goBack();
        }
    }

    /**
     * Posts to the UI thread because WebView calls must happen there; the depth is raised only
     * when the load actually runs.
     */
    public void loadUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KLog.c("loadUrl->" + url);
                webView.loadUrl(url);
                historyDepth++;
            }
        });
    }

    @Override
    public void initTitleBar() {
        // The share button is added only when the share extra was true.
        if (shareEnabled) {
            setRightImageButton(R.mipmap.notes_btn_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // The title bar back button uses the same path as the hardware back key, so both keep
        // historyDepth in step.
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    /**
     * Needs webView and progressBar already found; with no network the screen closes without
     * loading.
     */
    void checkNetworkAndLoad() {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(R.string.network_error);
            finish();
        } else {
            setupWebView();
            loadUrl(url);
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void setupWebView() {
        // This activity is exposed to page scripts under the name "java" only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "java");
        }
        // No zoom and no form saving; wide viewport plus overview mode fit the page to the screen
        // width.
        WebSettings ws = webView.getSettings();
        ws.setSaveFormData(false);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        // 自适应屏幕
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        // Never reads the cache, so every load fetches from the network.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // An empty or null title leaves the current screen title unchanged.
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                    KLog.a("web_title  " + title);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KLog.c("网页加载失败 description="+description+"  failingUrl="+failingUrl+"  errorCode"+errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urls) {
                // Returning true stops the WebView's own load; loading through loadUrl instead
                // keeps historyDepth counting every navigation.
                loadUrl(urls);
                return true;
            }
        });

        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected final class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; below that it is shown again if hidden and set to the new
            // value, so each new load makes it reappear.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }


}
