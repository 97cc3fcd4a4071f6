/*
 * Host stand-in: the MyApp that Robolectric runs (robolectric.properties names it). Robolectric calls
 * onTerminate after every test, which a device never does, and MyApp.onTerminate ends the process
 * with System.exit, which would end the whole test run. Here the call is only recorded; the rest of
 * MyApp runs as it is.
 */
package com.daltalix.tenstherapy;

public class HostMyApp extends MyApp {

    public static boolean terminated;

    @Override
    public void onTerminate() {
        terminated = true;
    }
}
