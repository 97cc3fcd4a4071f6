/*
 * Calls ServerApi, UploadHelper and FileUploader directly, as no screen test does, against
 * ApiServer. result() turns each callback into a return value by pumping the main looper through
 * waitFor. The tests cover an uploaded head image reaching every family member at login, pending
 * therapy records uploading once Wi-Fi connects, a failed upload leaving its record pending, and
 * countries loading only once. The countries test counts EventBus events through onEvent.
 */
package com.daltalix.tenstherapy.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.daltalix.tenstherapy.AppTest;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.device.FileUploader;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.device.UploadHelper;
import com.daltalix.tenstherapy.holder.StringHolder;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.modle.UpImgInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.CountryUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import de.greenrobot.event.EventBus;

/** The data jobs no screen test reaches: family and head images coming back at login, Wi-Fi uploads, countries fetched once. */
public class ServerJobsTest extends AppTest {
    /**
     * A sentinel that tells "no callback yet" apart from a callback that delivered null, as the
     * failed-upload test expects.
     */
    private static final Object NONE = new Object();
    private final LocalDataStore store = LocalDataStore.getInstance();
    /**
     * Counts the StringHolder events delivered to onEvent once the test registers on EventBus.
     */
    private int loadingPosts;

    @Test
    public void familyAndHeadImagesComeBackAtLogin() throws Exception {
        File file = new File(app.getCacheDir(), "head.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10};
        // These bytes are written, uploaded and read back from the returned URL, which must give
        // exactly the same bytes.
        Files.write(file.toPath(), bytes);
        String json = (String) result(cb -> {
            UploadHelper helper = new UploadHelper(app, cb);
            helper.getParams().put("file", file);
            helper.startUpload(app.getString(R.string.server_url) + "physiotherapyInstrument/user/allHeadPortrait");
        });
        String url = new Gson().fromJson(json, UpImgInfo.class).data.get(0).url;
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        UserInfo ann = ann();
        ann.headPortrait = url;
        result(cb -> ServerApi.registerUser(ann, cb));
        long mainId = AppState.getInstance().getUser().id;
        // One member is added with the head URL already set. The second member starts without it
        // and gets it through updateUserInfo, so all three users should end up with the URL.
        result(cb -> ServerApi.addUser(member(url), cb));
        UserInfo kid = member(null);
        // For addUser, the callback delivers the new member's id as a Long.
        kid.id = (Long) result(cb -> ServerApi.addUser(kid, cb));
        kid.nickName = "Kiddo";
        kid.country = 3;
        kid.headPortrait = url;
        // An empty string in the callback means success for update, login and delete.
        assertEquals("", result(cb -> ServerApi.updateUserInfo(kid, cb)));
        // Logging in again reloads the family from the server into the local store.
        logInAgain();
        List<UserInfo> family = store.getUsersByParent(mainId);
        // The 3 counts Ann and both members: member() gives each member Ann's parentId, and a
        // query by Ann's id finds all three.
        assertEquals(3, family.size());
        for (UserInfo user : family) assertEquals(url, user.headPortrait);
        UserInfo stored = store.getUser(kid.id);
        assertEquals("Kiddo", stored.nickName);
        assertEquals(3, stored.country);
        assertEquals(mainId, stored.parentId);
        assertEquals("", result(cb -> ServerApi.deleteUser(kid.id, cb)));
        logInAgain();
        assertEquals(2, store.getUsersByParent(mainId).size());
    }

    @Test
    public void pendingRecordsUploadWhenWifiComesBack() {
        login();
        store.saveTherapyInfo(record(1));
        store.saveTherapyInfo(record(2));
        // With no Wi-Fi, this broadcast leaves both records unsent, as the 0 records on the server
        // show.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((List<?>) result(cb -> ServerApi.getPhysiotherapy(1, 10, cb))).size());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> store.getPendingTherapies().isEmpty());
        assertEquals(2, ((List<?>) result(cb -> ServerApi.getPhysiotherapy(1, 10, cb))).size());
    }

    @Test
    public void aFailedPendingUploadIsReportedAndTheRecordStaysPending() {
        login();
        store.saveTherapyInfo(record(1));
        // With the server stopped the upload fails: the callback receives null and the record
        // stays pending.
        server.stop();
        assertNull(result(cb -> FileUploader.uploadPendingDataWithRetry(app, false, cb)));
        assertEquals(1, store.getPendingTherapies().size());
    }

    @Test
    public void countriesFetchedOnce() {
        EventBus.getDefault().register(this);
        ServerApi.loadCountries(false);
        waitFor(() -> !store.getCountries().isEmpty());
        assertEquals("United States", CountryUtils.getCountryName(2));
        assertEquals(8, CountryUtils.getCountryId("Japan"));
        // The countries are already stored, so this second load posts no loading event and the
        // count stays at 1.
        ServerApi.loadCountries(false);
        assertEquals(1, loadingPosts);
    }

    public void onEvent(StringHolder loading) {
        loadingPosts++;
    }

    private static void logInAgain() {
        assertEquals("", result(cb -> ServerApi.login(true, 0, MAIL, "secret1", cb)));
    }

    private static UserInfo member(String head) {
        UserInfo kid = new UserInfo();
        // Each member takes the current user's parentId, which places it in that user's family.
        kid.parentId = AppState.getInstance().getUser().parentId;
        kid.nickName = "Kid";
        kid.sex = 1;
        kid.age = 6;
        kid.headPortrait = head;
        return kid;
    }

    private static TherapyInfo record(int i) {
        // Record i runs from i*1000 to 600 ms later, so record(2) spans 2000 to 2600, and passes i
        // as its last argument, so the records differ.
        return new TherapyInfo(i * 1000L, i * 1000L + 600, 0, AppState.getInstance().getUser().id, 60, 0, 0, 0, i);
    }

    private static Object result(Consumer<ResultListener> call) {
        // If waitFor gives up after 20 s, its assertion fails instead of returning NONE.
        AtomicReference<Object> got = new AtomicReference<>(NONE);
        call.accept(got::set);
        waitFor(() -> got.get() != NONE);
        return got.get();
    }
}
