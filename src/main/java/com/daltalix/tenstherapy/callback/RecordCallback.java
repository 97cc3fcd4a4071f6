package com.daltalix.tenstherapy.callback;

/**
 * Told the address of a device whose session has ended.
 */
public interface RecordCallback {
    void onFailure(String address);
}
