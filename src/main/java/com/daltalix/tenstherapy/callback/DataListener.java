/*
 * Callback that hands a block of received raw bytes to the listener.
 */
package com.daltalix.tenstherapy.callback;

public interface DataListener {
    void onDataReceived(byte[] data);
}
