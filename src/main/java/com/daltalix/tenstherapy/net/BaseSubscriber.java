/*
 * Base for Rx subscribers that turn a request's outcome into an EventBus event and an optional
 * callback. Each delivery first posts an EmptyHolder, then posts the result or an error event only
 * when an id is set, and then calls the callback if there is one.
 */
package com.daltalix.tenstherapy.net;

import android.text.TextUtils;

import com.android.volley.bean.Result;
import com.android.volley.tool.ListenerHelper;
import com.daltalix.tenstherapy.util.AppState;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {

    protected String method;
    protected ResultCallback callback;

    public BaseSubscriber() {
    }

    public BaseSubscriber(String method, ResultCallback callback) {
        this.method = method;
        this.callback = callback;
    }

    public <E> void deliverResult(String alterId, Result<E> result) {
        EventBusHelper.postEmptyEvent();
        if (!TextUtils.isEmpty(alterId)) {
            // Writes the id onto the result so EventBus listeners can tell which request it
            // answers.
            result.method = alterId;
            EventBusHelper.postEvent(result);
        }
        if (callback != null) {
            // Set again so the callback sees the id even when it is empty and no event was posted.
            result.method = alterId;
            callback.onResult(alterId, result);
        }
    }

    public void deliverError(String alterId, String info) {
        EventBusHelper.postEmptyEvent();
        if (!TextUtils.isEmpty(alterId)) {
            String message = "";
            // Empty info is replaced by the app's network error text for the event; the callback
            // still gets the raw info, which may be null.
            if (TextUtils.isEmpty(info)) {
                message = AppState.getInstance().getNetworkErrorText();
            } else {
                message = info;
            }
            // The event is tagged with the method field, while the callback receives alterId.
            EventBusHelper.postEvent(ListenerHelper.postError(method, message));
        }
        if (callback != null) {
            callback.onFailure(alterId, info);
        }
    }

}
