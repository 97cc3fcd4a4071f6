package com.daltalix.tenstherapy.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * timer manager
 */

public class TimerManager {

    private int seconds = 0;
    private TimerTask timerTask;
    private Timer timer;
    private static TimerManager instance;

    private TimerManager() {

    }

    public static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public interface OnTickListener {
        void onTick(int second);
    }


    /**
     * Any running timer is stopped first, so the count restarts at 1.
     */
    public synchronized void start(final OnTickListener listener) {
        if (timer != null) {
            stop();
        }
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread, so listeners must post UI
                // work. The count is shared with stop, so it is taken under the lock, and a tick
                // that stop has already cancelled does not count.
                int second;
                synchronized (TimerManager.this) {
                    if (timerTask != this) return;
                    second = ++seconds;
                }
                listener.onTick(second);
            }
        };

        // First tick after one second, then one per second; the value passed is the elapsed
        // seconds.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 停止计时
     */
    public synchronized void stop() {

        seconds = 0;

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void release() {
        stop();
        // The next getInstance() builds a fresh manager.
        instance = null;
    }

}
