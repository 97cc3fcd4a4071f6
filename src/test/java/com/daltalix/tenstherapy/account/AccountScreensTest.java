package com.daltalix.tenstherapy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.daltalix.tenstherapy.MyApp;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.StartActivity_;
import com.daltalix.tenstherapy.activity.loginreg.EmailVerifyActivity_;
import com.daltalix.tenstherapy.activity.loginreg.InputPwdActivity_;
import com.daltalix.tenstherapy.activity.loginreg.LoginActivity_;
import com.daltalix.tenstherapy.activity.loginreg.RegInfoActivity_;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.net.ApiClient;
import com.daltalix.tenstherapy.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubs.server.ApiServer;

/** Splash, login, register and forgotten password, through the screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String MAIL = "ann@example.com";
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start(0);
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        ApiClient.getInstance().init(app, app, server.baseUrl());
        ApiClient.getInstance().serviceCache.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void splashWithoutUserOpensLoginAfterTwoSeconds() {
        Activity splash = Robolectric.setupActivity(StartActivity_.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertOpened(splash, LoginActivity_.class);
    }

    @Test
    public void splashLogsStoredUserInThroughServer() {
        register();
        Activity splash = Robolectric.setupActivity(StartActivity_.class);
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return shadowOf(splash).peekNextStartedActivity() != null; });
        assertOpened(splash, TherapyActivity_.class);
    }

    @Test
    public void splashOfflineLogsStoredUserInLocally() {
        UserInfo user = new UserInfo();
        user.id = 77;
        AppState.getInstance().login(user);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        Activity splash = Robolectric.setupActivity(StartActivity_.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertOpened(splash, TherapyActivity_.class);
    }

    @Test
    public void loginOpensTherapy() {
        register();
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        type(login, R.id.etEmail, MAIL);
        type(login, R.id.etPwd, "secret1");
        click(login, R.id.tvLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertOpened(login, TherapyActivity_.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        register();
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        type(login, R.id.etEmail, MAIL);
        type(login, R.id.etPwd, "secret2");
        click(login, R.id.tvLogin);
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void emptyLoginFieldsShowHints() {
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        click(login, R.id.tvLogin);
        assertToast(R.string.emailverify_hint_email_null);
        type(login, R.id.etEmail, MAIL);
        click(login, R.id.tvLogin);
        assertToast(R.string.pwd_input_hint_1);
    }

    @Test
    public void registerLogsInAndOpensTherapy() {
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        click(login, R.id.tvReg);
        Activity pwd = follow(login, InputPwdActivity_.class);
        type(pwd, R.id.etEmail, MAIL);
        type(pwd, R.id.etPwd, "secret1");
        type(pwd, R.id.etPwdAg, "secret1");
        click(pwd, R.id.tvSubmit);
        waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        Activity info = follow(pwd, RegInfoActivity_.class);
        click(info, R.id.imgFemale);
        type(info, R.id.etNick, "Ann");
        type(info, R.id.etAge, "30");
        click(info, R.id.tvSubmit);
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertOpened(info, TherapyActivity_.class);
        UserInfo user = AppState.getInstance().getMainUser();
        assertEquals(MAIL, user.mailbox);
        assertEquals(2, user.sex);
        assertFalse(user.loginOut);
    }

    @Test
    public void passwordScreenRefusesBadInput() {
        Activity pwd = Robolectric.setupActivity(InputPwdActivity_.class);
        submitPasswords(pwd, "ann@", "secret1", "secret1");
        assertToast(R.string.emailverify_hint_email_barbarism);
        submitPasswords(pwd, MAIL, "secret1", "secret2");
        assertToast(R.string.input_hint_pwd_diff);
        submitPasswords(pwd, MAIL, "12345", "12345");
        assertToast(R.string.pwd_input_hint_pwd_1);
        submitPasswords(pwd, MAIL, "1234567890123456789", "1234567890123456789");
        assertToast(R.string.pwd_input_hint_pwd_2);
        assertNull(shadowOf(pwd).peekNextStartedActivity());
    }

    @Test
    public void forgotPasswordResetsItAndFillsLogin() {
        register();
        ActivityController<LoginActivity_> loginController = Robolectric.buildActivity(LoginActivity_.class).setup();
        LoginActivity_ login = loginController.get();
        click(login, R.id.tvForget);
        Activity verify = follow(login, EmailVerifyActivity_.class);
        type(verify, R.id.etEmail, MAIL);
        click(verify, R.id.tvSendAg);
        waitFor(() -> server.lastCode(MAIL) != null && !verify.findViewById(R.id.tvSendAg).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", text(verify, R.id.tvSendAg));
        type(verify, R.id.etCode, "x" + server.lastCode(MAIL));
        click(verify, R.id.tvSubmit);
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verify).peekNextStartedActivity());
        type(verify, R.id.etCode, server.lastCode(MAIL));
        click(verify, R.id.tvSubmit);
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Activity pwd = follow(verify, InputPwdActivity_.class);
        assertFalse(pwd.findViewById(R.id.etEmail).isEnabled());
        submitPasswords(pwd, null, "secret9", "secret9");
        waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        Intent back = shadowOf(pwd).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), back.getComponent().getClassName());
        loginController.newIntent(back);
        assertEquals("secret9", text(login, R.id.etPwd));
        click(login, R.id.tvLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertOpened(login, TherapyActivity_.class);
    }

    @Test
    public void screenWithEventsIsRegisteredAgainWhenShownAfterPause() {
        ActivityController<LoginActivity_> login = Robolectric.buildActivity(LoginActivity_.class).setup();
        login.pause().resume();
        assertTrue(EventBus.getDefault().isRegistered(login.get()));
    }

    private void register() {
        UserInfo user = new UserInfo();
        user.mailbox = MAIL;
        user.passWord = "secret1";
        user.nickName = "Ann";
        user.sex = 2;
        boolean[] done = {false};
        ServerApi.registerUser(user, result -> done[0] = result != null);
        waitFor(() -> done[0]);
    }

    private static void submitPasswords(Activity pwd, String mail, String first, String second) {
        if (mail != null) type(pwd, R.id.etEmail, mail);
        type(pwd, R.id.etPwd, first);
        type(pwd, R.id.etPwdAg, second);
        click(pwd, R.id.tvSubmit);
    }

    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void assertOpened(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertToast(int text) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
