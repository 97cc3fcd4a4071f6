/*
 * Walks through the settings area reached from the therapy screen. The tests cover rows opening
 * their screens and logging out, the update check, and a chosen language reaching the screens
 * underneath and text fetched from the server. They also cover editing my info and the help pages
 * shown in a WebView. Where the screen beneath must be paused and later resumed around the one on
 * top, as on a device, tests build screens with ActivityController. Updates collects the
 * UpdateInfo that the app posts on EventBus, while chooseChinese and ticked drive and read the
 * language screen.
 */
package com.daltalix.tenstherapy.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.StartActivity_;
import com.daltalix.tenstherapy.activity.loginreg.LoginActivity_;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.activity.setting.LanguageActivity_;
import com.daltalix.tenstherapy.activity.setting.MyInfoActivity_;
import com.daltalix.tenstherapy.activity.setting.SystemSettActivity_;
import com.daltalix.tenstherapy.activity.web.WebViewActivity_;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.modle.UpdateInfo;
import com.daltalix.tenstherapy.util.AppSettings;
import com.daltalix.tenstherapy.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

/** Jobs 2, 3, 6 and 7: system settings, my info, language and the help pages. */
public class SettingsScreensTest extends ScreenTest {

    /**
     * EventBus finds the subscriber method by its name, onEvent; it keeps the latest UpdateInfo so
     * a test can tell a check has finished even when no dialog shows.
     */
    public static class Updates {
        UpdateInfo info;

        public void onEvent(UpdateInfo info) {
            this.info = info;
        }
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogOutToLogin() {
        // The my-info request checked below must carry this id.
        long id = login().id;
        TherapyActivity_ therapy = Robolectric.setupActivity(TherapyActivity_.class);
        click(therapy, R.id.btnRight);
        SystemSettActivity_ settings = follow(therapy, SystemSettActivity_.class);
        click(settings, R.id.rlMyInfo);
        assertEquals(id, opened(settings, MyInfoActivity_.class).getLongExtra("MyInfoActivity.editUserId", 0));
        click(settings, R.id.rlLanguage);
        opened(settings, LanguageActivity_.class);

        click(settings, R.id.rlLogOut);
        confirmDialog();
        opened(settings, LoginActivity_.class);
        assertTrue(settings.isFinishing());
        // After logout, a fresh splash screen leads to login; the wait is needed because the
        // splash starts its next screen later than setup.
        Activity splash = Robolectric.setupActivity(StartActivity_.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        opened(splash, LoginActivity_.class);
    }

    @Test
    public void checkForUpdatesTellsOfANewerVersionAloneAndOkOpensItsDownload() {
        login();
        SystemSettActivity_ settings = Robolectric.setupActivity(SystemSettActivity_.class);
        // tvValue shows the installed version, 1.0.
        assertEquals("1.0", text(settings.findViewById(R.id.rlUpdate), R.id.tvValue));
        // With androidNum at 1, the check finishes, as the arriving event shows, yet no dialog
        // appears.
        server.version().addProperty("androidNum", 1);
        Updates updates = new Updates();
        EventBus.getDefault().register(updates);
        click(settings, R.id.rlUpdate);
        waitFor(() -> updates.info != null);
        assertNull(ShadowDialog.getLatestDialog());

        // At 2 the server reports version 1.1, as the dialog title shows, and the dialog appears.
        server.version().addProperty("androidNum", 2);
        click(settings, R.id.rlUpdate);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("1.1 / Fixes device connection", text(dialog, R.id.tvTitle) + " / " + text(dialog, R.id.tvContent));
        confirmDialog();
        // Confirming the dialog opens the server's download page through ACTION_VIEW.
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.baseUrl() + "physiotherapyInstrument/page/download", download.getDataString());
    }

