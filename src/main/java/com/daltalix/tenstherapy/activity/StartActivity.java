/*
 * Launch screen that sends the app to the therapy screen or the login screen. The decision starts
 * in checkLogin, which the subclass calls once the layout is set. If a main user is stored and has
 * not logged out, it is logged in locally when there is no network, or checked with the server
 * when there is. A missing user, a logged-out user or a failed server login leads to the login
 * screen. Either screen opens after a two-second delay, and this screen then finishes so Back does
 * not return to it.
 */
package com.daltalix.tenstherapy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.daltalix.tenstherapy.activity.loginreg.LoginActivity_;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.base.BaseActivity;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.net.ClientInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.NetworkUtils;

public class StartActivity extends BaseActivity {
    private static final String[] TEST_IDS = {"1", "5", "2","4","3"};
    private static final String[] TEST_HEIGHTS = {"160", "180", "165","175","170"};
    private static final String[] TEST_NAMES = {"Nora","admin","Lena","Ruby", "Otto"};
    private static final String[] TEST_PASSWORDS = {"PASSWORD", "PASSWORD", "PASSWORD", "PASSWORD","PASSWORD"};
    private static final String[] TEST_EMAILS = {"Nora@mail.example", "admin@mail.example", "Lena@mail.example","Ruby@mail.example","Otto@mail.example"};
    public boolean hasTitleBar() {
        return false;
    }


    @Override
    public ViewGroup getRootContainer() {
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set in onCreate, which the subclass runs before it sets the
        // content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Runs before setContentView in the subclass, so it happens before checkLogin and any
        // ServerApi.login call.
        ClientInfo.saveRequestHeader(this);

    }

    /**
     * Runs once the layout is set.
     */
    void checkLogin() {
        // Reached from StartActivity_.onViewChanged, so the splash layout is already showing
        // during the two-second wait that follows.
        chooseNextScreen();
    }

    private void chooseNextScreen(){
        UserInfo user = AppState.getInstance().getMainUser();
        // Only a stored user who has not logged out can skip the login screen; a null user or
        // loginOut set to true goes to gotoLogin.
        if (user != null && user.loginOut == false) {
            // Offline, the stored user is logged in through AppState without any server check, and
            // the therapy screen opens.
            if(!NetworkUtils.isNetworkConnected(this)){//没网走本地
                AppState.getInstance().login(user);
                gotoTherapy();
            }else{
                // Online, the stored user id is sent to the server with empty strings for the
                // other two text arguments; a null result counts as a failed login.
                ServerApi.login(false, user.id, "", "", new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        if (result == null) {
                            gotoLogin();
                        } else {
                            gotoTherapy();
                        }
                    }
                });
            }
        }
        else {
            gotoLogin();
        }
    }

    // Opens the therapy screen after the two-second splash delay.
    private void gotoTherapy(){
        // The delayed task runs on the looper of the thread that calls this method; finish()
        // removes the splash from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(StartActivity.this, TherapyActivity_.class));
                finish();
            }
        }, 2000);
    }

    private void gotoLogin(){
        // Works the same way as gotoTherapy but opens the login screen after the same 2000 ms
        // delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(StartActivity.this, LoginActivity_.class));
                finish();
            }
        }, 2000);
    }
}
