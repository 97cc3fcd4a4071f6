/*
 * Stand-in for the unserved com.android.volley.tool.ListenerHelper: builds the error event that
 * BaseSubscriber posts on EventBus, a failed result (msg 0) carrying the call's name and message.
 */
package com.android.volley.tool;

import com.android.volley.bean.ResultList;

public final class ListenerHelper {

    private ListenerHelper() {
    }

    public static ResultList<Object> postError(String method, String message) {
        ResultList<Object> error = new ResultList<>();
        error.method = method;
        error.msg = 0;
        error.msgbox = message;
        return error;
    }
}
