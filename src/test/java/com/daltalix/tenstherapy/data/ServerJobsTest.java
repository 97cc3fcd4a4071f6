package com.daltalix.tenstherapy.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.device.UploadHelper;
import com.daltalix.tenstherapy.holder.StringHolder;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.modle.UpImgInfo;
import com.daltalix.tenstherapy.modle.UpdateInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.CountryUtils;
import com.daltalix.tenstherapy.util.SpUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import de.greenrobot.event.EventBus;
import stubs.server.ApiServer;

/** The issue-4 data jobs through ServerApi, LocalDataStore and AppState against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private static final String MAIL = "ann@example.com";
    private static final Object NONE = new Object();
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocalDataStore store = LocalDataStore.getInstance();
    private ApiServer server;
    private int loadingPosts;
    private UpdateInfo version;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = new ApiServer().start(8089);
            } catch (BindException busy) {
                if (i == 600) throw busy;
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void autoLoginByIdOnlineOrLocallyOffline() {
        register(MAIL, null);
        AppState.init(app);
        long id = AppState.getInstance().getMainUser().id;
        assertEquals("", result(cb -> ServerApi.login(false, id, "", "", cb)));
        assertEquals(MAIL, AppState.getInstance().getUser().mailbox);
        assertNull(result(cb -> ServerApi.login(false, id + 100, "", "", cb)));
        AppState.init(app);
        server.stop();
        AppState.getInstance().login(AppState.getInstance().getMainUser());
        assertEquals(MAIL, AppState.getInstance().getUser().mailbox);
    }

    @Test
    public void loginWithEmailAndPassword() {
        register(MAIL, null);
        store.clearUsers();
        assertNull(login("wrong1"));
        awaitToast("Wrong email or password");
        assertNull(AppState.getInstance().getMainUser());
        assertEquals("", login("secret1"));
        assertEquals(MAIL, AppState.getInstance().getMainUser().mailbox);
        assertEquals(MAIL, SpUtils.getString3(app, "login_emial"));
    }

    @Test
    public void registerOncePerEmail() {
        assertEquals("", register(MAIL, null));
        UserInfo main = AppState.getInstance().getMainUser();
        assertEquals("Ann", main.nickName);
        assertEquals(2, main.sex);
        assertNull(register(MAIL, null));
        awaitToast("This email is already registered");
    }

    @Test
    public void forgotPasswordResetsIt() {
        register(MAIL, null);
        assertEquals("", result(cb -> ServerApi.sendVerificationCode(MAIL, 1, cb)));
        String code = server.lastCode(MAIL);
        ServerApi.checkVerificationCode(MAIL, "x" + code, 1, o -> fail());
        awaitToast("Wrong verification code");
        assertEquals("", result(cb -> ServerApi.checkVerificationCode(MAIL, code, 1, cb)));
        assertEquals("secret9", result(cb -> ServerApi.registerByPassword(MAIL, "secret9", "secret9", cb)));
        assertNull(login("secret1"));
        assertEquals("", login("secret9"));
    }

    @Test
    public void familyMembersComeBackAtLogin() {
        register(MAIL, null);
        long mainId = AppState.getInstance().getUser().id;
        UserInfo kid = member(null);
        kid.id = (Long) result(cb -> ServerApi.addUser(kid, cb));
        kid.nickName = "Kiddo";
        kid.country = 3;
        assertEquals("", result(cb -> ServerApi.updateUserInfo(kid, cb)));
        login("secret1");
        assertEquals(2, store.getUsersByParent(mainId).size());
        UserInfo stored = store.getUser(kid.id);
        assertEquals("Kiddo", stored.nickName);
        assertEquals(3, stored.country);
        assertEquals(mainId, stored.parentId);
        assertEquals("", result(cb -> ServerApi.deleteUser(kid.id, cb)));
        login("secret1");
        assertEquals(1, store.getUsersByParent(mainId).size());
    }

    @Test
    public void therapyRecordsUploadPageAndStayLocal() {
        register(MAIL, null);
        for (int i = 1; i <= 3; i++) {
            TherapyInfo therapy = record(i);
            store.saveTherapyInfo(therapy);
            ServerApi.saveTherapy(false, therapy, null);
        }
        await(() -> store.getPendingTherapies().isEmpty());
        AppState.getInstance().getDaoSession().getTherapyInfoDao().deleteAll();
        List<TherapyInfo> first = (List<TherapyInfo>) result(cb -> ServerApi.getPhysiotherapy(1, 2, cb));
        List<TherapyInfo> second = (List<TherapyInfo>) result(cb -> ServerApi.getPhysiotherapy(2, 2, cb));
        assertEquals(1, second.size());
        store.saveTherapies(first);
        store.saveTherapies(second);
        List<TherapyInfo> history = store.getTherapyHistory();
        assertEquals(3, history.size());
        assertEquals(3000L, history.get(0).startTime);
        assertEquals(3, history.get(0).massageLength);
        assertTrue(store.getPendingTherapies().isEmpty());
    }

    @Test
    public void pendingRecordsUploadWhenWifiComesBack() {
        register(MAIL, null);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.clearAllNetworks();
        store.saveTherapyInfo(record(1));
        store.saveTherapyInfo(record(2));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, store.getPendingTherapies().size());
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> store.getPendingTherapies().isEmpty());
        assertEquals(2, ((List<?>) result(cb -> ServerApi.getPhysiotherapy(1, 10, cb))).size());
    }

    @Test
    public void countriesFetchedOnceAndVersionChecked() {
        EventBus.getDefault().register(this);
        ServerApi.loadCountries(false);
        await(() -> !store.getCountries().isEmpty());
        assertEquals("United States", CountryUtils.getCountryName(2));
        assertEquals(8, CountryUtils.getCountryId("Japan"));
        ServerApi.loadCountries(false);
        assertEquals(1, loadingPosts);
        ServerApi.checkVersion(false);
        await(() -> version != null);
        assertEquals("1.0", version.androidName);
    }

    public void onEvent(StringHolder loading) {
        loadingPosts++;
    }

    public void onEvent(UpdateInfo info) {
        version = info;
    }

    @Test
    public void uploadedHeadImageIsSentAsHeadPortrait() throws Exception {
        File file = new File(app.getCacheDir(), "head.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10};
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
        register(MAIL, url);
        long mainId = AppState.getInstance().getUser().id;
        result(cb -> ServerApi.addUser(member(url), cb));
        UserInfo kid = member(null);
        kid.id = (Long) result(cb -> ServerApi.addUser(kid, cb));
        kid.headPortrait = url;
        result(cb -> ServerApi.updateUserInfo(kid, cb));
        login("secret1");
        List<UserInfo> family = store.getUsersByParent(mainId);
        assertEquals(3, family.size());
        for (UserInfo user : family) assertEquals(url, user.headPortrait);
    }

    private static Object register(String mail, String head) {
        UserInfo user = new UserInfo();
        user.mailbox = mail;
        user.passWord = "secret1";
        user.nickName = "Ann";
        user.sex = 2;
        user.age = 30;
        user.headPortrait = head;
        return result(cb -> ServerApi.registerUser(user, cb));
    }

    private static Object login(String password) {
        return result(cb -> ServerApi.login(true, 0, MAIL, password, cb));
    }

    private static UserInfo member(String head) {
        UserInfo kid = new UserInfo();
        kid.parentId = AppState.getInstance().getUser().parentId;
        kid.nickName = "Kid";
        kid.sex = 1;
        kid.age = 6;
        kid.headPortrait = head;
        return kid;
    }

    private static TherapyInfo record(int i) {
        return new TherapyInfo(i * 1000L, i * 1000L + 600, 0, AppState.getInstance().getUser().id, 60, 0, 0, 0, i);
    }

    private static Object result(Consumer<ResultListener> call) {
        AtomicReference<Object> got = new AtomicReference<>(NONE);
        call.accept(got::set);
        await(() -> got.get() != NONE);
        return got.get();
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
