package com.daltalix.tenstherapy.therapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalix.tenstherapy.HostMyApp;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.modle.DeviceInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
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

import stubs.device.TensDevice;
import stubs.server.ApiServer;

/** The therapy screen driving stand-in TENS devices over Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class TherapyScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private TensDevice device;
    private ActivityController<TherapyActivity_> screen;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer().start(8089);
        UserInfo user = new UserInfo();
        user.mailbox = "ann@example.com";
        user.passWord = "secret1";
        user.nickName = "Ann";
        user.sex = 1;
        user.age = 30;
        ServerApi.registerUser(user, o -> { });
        until(() -> AppState.getInstance().getUser().id != 0);
        TensDevice.prepareHost(app);
        device = new TensDevice("JPD-ES01", "00:11:22:33:44:55");
        device.advertise();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void openBluetoothListsTheDeviceAndTappingConnectsItThenItIsConnectedAtTheNextStart() throws Exception {
        device.state = 'r';
        device.mode = 2;
        device.level = 5;
        device.seconds = 12 * 60 + 34;
        start();
        click(R.id.imgOpenBle);
        ListView found = view(R.id.listview_three);
        until(() -> found.getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        until(() -> text(R.id.tvElec).equals("85%"));
        assertTrue(text(R.id.tvTimeRun).startsWith("12:"));
        assertEquals(app.getString(R.string.tens_qiangdu) + " 5", text(R.id.tvRange));
        assertEquals(app.getColor(R.color.white), ((TextView) view(R.id.tvMode3)).getCurrentTextColor());

        screen.pause().stop().destroy();
        TensDevice.prepareHost(app);
        start();
        click(R.id.imgOpenBle);
        ListView devices = view(R.id.listview);
        until(() -> devices.getCount() == 1);
        assertEquals(0, ((ListView) view(R.id.listview_three)).getCount());
    }

    @Test
    public void startPauseResumeStopModesLevelAndTimeSendCommandsAndFollowTheDevice() throws Exception {
        connect();
        click(R.id.imgTimeSub);
        assertEquals("14min", text(R.id.tvTimeCure));
        click(R.id.tvStart);
        until(() -> text(R.id.tvTimeRun).startsWith("13:") && view(R.id.llMonitoring).isShown());
        assertTrue(device.received.contains("esr5014000"));
        click(R.id.llMode3);
        until(() -> device.mode == 2 && ((TextView) view(R.id.tvMode3)).getCurrentTextColor() == app.getColor(R.color.white));
        click(R.id.imgRangeAdd);
        until(() -> text(R.id.tvRange).endsWith(" 2"));
        click(R.id.imgRangeSub);
        until(() -> text(R.id.tvRange).endsWith(" 1"));
        click(R.id.tvPause);
        until(() -> device.state == 's' && text(R.id.tvPause).equals(app.getString(R.string.start)));
        click(R.id.tvPause);
        until(() -> device.state == 'r' && text(R.id.tvPause).equals(app.getString(R.string.tens_pause)));
        click(R.id.tvStop);
        until(() -> device.state == 's' && view(R.id.tvStart).isShown());

        device.state = 'c';
        until(() -> view(R.id.ivCharging).isShown());
        int commands = device.received.size(), toasts = ShadowToast.shownToastCount();
        click(R.id.tvStart);
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.charging_no_use), ShadowToast.getTextOfLatestToast());
        assertTrue(device.received.subList(commands, device.received.size()).stream().noneMatch(c -> c.startsWith("esr5")));
    }

    @Test
    public void powerOffDisconnectsAndSavesTheSessionLocallyAndOnTheServer() throws Exception {
        connect();
        click(R.id.tvStart);
        until(() -> device.state == 'r' && device.seconds <= 15 * 60 - 12);
        click(R.id.imgPowerOff);
        until(() -> LocalDataStore.getInstance().getTherapyHistory().size() == 1
                && LocalDataStore.getInstance().getPendingTherapies().isEmpty());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void twoDevicesAreListedInThePopupAndTheChosenOneBecomesCurrent() throws Exception {
        device.state = 'r';
        device.mode = 2;
        device.seconds = 7 * 60;
        connect();
        TensDevice second = new TensDevice("JPD-ES02", "00:11:22:33:44:66");
        second.advertise();
        click(R.id.returns_one);
        click(R.id.adds);
        ListView found = view(R.id.listview_three);
        until(() -> found.getCount() == 2);
        int at = ((BluetoothDevice) found.getItemAtPosition(0)).getAddress().equals(second.address) ? 0 : 1;
        found.performItemClick(found.getAdapter().getView(at, null, found), at, at);
        until(() -> ((ListView) view(R.id.listview)).getCount() == 2 && text(R.id.tvTimeRun).equals("15:00"));

        click(R.id.btnLeft1);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Ann", ((TextView) popup.findViewById(R.id.tvNick)).getText().toString());
        assertNotNull(((ImageView) popup.findViewById(R.id.imgHead)).getDrawable());
        ListView listed = popup.findViewById(R.id.mListView);
        until(() -> listed.getAdapter().getCount() == 3);
        int first = ((DeviceInfo) listed.getItemAtPosition(0)).address.equals(device.address) ? 0 : 1;
        listed.performItemClick(listed.getAdapter().getView(first, null, listed), first, first);
        until(() -> text(R.id.tvTimeRun).startsWith("06:"));
        ImageView mode = listed.getAdapter().getView(first, null, listed).findViewById(R.id.imgMode);
        assertEquals(R.mipmap.taping_h, shadowOf(mode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bluetoothOffResetsTheSessionAndOnResumesScanning() throws Exception {
        connect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        until(() -> ((ListView) view(R.id.listview)).getCount() == 0 && view(R.id.linear).getVisibility() == View.VISIBLE);
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        until(() -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        start();
        HostMyApp.terminated = false;
        screen.get().onBackPressed();
        idle();
        assertEquals(app.getString(R.string.hint_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(HostMyApp.terminated);
        screen.get().onBackPressed();
        assertTrue(HostMyApp.terminated);
    }

    private void start() {
        screen = Robolectric.buildActivity(TherapyActivity_.class).setup();
    }

    /** Starts the screen, connects the stand-in from the scan page and opens its control page. */
    private void connect() throws InterruptedException {
        start();
        click(R.id.imgOpenBle);
        ListView found = view(R.id.listview_three);
        until(() -> found.getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        ListView devices = view(R.id.listview);
        until(() -> devices.getCount() == 1);
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.linear).performClick();
        assertTrue(view(R.id.oneLinear).isShown());
    }

    private <T extends View> T view(int id) {
        return screen.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until done holds; its status poll ticks in real time, so both clocks move. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }
}
