/*
 * Runs the therapy screen against TensDevice objects advertised through Robolectric's Bluetooth
 * shadows. The tests cover finding and connecting a device, sending start, pause, mode, level and
 * time commands, and following the state the device reports. They also cover power off saving a
 * session, two devices at once, Bluetooth switching off and on, electrode alarms, reconnects in
 * BluetoothLeService and the double-back exit. setUp logs in, prepares the host and advertises a
 * first device. start builds the screen into screen, which tearDown destroys, and connect takes
 * the screen to the device's control page. The private helpers read views off that screen, and
 * click idles the main looper so posted work runs before each check.
 */
package com.daltalix.tenstherapy.therapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalix.tenstherapy.AppTest;
import com.daltalix.tenstherapy.HostMyApp;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.ble.BluetoothLeService;
import com.daltalix.tenstherapy.database.DatabaseHelper;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.modle.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

import stubs.device.TensDevice;

/** The therapy screen driving stand-in TENS devices over Bluetooth LE. */
public class TherapyScreenTest extends AppTest {
    /**
     * Advertised in setUp; tests set its state, mode, level and seconds and read the commands it
     * received.
     */
    private TensDevice device;
    /**
     * Set by start and left null when a test never opens the screen, which tearDown allows for.
     */
    private ActivityController<TherapyActivity_> screen;

    @Before
    public void setUp() {
        login();
        TensDevice.prepareHost(app);
        device = new TensDevice("JPD-ES01", "00:11:22:33:44:55");
        device.advertise();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void openBluetoothListsTheDeviceAndTappingConnectsItThenItIsConnectedAtTheNextStart() {
        // A running device in mode 2 at level 5 with 754 s left, which the screen shows as 12:34.
        device.state = 'r';
        device.mode = 2;
        device.level = 5;
        device.seconds = 12 * 60 + 34;
        start();
        click(R.id.imgOpenBle);
        ListView found = view(R.id.listview_three);
        waitFor(() -> found.getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Waiting on the battery text waits for the first status report after connecting.
        waitFor(() -> text(R.id.tvElec).equals("85%"));
        assertTrue(text(R.id.tvTimeRun).startsWith("12:"));
        assertEquals(app.getString(R.string.tens_qiangdu) + " 5", text(R.id.tvRange));
        // Mode 2 shows as tvMode3 turning white.
        assertEquals(app.getColor(R.color.white), ((TextView) view(R.id.tvMode3)).getCurrentTextColor());

        // After the screen is destroyed and the host is prepared again, the device returns in the
        // connected list rather than the scan list, so its address was kept.
        screen.pause().stop().destroy();
        TensDevice.prepareHost(app);
        start();
        click(R.id.imgOpenBle);
        ListView devices = view(R.id.listview);
        waitFor(() -> devices.getCount() == 1);
        assertEquals(0, ((ListView) view(R.id.listview_three)).getCount());
    }

    @Test
    public void startPauseResumeStopModesLevelAndTimeSendCommandsAndFollowTheDevice() {
        connect();
        // One tap takes the cure time from its 15-minute default down to 14min.
        click(R.id.imgTimeSub);
        assertEquals("14min", text(R.id.tvTimeCure));
        click(R.id.tvStart);
        // The run time counts down from 14:00, so 13: shows once the session is running.
        waitFor(() -> text(R.id.tvTimeRun).startsWith("13:") && view(R.id.llMonitoring).isShown());
        // The exact command string the device must receive for this start.
        assertTrue(device.received.contains("esr5014000"));
        click(R.id.llMode3);
        // device.mode changes as the command arrives, and tvMode3 turns white once the device
        // reports the new mode.
        waitFor(() -> device.mode == 2 && ((TextView) view(R.id.tvMode3)).getCurrentTextColor() == app.getColor(R.color.white));
        click(R.id.imgRangeAdd);
        waitFor(() -> text(R.id.tvRange).endsWith(" 2"));
        click(R.id.imgRangeSub);
        waitFor(() -> text(R.id.tvRange).endsWith(" 1"));
        click(R.id.tvPause);
        // Pause leaves the device at 's' and relabels the button as start; the next tap resumes it
        // at 'r'.
        waitFor(() -> device.state == 's' && text(R.id.tvPause).equals(app.getString(R.string.start)));
        click(R.id.tvPause);
        waitFor(() -> device.state == 'r' && text(R.id.tvPause).equals(app.getString(R.string.tens_pause)));
        click(R.id.tvStop);
        waitFor(() -> device.state == 's' && view(R.id.tvStart).isShown());

        // While the device reports charging, starting is refused with a toast and no start command
        // is sent.
        device.state = 'c';
        waitFor(() -> view(R.id.ivCharging).isShown());
        // Counts are taken before the tap, so only what the tap causes is checked.
        int commands = device.received.size(), toasts = ShadowToast.shownToastCount();
        click(R.id.tvStart);
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.charging_no_use), ShadowToast.getTextOfLatestToast());
        // Only the commands received after the tap are checked for the prefix of the start command
        // seen above.
        assertTrue(device.received.subList(commands, device.received.size()).stream().noneMatch(c -> c.startsWith("esr5")));
    }

