package com.daltalix.tenstherapy.therapy;

import com.daltalix.tenstherapy.MyApp;

import java.security.Permission;

/** MyApp as the tests host it: Robolectric ends each test with onTerminate, whose System.exit is caught here. */
public class TestApp extends MyApp {
    public boolean exited;

    @Override
    public void onTerminate() {
        SecurityManager host = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            super.onTerminate();
        } catch (SecurityException e) {
            exited = true;
        } finally {
            System.setSecurityManager(host);
        }
    }
}
