/*
 * Walks the family screens: the list reached from the therapy screen's device popup, adding and
 * deleting members in my info, switching user, and the family-add screen with its wheels. The list
 * always ends in one extra footer row, which opens my info to add a member. Results of the screens
 * opened by the list are handed back through returnResult, after which the list is expected to
 * refresh. Each change is checked in the local store and in the user JSON held by the server.
 */
package com.daltalix.tenstherapy.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.family.FamilyAddActivity_;
import com.daltalix.tenstherapy.activity.family.FamilyListActivity_;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.activity.setting.MyInfoActivity_;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 3, 4 and 5: the family list, adding and deleting members in my info, switching user, and the family-add screen. */
public class FamilyScreensTest extends ScreenTest {

    @Test
    public void theDevicePopupsHeadOpensTheFamilyWhereATapSwitchesUserAndBackReopensTherapy() throws Exception {
        // withMemberTom adds Tom to Ann's family and returns his id.
        long tom = withMemberTom(login().id);
        TherapyActivity_ therapy = Robolectric.setupActivity(TherapyActivity_.class);
        click(therapy, R.id.btnLeft1);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.imgHead);
        FamilyListActivity_ family = follow(therapy, FamilyListActivity_.class);
        ListView list = family.findViewById(R.id.mListView);
        // Two users plus the footer row give 3.
        assertEquals(2 + 1, list.getCount());
        // Position 1 is Tom, the second user after Ann, and tapping it makes him the current user.
        list.performItemClick(null, 1, 0);
        assertEquals(tom, AppState.getInstance().getUser().id);
        family.onBackPressed();
        // Addressed to the app: from API 26 a manifest receiver gets no implicit broadcast.
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "mainactivity.reset_tabhost".equals(i.getAction())).findFirst().get().getPackage());
        // The therapy screen reopens after the back press, possibly through a post, so the test
        // waits for it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent reopened = opened(family, TherapyActivity_.class);
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theFooterAddsAMemberInMyInfoAndEditModeOpensItForDeleting() throws Exception {
        long ann = login().id;
        FamilyListActivity_ family = Robolectric.setupActivity(FamilyListActivity_.class);
        ListView list = family.findViewById(R.id.mListView);
        assertEquals(1 + 1, list.getCount());
        // With only Ann in the list, position 1 is the footer, and clicking it opens my info to
        // add a member.
        assertTrue(list.getAdapter().getView(1, null, list).performClick());
        Intent adding = opened(family, MyInfoActivity_.class);
        MyInfoActivity_ add = Robolectric.buildActivity(MyInfoActivity_.class, adding).setup().get();
        // Typing happens between keyboard(add, 250) and keyboard(add, 0), as in
        // familyAddAddsAMemberFromItsWheels, where the cursor shows only between those two calls.
        keyboard(add, 250);
        type(add.findViewById(R.id.rlNick), R.id.editText, "Tom");
        type(add.findViewById(R.id.rlAge), R.id.editText, "5");
        keyboard(add, 0);
        add.findViewById(R.id.rbMale).performClick();
        click(add, R.id.tvSubmit);
        waitFor(add::isFinishing);
        // get(1) is the new member, who comes second after Ann.
        UserInfo tom = LocalDataStore.getInstance().getUsersByParent(ann).get(1);
        assertEquals("Tom", tom.nickName);
        // The server's JSON is checked by an exact fragment: Tom's id, Ann as parent, country 0,
        // sex 1 from rbMale, and age 5.
        assertTrue(serverUser(ann).contains("{\"id\":" + tom.id + ",\"parentId\":" + ann + ",\"country\":0,\"sex\":1,\"age\":5,"));
        // Handing the result back refreshes the list to 3 rows.
        returnResult(family, adding, add);
        assertEquals(2 + 1, list.getCount());

        // btnRight switches to edit mode, where tapping a member opens my info with
        // MyInfoActivity.editUserId set.
        click(family, R.id.btnRight);
        list.performItemClick(null, 1, 0);
        Intent editing = opened(family, MyInfoActivity_.class);
        assertEquals(tom.id, editing.getLongExtra("MyInfoActivity.editUserId", 0));
        MyInfoActivity_ edit = Robolectric.buildActivity(MyInfoActivity_.class, editing).setup().get();
        // The sex buttons are disabled when editing an existing member.
        assertFalse(edit.findViewById(R.id.rbMale).isEnabled());
        click(edit, R.id.tvDel);
        // The deletion takes effect only once the dialog is confirmed.
        confirmDialog();
        waitFor(edit::isFinishing);
        assertNull(LocalDataStore.getInstance().getUser(tom.id));
        assertFalse(serverUser(ann).contains("Tom"));
        returnResult(family, editing, edit);
        assertEquals(1 + 1, list.getCount());
    }

    @Test
    public void familyAddAddsAMemberFromItsWheels() throws Exception {
        long ann = login().id;
        FamilyAddActivity_ add = Robolectric.setupActivity(FamilyAddActivity_.class);
        EditText name = add.findViewById(R.id.rlName).findViewById(R.id.editText);
        keyboard(add, 250);
        assertTrue(name.isCursorVisible());
        name.setText("Mia");
        keyboard(add, 0);
        assertFalse(name.isCursorVisible());
        click(add, R.id.rlBirthday);
        // A wheel passed -1 is confirmed at its starting item, which gives 1990-01-01 for the
        // birthday and 170.0 for the height, as asserted below.
        click(wheel(-1), R.id.tvConfirm);
        click(add, R.id.rlGender);
        // Turning the gender wheel to item 1 gives sex 2.
        click(wheel(1), R.id.tvConfirm);
        click(add, R.id.rlHeight);
        click(wheel(-1), R.id.tvConfirm);
        click(add, R.id.tvSave);
        waitFor(add::isFinishing);
        // The new member's id comes back in the "id" extra of the result intent.
        UserInfo mia = LocalDataStore.getInstance().getUser(shadowOf(add).getResultIntent().getLongExtra("id", 0));
        assertEquals("Mia 1990-01-01 2 170.0 " + ann, mia.nickName + " " + mia.birthday + " " + mia.sex + " " + mia.height + " " + mia.parentId);
        assertTrue(serverUser(ann).contains("\"nickName\":\"Mia\""));
    }

    @Test
    public void aTapWithTheKeyboardUpAndNoFieldFocusedOpensTheRowsWheel() {
        login();
        FamilyAddActivity_ add = Robolectric.setupActivity(FamilyAddActivity_.class);
        keyboard(add, 250);
        // No field has focus, so the tap below must open the row's wheel even with the keyboard
        // up.
        assertNull(add.getCurrentFocus());
        View row = add.findViewById(R.id.rlBirthday);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch lands at the row's centre in window coordinates; for example, a row at (0,
            // 200) sized 360 by 50 is touched at (180, 225).
            add.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs whatever the tap posted before the popup is checked.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** The popup's wheel, turned to `item` unless that is -1. */
    private View wheel(int item) {
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // setCurrentItem turns the wheel before its confirm button is tapped.
        if (item >= 0) ((WheelView) popup.findViewById(R.id.mWheelView1)).setCurrentItem(item);
        return popup;
    }

    private static void returnResult(Activity to, Intent request, Activity from) {
        // The finished screen's result code and intent are delivered to the screen that started
        // it, under the intent it was started with.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
