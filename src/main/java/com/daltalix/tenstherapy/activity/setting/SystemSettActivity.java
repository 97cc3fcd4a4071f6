/*
 * Main settings list, where each entry is a SettingTabView added into its own row layout. The help
 * and system rows are created but hidden. The update row shows the app's version name, and the
 * logout row uses the logout style. The action methods open the member profile in edit mode for
 * the main user, the help web page in the current language, the language picker and a logout
 * confirmation, or start a version check with the server.
 */
package com.daltalix.tenstherapy.activity.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.web.WebViewActivity_;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.AppUtils;
import com.daltalix.tenstherapy.view.dialog.MessageDialog;
import com.daltalix.tenstherapy.view.setting.SettingTabView;
import com.daltalix.tenstherapy.view.setting.SettingTabView_;

public class SystemSettActivity extends TopBaseActivity {

    RelativeLayout documentsRow, userHelpRow, systemRow, updateRow, languageRow, logoutRow;


    @Override
    public void initTitleBar() {
        showBackButton();
        setTitleRes(R.string.main_settings);
    }


    public boolean showTitleBar() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    void populateViews() {
        // 用户资料
        SettingTabView docView = SettingTabView_.build(activity);
        docView.setViews(R.mipmap.setup_pic01, R.string.setting_documents, null, true);
        documentsRow.addView(docView);
        // 使用帮助
        SettingTabView helpView = SettingTabView_.build(activity);
        helpView.setViews(R.mipmap.setup_pic02, R.string.setting_userhelp, null, true);
        userHelpRow.addView(helpView);
        // Filled but hidden, so the row keeps its content while not being shown.
        userHelpRow.setVisibility(View.GONE);
        // 系统设置
        SettingTabView sysSettView = SettingTabView_.build(activity);
        sysSettView.setViews(R.mipmap.setup_pic03, R.string.setting_sys_set, null, true);
        systemRow.addView(sysSettView);
        systemRow.setVisibility(View.GONE);
        // 语言
        SettingTabView sysLanguage = SettingTabView_.build(activity);
        sysLanguage.setViews(R.mipmap.setting_pic06, R.string.setting_language, null, true);
        languageRow.addView(sysLanguage);
        // 检查更新
        SettingTabView updateView = SettingTabView_.build(activity);
        // The version name from AppUtils is passed as the row's extra text.
        updateView.setViews(R.mipmap.setup_pic04, R.string.setting_update, AppUtils.getVersionName(activity), true);
        updateRow.addView(updateView);
        // 退出登录
        SettingTabView logoutView = SettingTabView_.build(activity);
        logoutView.setLogOut(R.string.setting_loginout);
        logoutRow.addView(logoutView);
    }

    void openMyInfo() {
        // Passes the main user's id, so MyInfoActivity_ reads a non-zero id and opens in edit mode
        // for that user; an id of 0 would open the add-member layout instead.
        long mainUserId = AppState.getInstance().getMainUser().id;
        MyInfoActivity_.createBuilder(activity).withEditUserId(mainUserId).start();
    }


    void openHelpPage() {
        String language = AppState.getInstance().getLanguage();
        // The current AppState language code is appended as the language query parameter of the
        // help page address.
        String url = getString(R.string.server_url) + "physiotherapyInstrument/page/usehelp?language=" + language;
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity_.intentBuilder(activity).withUrl(url).start();
        }
    }

    void openSystemSettings() {
        SystemSettActivity_.intentBuilder(activity).start();
    }


    // 检查更新
    void checkUpdate() {
        ServerApi.checkVersion(false);
    }

    // 语言选择
    void openLanguage() {
        LanguageActivity_.createBuilder(activity).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void showLogoutDialog() {
        new MessageDialog(activity).setTitle(null)
                .setContent(R.string.hint_logout)
                .setRightText(R.string.ok)
                .setOnRightClick(new MessageDialog.ClickCallback() {
                    @Override
                    public void onClick() {
                        // Logout runs only from the dialog's right (OK) button; dismissing the
                        // dialog leaves the session unchanged.
                        AppState.getInstance().logout(activity);
                    }
                })
                .show();
    }
}
