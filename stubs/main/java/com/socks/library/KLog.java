/*
 * Stand-in for the KLog logging library (com.socks.library), which no registry serves: only the
 * members the app calls, writing to android.util.Log under the tag given to init.
 */
package com.socks.library;

import android.util.Log;

public final class KLog {

    private static boolean show;
    private static String tag = "KLog";

    private KLog() {
    }

    public static void init(boolean isShowLog, String defaultTag) {
        show = isShowLog;
        tag = defaultTag;
    }

    public static void a(String msg) {
        a(tag, msg);
    }

    public static void a(String logTag, String msg) {
        if (show) {
            Log.v(logTag, String.valueOf(msg));
        }
    }

    public static void b(String msg) {
        b(tag, msg);
    }

    public static void b(String logTag, String msg) {
        if (show) {
            Log.d(logTag, String.valueOf(msg));
        }
    }

    public static void c(String msg) {
        c(tag, msg);
    }

    public static void c(String logTag, String msg) {
        if (show) {
            Log.e(logTag, String.valueOf(msg));
        }
    }
}
