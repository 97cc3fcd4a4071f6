/*
 * Builds the headers sent with network requests. The device description (model, OS release, app
 * name and version, screen size, user id) is turned into JSON once and cached in shared
 * preferences under "reqestHeader". The access headers carry the current time, a token hashed from
 * that time and a stored key, and the user id. buildRequestHeaders joins the two sets.
 */
package com.daltalix.tenstherapy.net;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.encrypt.MD5;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.AppUtils;
import com.daltalix.tenstherapy.util.SpUtils;

public class ClientInfo {

    /**
     * The annotations fix the JSON keys, so the Java field names can change without changing what
     * is sent.
     */
    @SerializedName("device_name")
    public String deviceName;
    @SerializedName("os_type")
    public String osType;
    @SerializedName("os_version")
    public String osVersion;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("screen_width")
    public String screenWidth;
    @SerializedName("screen_height")
    public String screenHeight;
    /**
     * Serialized as "userId", unlike the snake_case keys above.
     */
    @SerializedName("userId")
    public long userId;

    public ClientInfo() {
    }

    public ClientInfo(String deviceName, String osType, String osVersion, String appName, String appVersion, String screenWidth, String screenHeight, long userId) {
        this.deviceName = deviceName;
        this.osType = osType;
        this.osVersion = osVersion;
        this.appName = appName;
        this.appVersion = appVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.userId = userId;
    }

    /**
     * Builds and stores the JSON only when the cache is empty, then always reads it back from
     * preferences. Once stored it is not rebuilt, so a new app version or user id shows up only
     * after saveRequestHeader runs again.
     */
    public static String getRequestHeader() {
        Context context = AppState.getInstance().appContext;
        String header = SpUtils.getString(context, "reqestHeader", "");
        if (TextUtils.isEmpty(header)) {
            saveRequestHeader(context);
        }
        return SpUtils.getString(context, "reqestHeader", "");
    }

    public static void saveRequestHeader(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen width and height are raw pixel counts turned into strings, e.g. "1080" and
        // "2340".
        ClientInfo info = new ClientInfo(android.os.Build.MODEL,
                "Android",
                android.os.Build.VERSION.RELEASE,
                context.getString(R.string.app_name),

                AppUtils.getVersionName(context),
                dm.widthPixels + "",
                dm.heightPixels + "",
                AppState.getInstance().getUser().id);
        SpUtils.putString(context, "reqestHeader", (new Gson()).toJson(info));
    }

    public static ArrayMap<String, String> buildAccessHeaders() {
        ArrayMap<String, String> headers = new ArrayMap<>();
        Context context = AppState.getInstance().appContext;
        String key = SpUtils.getString(context, "angelDoctor_access_key", "");
        // The same time string goes into Access-Time and into the token, so the two headers always
        // agree.
        String time = System.currentTimeMillis() + "";
        headers.put("Access-Time", time);
        // The token is the helper's MD5 of the time string followed by the stored access key.
        headers.put("Access-Token", MD5.getMd5LowValue(time + key));
        headers.put("Access-ObjectId", "" + AppState.getInstance().getUser().id);
        headers.put("Access-UserCate", "10");
        return headers;
    }

    /**
     * Access headers first, then the cached device JSON under DEVICE_INFORMATION.
     */
    public static ArrayMap<String, String> buildRequestHeaders() {
        ArrayMap<String, String> headers = buildAccessHeaders();
        headers.put("DEVICE_INFORMATION", getRequestHeader());
        return headers;
    }

}