    @Test
    public void chineseChosenFromSettingsReachesTheScreensBelowTheLanguageScreen() {
        login();
        // Controllers let the test pause therapy before settings is set up, following the
        // lifecycle order a device uses when one screen opens over another.
        ActivityController<TherapyActivity_> therapy = Robolectric.buildActivity(TherapyActivity_.class).setup();
        click(therapy.get(), R.id.btnRight);
        ActivityController<SystemSettActivity_> settings = Robolectric.buildActivity(SystemSettActivity_.class, opened(therapy.get(), SystemSettActivity_.class));
        therapy.pause();
        settings.setup();
        click(settings.get(), R.id.rlLanguage);
        // Right after the choice, both settings and the therapy screen under it show Chinese text.
        ActivityController<LanguageActivity_> language = chooseChinese(settings);
        assertEquals("设置", text(settings.get(), R.id.txtTitle));
        assertEquals("开始", text(therapy.get(), R.id.tvStart));
        // Pausing the language screen and resuming settings repeats the return to settings.
        language.pause();
        settings.resume();
        click(settings.get(), R.id.rlUpdate);
        // The update notes now come back in Chinese, so the choice also reaches the update
        // request.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && "修复了设备连接问题".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent)));
    }

    @Test
    public void chineseChosenFromTheDevicePopupAfterHelpAndSettingsClosedRecreatesTherapyInIt() {
        login();
        ActivityController<TherapyActivity_> therapy = Robolectric.buildActivity(TherapyActivity_.class).setup();
        click(therapy.get(), R.id.btnRight2);
        // Help and settings are opened and fully destroyed first, and the later choice must still
        // recreate therapy in Chinese.
        Robolectric.buildActivity(WebViewActivity_.class, opened(therapy.get(), WebViewActivity_.class)).setup().pause().stop().destroy();
        click(therapy.get(), R.id.btnRight);
        Robolectric.buildActivity(SystemSettActivity_.class, opened(therapy.get(), SystemSettActivity_.class)).setup().pause().stop().destroy();
        // btnLeft1 opens the device popup, whose language entry asks for the language screen.
        click(therapy.get(), R.id.btnLeft1);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.language);
        chooseChinese(therapy);
        assertEquals("开始", text(therapy.get(), R.id.tvStart));
    }