    @Test
    public void powerOffDisconnectsAndSavesTheSessionLocallyAndOnTheServer() {
        connect();
        click(R.id.tvStart);
        // Waits until at least 12 seconds of the 15-minute session have run, that is, 888 s or
        // fewer left.
        waitFor(() -> device.state == 'r' && device.seconds <= 15 * 60 - 12);
        click(R.id.imgPowerOff);
        // One record in history and none pending means the session was stored locally and also
        // accepted by the server.
        waitFor(() -> LocalDataStore.getInstance().getTherapyHistory().size() == 1
                && LocalDataStore.getInstance().getPendingTherapies().isEmpty());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void twoDevicesAreListedInThePopupAndTheChosenOneBecomesCurrent() {
        // The first device runs mode 2 with 7 minutes left, while the second starts idle and shows
        // 15:00.
        device.state = 'r';
        device.mode = 2;
        device.seconds = 7 * 60;
        connect();
        TensDevice second = new TensDevice("JPD-ES02", "00:11:22:33:44:66");
        second.advertise();
        click(R.id.returns_one);
        click(R.id.adds);
        ListView found = view(R.id.listview_three);
        waitFor(() -> found.getCount() == 2);
        // Scan order is not fixed, so the second device's row is found by its address.
        int at = ((BluetoothDevice) found.getItemAtPosition(0)).getAddress().equals(second.address) ? 0 : 1;
        found.performItemClick(found.getAdapter().getView(at, null, found), at, at);
        waitFor(() -> ((ListView) view(R.id.listview)).getCount() == 2 && text(R.id.tvTimeRun).equals("15:00"));

        click(R.id.btnLeft1);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Ann", ((TextView) popup.findViewById(R.id.tvNick)).getText().toString());
        assertNotNull(((ImageView) popup.findViewById(R.id.imgHead)).getDrawable());
        ListView listed = popup.findViewById(R.id.mListView);
        // The popup list is complete once it holds three rows.
        waitFor(() -> listed.getAdapter().getCount() == 3);
        int first = ((DeviceInfo) listed.getItemAtPosition(0)).address.equals(device.address) ? 0 : 1;
        listed.performItemClick(listed.getAdapter().getView(first, null, listed), first, first);
        // Switching back to the first device shows its countdown from 7:00, hence 06:.
        waitFor(() -> text(R.id.tvTimeRun).startsWith("06:"));
        ImageView mode = listed.getAdapter().getView(first, null, listed).findViewById(R.id.imgMode);
        // The first device's mode 2 shows as taping_h on its popup row.
        assertEquals(R.mipmap.taping_h, shadowOf(mode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bluetoothOffResetsTheSessionAndOnResumesScanning() {
        connect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // The adapter is disabled and the state change broadcast, as the system does when
        // Bluetooth turns off.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // The connected list empties and the linear view shows again.
        waitFor(() -> ((ListView) view(R.id.listview)).getCount() == 0 && view(R.id.linear).getVisibility() == View.VISIBLE);
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Turning Bluetooth back on must start a new scan.
        waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void bluetoothOffWhileScanningLeavesTheScanPageWorking() {
        start();
        click(R.id.imgOpenBle);
        ListView found = view(R.id.listview_three);
        waitFor(() -> found.getCount() == 1);
        // With BLE scanning no longer always available and the adapter off, the scan cannot go on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Main-looper time moves on 11 seconds, so work posted with delays up to that runs before
        // returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        click(R.id.returns);
        // returns leads back to twoLinear, which must still be shown.
        assertTrue(view(R.id.twoLinear).isShown());
    }

    @Test
    public void electrodesOffAfterTappingTheFoundDeviceBlinksTheAlarm() {
        connect();
        device.state = 'l';
        // tvState being invisible while it holds the electrodes-off text shows the alarm blinking.
        waitFor(() -> text(R.id.tvState).equals(app.getString(R.string.tens_ele_off))
                && view(R.id.tvState).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aSavedDeviceJoiningWhileTheFirstReportsElectrodesOffIsListed() {
        TensDevice second = new TensDevice("JPD-ES02", "00:11:22:33:44:66");
        device.state = 'l';
        DatabaseHelper saved = new DatabaseHelper(app);
        // Both addresses go into the address table, as if both devices had been connected before.
        saved.getWritableDatabase().execSQL("insert into address values (?), (?)", new Object[]{device.address, second.address});
        saved.close();
        start();
        click(R.id.imgOpenBle);
        ListView devices = view(R.id.listview);
        // The first saved device connects, and its electrodes-off report brings up tvTopError.
        waitFor(() -> devices.getCount() == 1 && view(R.id.tvTopError).getVisibility() == View.VISIBLE);
        // The connected device stops advertising and the second one is switched on.
        ((Set<?>) ReflectionHelpers.getField(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults")).clear();
        // The second device starts advertising only after the first has dropped out of the scan
        // results.
        second.advertise();
        // adds scans again, and the saved second device joins the list despite the error.
        click(R.id.adds);
        waitFor(() -> devices.getCount() == 2);
    }

    @Test
    public void connectingAgainClosesTheEarlierConnectionAndWorksAfterClosingAll() {
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // initialize must succeed before connect can be called.
        assertTrue(service.initialize());
        service.connect(device.address);
        BluetoothGatt first = service.getGatts().get(device.address);
        // A second connect to the same address closes the earlier GATT.
        service.connect(device.address);
        assertTrue(shadowOf(first).isClosed());
        service.closeAll();
        // After closeAll, connecting the same address succeeds again.
        assertTrue(service.connect(device.address));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        start();
        // The flag is reset so the assertions see only this test's exit.
        HostMyApp.terminated = false;
        screen.get().onBackPressed();
        // Idling lets the toast from the first back press appear.
        idle();
        assertEquals(app.getString(R.string.hint_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(HostMyApp.terminated);
        screen.get().onBackPressed();
        // No time passes between the presses, so the second one falls within two seconds and
        // exits.
        assertTrue(HostMyApp.terminated);
    }

    private void start() {
        // setup runs the screen through create, start and resume.
        screen = Robolectric.buildActivity(TherapyActivity_.class).setup();
    }

    /** Starts the screen, connects the stand-in from the scan page and opens its control page. */
    private void connect() {
        start();
        click(R.id.imgOpenBle);
        ListView found = view(R.id.listview_three);
        waitFor(() -> found.getCount() == 1);
        // Tapping the found row connects the device, which then appears in listview.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        ListView devices = view(R.id.listview);
        waitFor(() -> devices.getCount() == 1);
        // The row's linear view opens the control page, oneLinear.
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.linear).performClick();
        assertTrue(view(R.id.oneLinear).isShown());
    }

    private <T extends View> T view(int id) {
        return screen.get().findViewById(id);
    }

    private String text(int id) {
        return text(screen.get(), id);
    }

    private void click(int id) {
        click(screen.get(), id);
        // Idling after each click lets posted work finish before the next check.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
