/*
 * Holds app-wide state in one instance. init builds it from a context, reads the screen size once
 * and opens the greenDAO database, whose session other code gets through getDaoSession.
 * Preferences keep two user ids: main_user_id for the account that logged in, and switch_user_id
 * for the user now in use, which may be a member under that account. login, switchUser and logout
 * update those ids, save users through LocalDataStore and set the cached currentUser. getInstance
 * returns null until init has run.
 */
package com.daltalix.tenstherapy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.loginreg.LoginActivity_;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.greendao.DaoMaster;
import com.daltalix.tenstherapy.greendao.DaoSession;
import com.daltalix.tenstherapy.modle.UserInfo;

/**
 * 保存全局的信息
 */
public class AppState {

    private static AppState instance;

    private AppState(Context context) {
        this.appContext = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        initDatabase();
    }

    public static void init(Context context) {
        // Each call replaces the instance, so a second init opens a new database helper and drops
        // the cached user.
        instance = new AppState(context);
    }

    public static AppState getInstance() {
        return instance;
    }


    private boolean enabled = true;
    public Context appContext;
    /**
     * In-memory copy of the active language code. AppUtils.setLocale writes it, while the
     * persisted choice lives in AppSettings.
     */
    private String language = "en_US";
    private UserInfo currentUser;

    //初始化数据库
    private DaoMaster.DevOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private int screenWidth;
    private int screenHeight;

    private void initDatabase() {
        // Opens or creates the database named tensTherapy-db; getWritableDatabase runs on the
        // thread that calls init.
        dbOpenHelper = new DaoMaster.DevOpenHelper(appContext, "tensTherapy-db", null);
        database = dbOpenHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 退出登录，
     */
    public void logout(Activity act) {
        UserInfo user = getMainUser();
        user.loginOut = true;
        user.parentId = 0;
        LocalDataStore.getInstance().saveUser(user);
        // Resetting the switched id to 0 makes the next login fall back to the main user's own id,
        // since login treats any value of 0 or below as unset.
        SpUtils.putLong(appContext, "switch_user_id", 0L);
        AppUtils.setLocale(act.getApplicationContext());
        act.sendBroadcast(new Intent("JUMPER_ACTION_GATT_CLOSE_BLE"));
        // Starts the login screen and finishes the calling activity, so logout needs a live
        // activity.
        act.startActivity(new Intent(appContext, LoginActivity_.class));
        act.finish();
    }

    /**
     * 用户登录完成后，更新emial，和userId
     */
    public void login(UserInfo user) {
        user.loginOut = false;
        // A logged-in account is its own parent; logout sets parentId back to 0.
        user.parentId = user.id;
        LocalDataStore.getInstance().saveUser(user);
        SpUtils.putLong(appContext, "main_user_id", user.id);
        //保存登录记录
        SpUtils.putString(appContext, "login_emial", user.mailbox);

        // getLong returns -1 when the key was never written, and logout stores 0, so both cases
        // pick the main user. A positive id from an earlier switch is kept across logins.
        long userId = SpUtils.getLong(appContext, "switch_user_id");
        if (userId <= 0) {
            userId = user.id;
        }

        //保存切换用户的id
        SpUtils.putLong(appContext, "switch_user_id", userId);
        //初始化当前的user
        this.currentUser = LocalDataStore.getInstance().getUser(userId);
        // Falls back to the user just logged in when the stored id has no saved record.
        if (this.currentUser == null) {
            currentUser = user;
        }
    }

    /**
     * 设置app的语言
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 把user保存起来 并且设置为当前user
     */
    public void switchUser(UserInfo user) {
        // The id is persisted so the next login restores this user as the current one.
        SpUtils.putLong(appContext, "switch_user_id", user.id);
        LocalDataStore.getInstance().saveUser(user);
        this.currentUser = user;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }


    /**
     * 返回第一次登录的时候的user信息
     */
    public UserInfo getMainUser() {
        // If no login was ever stored, the id looked up is -1.
        long mainUserId = SpUtils.getLong(appContext, "main_user_id");
        return LocalDataStore.getInstance().getUser(mainUserId);
    }

    /**
     * 返回当前正在使用的user信息 可能是该用户下的成员
     */
    public UserInfo getUser() {
        // Never returns null. When no user is set, an empty UserInfo is created and cached, and
        // that same object is returned until login or switchUser replaces it.
        if (currentUser == null) {
            currentUser = new UserInfo();
        }
        return currentUser;
    }

    /**
     * 获取APP当前的语言
     */
    public String getLanguage() {
        return language;
    }

    public String getNetworkErrorText() {
        // Gives an empty string instead of throwing when appContext is null.
        return appContext == null ? "" : appContext.getResources().getString(R.string.network_error);
    }

    public String getLoadingText() {
        return appContext == null ? "" : appContext.getResources().getString(R.string.loading);
    }

}
