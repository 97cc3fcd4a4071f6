package com.daltalix.tenstherapy.callback;

/**
 * Progress arrives as an int percentage. onComplete carries no value.
 */
public interface ProgressListener {
    void onProgress(int percentage);
    void onComplete();
}
