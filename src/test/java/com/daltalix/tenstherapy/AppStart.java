/*
 * Starts the app from its launch intent and follows every activity it starts, screen by screen.
 * Robolectric records each started intent, and getNextStartedActivity hands them back one per
 * call, so the loop treats them as a queue until none are left. One controller per activity class
 * is kept in a map: a singleTask activity that is still alive gets the new intent, and any other
 * activity is built fresh. The screen shown before is paused and stopped, and it is destroyed if
 * it is finishing. Each screen gets three seconds of main-looper time and is then drawn to a PNG.
 * The server is started first and stopped in finally.
 */
package com.daltalix.tenstherapy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.server.ApiServer;

/**
 * Starts the app as Android would, Robolectric being the host: the server stand-in on the port of the
 * server setting, MyApp (as HostMyApp, see robolectric.properties), the LAUNCHER activity from the manifest,
 * then each activity the app starts. Prints the screen shown and writes a PNG of each to target/screens/.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from R.string.server_url, so the app's requests reach this server; for
        // example, a URL with :8080 gives 8080.
        ApiServer server = new ApiServer().start(URI.create(app.getString(R.string.server_url)).getPort());
        // The map is keyed by the fully qualified class name, so a later intent for the same class
        // either reuses this entry or replaces it.
        Map<String, ActivityController<? extends Activity>> created = new HashMap<>();
        ActivityController<? extends Activity> shown = null;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // Each call to getNextStartedActivity consumes one recorded intent, and the loop ends
            // when it returns null.
            for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
                // An implicit intent, or one aimed at another package, is only logged and no
                // activity is built for it.
                if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    System.out.println("Host asked: " + intent.getAction());
                    continue;
                }
                String name = intent.getComponent().getClassName();
                ActivityController<? extends Activity> next = created.get(name);
                // An instance is reused only if it is not finishing and the manifest declares it
                // singleTask, as Android would then deliver onNewIntent; otherwise a new instance
                // replaces the map entry.
                if (next != null && !next.get().isFinishing() && app.getPackageManager()
                        .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    next.newIntent(intent);
                } else {
                    next = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
                    created.put(name, next);
                }
                // The check shown != next keeps a reused singleTask activity from being paused
                // right after it receives its new intent.
                if (shown != null && shown != next) {
                    shown.pause().stop();
                    // An activity that is not finishing stays stopped, as it would on a back
                    // stack.
                    if (shown.get().isFinishing()) shown.destroy();
                }
                shown = next;
                // Advancing the clock lets delayed posts run, such as a splash timer, and any
                // activity they start is picked up on the next pass of the loop.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                System.out.println("Showing " + intent.getComponent().getShortClassName());
                writePng(shown.get());
            }
        } finally {
            server.stop();
        }
    }

    private static void writePng(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view's size comes from the w360dp-h640dp qualifiers; createBitmap throws if
        // the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw render real pixels instead of an empty bitmap.
        root.draw(new Canvas(bitmap));
        // The file is named by simple class name, so a second visit to the same screen overwrites
        // its PNG.
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getPath());
    }
}
