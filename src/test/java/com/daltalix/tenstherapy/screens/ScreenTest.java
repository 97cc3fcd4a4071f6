package com.daltalix.tenstherapy.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.daltalix.tenstherapy.AppTest;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** What the screen tests share besides AppTest: family members and calls made straight to the server, permissions, dialogs and the keyboard. */
abstract class ScreenTest extends AppTest {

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
}
