/*
 * Callback that reports whether a connection is now up (true) or down (false).
 */
package com.daltalix.tenstherapy.callback;

public interface StateListener {
    void onStateChanged(boolean connected);
}
