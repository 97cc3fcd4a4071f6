package com.daltalix.tenstherapy.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.net.ApiClient;
import com.daltalix.tenstherapy.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/** What the screen tests share: the server stand-in, a logged-in account, and a user's taps, typing and keyboard. */
@RunWith(RobolectricTestRunner.class)
abstract class ScreenTest {
    final Application app = RuntimeEnvironment.getApplication();
    ApiServer server;

    @Before
    public void startServer() throws IOException {
        // EventBus and ApiClient outlive each test's app: earlier screens would stay subscribed, and services
        // built for another test's server would stay cached.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ApiClient.getInstance().serviceCache.clear();
        server = new ApiServer().start(8089);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers Ann on the server, which logs her in as the main user. */
    UserInfo login() {
        UserInfo user = new UserInfo();
        user.mailbox = "ann@example.com";
        user.passWord = "secret1";
        user.nickName = "Ann";
        user.sex = 2;
        user.age = 30;
        ServerApi.registerUser(user, r -> { });
        waitFor(() -> AppState.getInstance().getMainUser() != null);
        return AppState.getInstance().getMainUser();
    }

    /** Tom, five, joins Ann's family on the server; logging in again brings him into the local store. */
    long withMemberTom(long ann) throws Exception {
        post("physiotherapyInstrument/user/addUser?parentId=" + ann + "&nickName=Tom&sex=1&age=5");
        ServerApi.login(false, ann, "", "", r -> { });
        waitFor(() -> LocalDataStore.getInstance().getUsersByParent(ann).stream().anyMatch(u -> u.nickName.equals("Tom")));
        return LocalDataStore.getInstance().getUsersByParent(ann).stream().filter(u -> u.nickName.equals("Tom")).findFirst().get().id;
    }

    /** A call straight to the server stand-in; answers its JSON. */
    String post(String call) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + call).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** What the server holds for this user. */
    String serverUser(long id) throws IOException {
        return post("physiotherapyInstrument/user/loginUserInfo?userid=" + id);
    }

    /** The intent the screen started last, checked to open `expected`. */
    static Intent opened(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, opened(from, expected)).setup().get();
    }

    static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static void type(View row, String text) {
        ((TextView) row.findViewById(R.id.editText)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The user grants what the screen asked for last. */
    static void grant(Activity a) {
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(a.getApplication()).grantPermissions(asked);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
    }

    /** Taps the right button of the MessageDialog on screen. */
    static void confirmDialog() {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvRight);
    }

    /** The host's soft keyboard taking `height` pixels off the window's visible frame (0 closes it). */
    static void keyboard(Activity a, int height) {
        View decor = a.getWindow().getDecorView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(decor.getHeight() - height);
        display.setRealHeight(decor.getHeight() - height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }
}
