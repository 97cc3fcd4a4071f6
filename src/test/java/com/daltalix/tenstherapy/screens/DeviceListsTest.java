/*
 * Connects one TensDevice to the therapy screen and follows its row in the connected list. The
 * device advertises in state 'r'; the test opens the BLE scan, taps the device found, and waits
 * for the row's switch to be checked. It then sets state 'c' and expects the states label to read
 * R.string.chongdian with the switch off. The controller is kept in a field so that @After can
 * tear the screen down.
 */
package com.daltalix.tenstherapy.screens;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.device.TensDevice;

/** The device lists of the therapy screen: the connected devices with their state and switch. */
public class DeviceListsTest extends ScreenTest {
    private ActivityController<TherapyActivity_> screen;

    @After
    public void closeScreen() {
        // screen is null when a test fails before building the activity.
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void aRunningDeviceThatGoesOnChargeShowsItsSwitchOff() {
        login();
        // The host is prepared before the device advertises.
        TensDevice.prepareHost(app);
        TensDevice device = new TensDevice("JPD-ES01", "00:11:22:33:44:55");
        device.state = 'r';
        device.advertise();
        screen = Robolectric.buildActivity(TherapyActivity_.class).setup();
        // Tapping imgOpenBle starts the scan that fills listview_three.
        click(screen.get(), R.id.imgOpenBle);
        ListView found = screen.get().findViewById(R.id.listview_three);
        waitFor(() -> found.getCount() == 1);
        // The tap passes a row built by the adapter, as a real click on the list would.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        ListView devices = screen.get().findViewById(R.id.listview);
        waitFor(() -> devices.getCount() == 1);
        View row = devices.getAdapter().getView(0, null, devices);
        // The row is not attached to any window, so each poll binds it again through switchOf to
        // read the current state.
        waitFor(() -> switchOf(devices, row).isChecked());

        device.state = 'c';
        // Passing row as convertView binds the same row again, and its states text is then read.
        waitFor(() -> text(devices.getAdapter().getView(0, row, devices), R.id.states).equals(app.getString(R.string.chongdian)));
        assertFalse(switchOf(devices, row).isChecked());
    }

    /** The row's switch after the list binds the row again, as it does for every change. */
    private static Switch switchOf(ListView list, View row) {
        return list.getAdapter().getView(0, row, list).findViewById(R.id.switchs);
    }
}
