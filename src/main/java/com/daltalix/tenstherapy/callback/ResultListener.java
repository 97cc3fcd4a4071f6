/*
 * Callback that delivers one untyped result, which the receiver must cast.
 */
package com.daltalix.tenstherapy.callback;

public interface ResultListener {
    void onResult(Object o);
}
