/*
 * Callback that delivers a notification as a text message.
 */
package com.daltalix.tenstherapy.callback;

public interface NotifyListener {
    void onNotify(String message);
}
