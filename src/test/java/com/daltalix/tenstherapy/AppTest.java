package com.daltalix.tenstherapy;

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

import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubs.server.ApiServer;

/** What the app tests share: the server stand-in where the app's server setting points, a registered user, and a user's taps and typing. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String MAIL = "ann@example.com";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        // EventBus outlives each test's app: earlier screens would stay subscribed.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        server = new ApiServer().start(URI.create(app.getString(R.string.server_url)).getPort());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static UserInfo ann() {
        UserInfo user = new UserInfo();
        user.mailbox = MAIL;
        user.passWord = "secret1";
        user.nickName = "Ann";
        user.sex = 2;
        user.age = 30;
        return user;
    }

    /** Registers Ann on the server, which logs her in as the main user. */
    protected static UserInfo login() {
        ServerApi.registerUser(ann(), r -> { });
        waitFor(() -> AppState.getInstance().getMainUser() != null);
        return AppState.getInstance().getMainUser();
    }

    /** The intent the screen started last, checked to open `expected`. */
    protected static Intent opened(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, opened(from, expected)).setup().get();
    }

    protected static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    protected static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Runs the app until done holds, for up to 20 s; the therapy screen's status poll ticks in real time, so both clocks move. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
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
