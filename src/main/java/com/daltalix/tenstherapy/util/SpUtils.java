/*
 * Wraps one private SharedPreferences file named config, which every getter and setter opens by
 * name, so all settings share one key space. The put methods use commit, which writes
 * synchronously and returns whether the write succeeded.
 */
package com.daltalix.tenstherapy.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp tool
 */

public class SpUtils {

    public static String getString(Context context, String key) {
        // Returns null when the key is missing.
        return getString(context, key, null);
    }

    /**
     * 保存Long类型data
     */
    public static boolean putLong(Context context, String name, long data) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(name, data);
        return editor.commit();
    }

    public static boolean putString(Context context, String name, String data) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, data);
        return editor.commit();
    }


    /**
     * 获取记录的Long类型data
     */
    public static long getLong(Context context, String name) {
        // A missing key gives -1. AppState.login treats that, like 0, as no switched user.
        return getLong(context, name, -1L);
    }

    public static long getLong(Context context, String name, long defaultData) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getLong(name, defaultData);
    }

    /**
     * 获取记录的String类型data
     */
    public static String getString(Context context, String name, String defaultData) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getString(name, defaultData);
    }

}
