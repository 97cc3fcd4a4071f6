/*
 * Sets up app-wide services at process start and supplies request headers to the API client.
 * onCreate initializes logging and app state, initializes the API client with this app passed in,
 * and then applies the locale; onConfigurationChanged applies the locale again. onTerminate
 * finishes every activity registered through addActivity and then exits the process.
 */
package com.daltalix.tenstherapy;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.daltalix.tenstherapy.net.ApiClient;
import com.daltalix.tenstherapy.net.ClientInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.AppUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApp extends Application implements ApiClient.HeaderProvider {

    /**
     * Holds every activity passed to addActivity; nothing here removes them.
     */
    private List<Activity> activities = new ArrayList<>();

    @Override
    public Map<String, String> getHeaders() {
        return ClientInfo.buildRequestHeaders();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 更改语言
        AppUtils.setLocale(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.init(false, "TENS");
        AppState.init(this);
        ApiClient.setDebug(true);
        ApiClient.getInstance().init(this, this, getString(R.string.server_url));
        // 更改语言
        AppUtils.setLocale(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // 关闭所有activity
        for (Activity activity : activities) {
            activity.finish();
        }
        System.exit(0);
    }
}
