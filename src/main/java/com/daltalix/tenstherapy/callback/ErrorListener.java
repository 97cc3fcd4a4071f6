/*
 * Callback that reports a failure as a text message.
 */
package com.daltalix.tenstherapy.callback;

public interface ErrorListener {

    void onFailure(String message);

}
