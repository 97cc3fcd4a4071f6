/*
 * Walks the splash, login, register and password-reset screens the way a user would, against
 * ApiServer. Each test builds an activity, types and taps through AppTest helpers, and then checks
 * either the latest toast or the intent the screen started. Going from one screen to the next
 * means building the next activity from the intent the previous one started, through follow or
 * opened. Server-side state comes from login(), which registers Ann, and from server.lastCode for
 * verification codes. Replies come back asynchronously, so the tests poll with waitFor instead of
 * idling once.
 */
package com.daltalix.tenstherapy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.daltalix.tenstherapy.AppTest;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.StartActivity_;
import com.daltalix.tenstherapy.activity.loginreg.EmailVerifyActivity_;
import com.daltalix.tenstherapy.activity.loginreg.InputPwdActivity_;
import com.daltalix.tenstherapy.activity.loginreg.LoginActivity_;
import com.daltalix.tenstherapy.activity.loginreg.RegInfoActivity_;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

/** Splash, login, register and forgotten password, through the screens against the server stand-in. */
public class AccountScreensTest extends AppTest {

    /**
     * The first 1900 ms start nothing, and a further 100 ms opens login, so the splash delay is
     * more than 1900 ms and at most 2000 ms.
     */
    @Test
    public void splashWithoutUserOpensLoginAfterTwoSeconds() {
        Activity splash = Robolectric.setupActivity(StartActivity_.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        opened(splash, LoginActivity_.class);
    }

    /**
     * Runs the splash three times: with Ann stored it opens therapy; with a stored user carrying
     * only id 77 it falls back to login; offline, with that user still stored, it opens therapy
     * without the server's answer.
     */
    @Test
    public void splashLogsStoredUserInThroughServerOrLocallyOffline() {
        login();
        splashOpens(TherapyActivity_.class);
        UserInfo unknown = new UserInfo();
        unknown.id = 77;
        AppState.getInstance().login(unknown);
        splashOpens(LoginActivity_.class);
        // Making the default network inactive is what the splash sees as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        splashOpens(TherapyActivity_.class);
    }

    @Test
    public void loginRefusesAWrongPasswordThenOpensTherapy() {
        login();
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        // The email field starts filled with the mail Ann registered with.
        assertEquals(MAIL, text(login, R.id.etEmail));
        type(login, R.id.etPwd, "secret2");
        click(login, R.id.tvLogin);
        // The server answers asynchronously, so the test waits for the toast, whose text is
        // compared literally.
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        type(login, R.id.etPwd, "secret1");
        click(login, R.id.tvLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        opened(login, TherapyActivity_.class);
        // The login screen finishes once therapy opens, so going back does not return to it.
        assertTrue(login.isFinishing());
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
        submitPasswords(pwd, MAIL, "secret1", "secret1");
        waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        Activity info = follow(pwd, RegInfoActivity_.class);
        // Tapping imgFemale gives sex 2, which is checked in the string below.
        click(info, R.id.imgFemale);
        type(info, R.id.etNick, "Ann");
        type(info, R.id.etAge, "30");
        click(info, R.id.tvSubmit);
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        opened(info, TherapyActivity_.class);
        UserInfo user = AppState.getInstance().getMainUser();
        // The three fields are joined into one string so that a failing assertion shows all of
        // them.
        assertEquals(MAIL + " Ann 2", user.mailbox + " " + user.nickName + " " + user.sex);
        assertFalse(user.loginOut);
    }

    @Test
    public void passwordScreenRefusesBadInput() {
        // Each bad input is answered by a toast and starts nothing. "ann@" is a malformed email;
        // the passwords differ; 5 characters are refused as too short; 19 are refused as too long,
        // while the 7 of "secret1" pass elsewhere.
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
        login();
        // The controller is kept so that newIntent can later deliver the reset result to this same
        // login instance.
        ActivityController<LoginActivity_> loginController = Robolectric.buildActivity(LoginActivity_.class).setup();
        LoginActivity_ login = loginController.get();
        click(login, R.id.tvForget);
        Activity verify = follow(login, EmailVerifyActivity_.class);
        type(verify, R.id.etEmail, MAIL);
        click(verify, R.id.tvSendAg);
        // The test waits both for the server to hold a code and for the send button to be
        // disabled, which shows the countdown has started.
        waitFor(() -> server.lastCode(MAIL) != null && !verify.findViewById(R.id.tvSendAg).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after sending, the button reads 59s.
        assertEquals("59s", text(verify, R.id.tvSendAg));
        // Prefixing "x" keeps the code non-empty but wrong, so the server refuses it.
        type(verify, R.id.etCode, "x" + server.lastCode(MAIL));
        click(verify, R.id.tvSubmit);
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verify).peekNextStartedActivity());
        type(verify, R.id.etCode, server.lastCode(MAIL));
        click(verify, R.id.tvSubmit);
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Activity pwd = follow(verify, InputPwdActivity_.class);
        // The email field is locked because the address was already verified, which is why the
        // call below passes null for the mail.
        assertFalse(pwd.findViewById(R.id.etEmail).isEnabled());
        submitPasswords(pwd, null, "secret9", "secret9");
        waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        // Delivering the intent to the existing login screen fills its password field with the new
        // password.
        loginController.newIntent(opened(pwd, LoginActivity_.class));
        assertEquals("secret9", text(login, R.id.etPwd));
        click(login, R.id.tvLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        opened(login, TherapyActivity_.class);
    }

    @Test
    public void ageTypedOverItsSelectionReplacesItAndAPasteWithTwoDotsIsRefused() {
        // RegInfoActivity_ is given the regUser extra, here ann(), as the registration flow would
        // pass it.
        Activity info = Robolectric.buildActivity(RegInfoActivity_.class, new Intent(app, RegInfoActivity_.class).putExtra("regUser", ann())).setup().get();
        EditText age = info.findViewById(R.id.etAge);
        age.setText("30");
        age.selectAll();
        // Committing "4" over the selected "30" replaces it, and the field reads 4.
        age.onCreateInputConnection(new EditorInfo()).commitText("4", 1);
        assertEquals("4", age.getText().toString());
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "1.2.3"));
        // Pasting "1.2.3", which has two dots, is refused and leaves 4 in the field.
        age.onTextContextMenuItem(android.R.id.paste);
        assertEquals("4", age.getText().toString());
    }

    @Test
    public void screenWithEventsIsRegisteredAgainWhenShownAfterPause() {
        ActivityController<LoginActivity_> login = Robolectric.buildActivity(LoginActivity_.class).setup();
        // After pause and resume, the screen must be subscribed to EventBus again.
        login.pause().resume();
        assertTrue(EventBus.getDefault().isRegistered(login.get()));
    }

    private static void splashOpens(Class<?> next) {
        Activity splash = Robolectric.setupActivity(StartActivity_.class);
        // Each check idles 100 ms on top of waitFor's own 10 ms, so the splash's two-second timer
        // runs out within about 20 passes.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return shadowOf(splash).peekNextStartedActivity() != null; });
        opened(splash, next);
    }

    /**
     * A null mail leaves the email field untouched, as on the reset screen where it is disabled.
     */
    private static void submitPasswords(Activity pwd, String mail, String first, String second) {
        if (mail != null) type(pwd, R.id.etEmail, mail);
        type(pwd, R.id.etPwd, first);
        type(pwd, R.id.etPwdAg, second);
        click(pwd, R.id.tvSubmit);
    }

    private void assertToast(int text) {
        // The toast is posted on the main looper, so it must be idled first; the text is compared
        // with the resource string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }
}