    @Test
    public void myInfoSendsTheNickAndAgeTypedOnceTheKeyboardClosesAndThePickedCountry() throws Exception {
        long id = login().id;
        // The wait for all 12 countries makes sure the wheel below is built from the full list.
        ServerApi.loadCountries(true);
        waitFor(() -> LocalDataStore.getInstance().getCountries().size() == 12);
        SystemSettActivity_ settings = Robolectric.setupActivity(SystemSettActivity_.class);
        click(settings, R.id.rlMyInfo);
        MyInfoActivity_ info = follow(settings, MyInfoActivity_.class);
        // The keyboard takes 250 px while the nick and age are typed, and closing it with 0 is the
        // step after which the test name expects the values to be kept.
        keyboard(info, 250);
        type(info.findViewById(R.id.rlNick), R.id.editText, "Bob");
        type(info.findViewById(R.id.rlAge), R.id.editText, "31");
        keyboard(info, 0);
        click(info, R.id.rlCountry);
        View wheel = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) wheel.findViewById(R.id.mWheelView1)).setCurrentItem(11);
        click(wheel, R.id.tvConfirm);
        assertEquals("Brazil", text(info.findViewById(R.id.rlCountry), R.id.tvData));
        click(info, R.id.tvSubmit);
        waitFor(info::isFinishing);
        String saved = serverUser(id);
        // The whole JSON is the failure message; country, sex and age must appear together in this
        // order.
        assertTrue(saved, saved.contains("\"country\":12,\"sex\":2,\"age\":31") && saved.contains("\"nickName\":\"Bob\""));
    }

    @Test
    public void aChosenLanguageIsStoredRecreatesTheScreenInItAndGoesToTheServer() throws Exception {
        login();
        SystemSettActivity_ settings = Robolectric.setupActivity(SystemSettActivity_.class);
        click(settings, R.id.rlLanguage);
        ActivityController<LanguageActivity_> language = Robolectric.buildActivity(LanguageActivity_.class, opened(settings, LanguageActivity_.class)).setup();
        // English is ticked before any choice is made.
        assertTrue(ticked(language.get(), R.id.laEnglish));
        click(language.get(), R.id.laPortuguese);
        // The choice is stored at once, but the title changes only after the screen is recreated,
        // hence the wait.
        assertEquals("pt_rPT", AppSettings.getLanguage());
        waitFor(() -> "Idioma".equals(text(language.get(), R.id.txtTitle)));
        assertTrue(ticked(language.get(), R.id.laPortuguese) && !ticked(language.get(), R.id.laEnglish));
        SystemSettActivity_ again = Robolectric.setupActivity(SystemSettActivity_.class);
        // A newly started settings screen comes up in Portuguese as well.
        assertEquals("Definições", text(again, R.id.txtTitle));
        click(again, R.id.rlHelp);
        String help = opened(again, WebViewActivity_.class).getStringExtra("mUrl");
        // The help page is fetched straight from the server and must carry the chosen language.
        assertTrue(help, post(help.substring(server.baseUrl().length())).contains("lang=\"pt_rPT\""));
    }

    @Test
    public void helpPagesLoadFromTheServerShowTheirTitleAndBackWalksTheirHistory() throws Exception {
        login();
        TherapyActivity_ therapy = Robolectric.setupActivity(TherapyActivity_.class);
        click(therapy, R.id.btnRight2);
        WebViewActivity_ web = follow(therapy, WebViewActivity_.class);
        WebView page = web.findViewById(R.id.mWebView);
        String therapyHelp = server.baseUrl() + "physiotherapyInstrument/page/physiotherapyHelp?language=en_US";
        // The therapy screen's help loads the physiotherapyHelp page in English.
        assertEquals(therapyHelp, shadowOf(page).getLastLoadedUrl());
        assertTrue(post(therapyHelp.substring(server.baseUrl().length())).contains("<title>Help</title>"));
        // Robolectric's WebView shadow keeps no history of its own, so each page the test later
        // goes back over is pushed by hand.
        shadowOf(page).pushEntryToHistory(therapyHelp);
        SystemSettActivity_ settings = Robolectric.setupActivity(SystemSettActivity_.class);
        click(settings, R.id.rlHelp);
        String useHelp = opened(settings, WebViewActivity_.class).getStringExtra("mUrl");
        assertEquals(server.baseUrl() + "physiotherapyInstrument/page/usehelp?language=en_US", useHelp);
        assertTrue(post(useHelp.substring(server.baseUrl().length())).contains("<title>Help</title>"));
        // Running the page-load callbacks first lets the client then claim the link and load it in
        // the same view.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, useHelp));
        assertEquals(useHelp, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(useHelp);
        // The title bar follows the loaded page's title.
        waitFor(() -> page.getTitle().equals(text(web, R.id.txtTitle)));
        // btnLeft goes back in the page history and keeps the screen open; a system back press
        // after that finishes it.
        click(web, R.id.btnLeft);
        assertEquals(therapyHelp, page.getUrl());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /** Opens the language screen that the screen below asked for, pauses that one and picks 中文. */
    private static ActivityController<LanguageActivity_> chooseChinese(ActivityController<? extends Activity> below) {
        // The screen below is paused before the language screen is set up, as on a device.
        ActivityController<LanguageActivity_> language = Robolectric.buildActivity(LanguageActivity_.class, opened(below.get(), LanguageActivity_.class));
        below.pause();
        language.setup();
        click(language.get(), R.id.laChinese);
        // The language screen shows a Chinese title once it has been recreated.
        waitFor(() -> "语言".equals(text(language.get(), R.id.txtTitle)));
        return language;
    }

    /**
     * A language row counts as ticked when its imgSelect is visible.
     */
    private static boolean ticked(Activity a, int language) {
        return a.findViewById(language).findViewById(R.id.imgSelect).getVisibility() == View.VISIBLE;
    }
}
