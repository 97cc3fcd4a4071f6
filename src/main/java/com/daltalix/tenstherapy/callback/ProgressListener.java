package com.daltalix.tenstherapy.callback;

/**
 * onProgress is told the extra minutes once the device's count reaches its last second.
 * onComplete carries no value.
 */
public interface ProgressListener {
    void onProgress(int extraMinutes);
    void onComplete();
}
