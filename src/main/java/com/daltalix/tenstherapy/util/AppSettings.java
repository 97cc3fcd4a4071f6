/*
 * Reads and writes persisted settings through SpUtils, using the context held by AppState, so
 * AppState.init must have run first.
 */
package com.daltalix.tenstherapy.util;

public class AppSettings {

    public static String getBleMac(){
        // Returns null when no MAC has been saved, because the two-argument getString defaults to
        // null.
        return SpUtils.getString(AppState.getInstance().appContext,"temp_ble_device_mac");
    }

    /**
     * 设置显示语言
     */
    public static void setLanguage(String language) {
        SpUtils.putString(AppState.getInstance().appContext, "app_Language", language);
    }

    /**
     * 获取显示语言
     */
    public static String getLanguage() {
        return SpUtils.getString(AppState.getInstance().appContext, "app_Language", "en_US");
    }
}
