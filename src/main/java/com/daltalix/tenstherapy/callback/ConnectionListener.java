/*
 * Callback for an incoming text message and for a close event that carries no data.
 */
package com.daltalix.tenstherapy.callback;

public interface ConnectionListener {
    void onMessage(String message);

    void onClose();

}
