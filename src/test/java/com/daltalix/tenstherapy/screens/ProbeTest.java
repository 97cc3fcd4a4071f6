package com.daltalix.tenstherapy.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.setting.MyInfoActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        Activity a = Robolectric.setupActivity(MyInfoActivity_.class);
        View root = a.findViewById(R.id.parentLayout);
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        System.out.println("PROBE frame " + r + " root h " + root.getRootView().getHeight() + " " + root.getRootView().getWidth());
        org.robolectric.shadows.ShadowDisplay d = shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay());
        d.setHeight(200);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        root.getWindowVisibleDisplayFrame(r);
        System.out.println("PROBE frame2 " + r + " root h " + root.getRootView().getHeight());
        ((android.widget.EditText) ((android.view.ViewGroup) a.findViewById(R.id.rlNick)).findViewById(R.id.editText)).setText("Bob");
        d.setHeight(470);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE nick " + ReflectionHelpers.getField(ReflectionHelpers.getField(a, "userInfo"), "nickName"));
    }
}
