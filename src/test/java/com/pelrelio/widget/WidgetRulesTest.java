package com.pelrelio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;

import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.dragView.dragScaleView;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetRulesTest {

    @Test
    public void switchTapTogglesAndReportsButSetStateStaysQuiet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PwSwitch sw = new PwSwitch(activity);
        List<Boolean> told = new ArrayList<>();
        sw.setOnStateChangeListener(told::add);

        sw.setState(true);
        sw.performClick();
        assertFalse(sw.getState());
        sw.setTouchEnable(false);
        sw.changeState(true);
        assertEquals("[false, true]", told.toString());
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void infoDialogConfirmChecksTheInputRuleThenCallsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> told = new ArrayList<>();
        PwInfoDialog dialog = new PwInfoDialog(activity)
                .setInput(true, "no special characters", 24, null, "[#/]")
                .setConfirmButton("OK", () -> told.add("confirm"))
                .setCancelButton("Cancel", () -> told.add("cancel"));
        dialog.setInputText("cam#1");
        dialog.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<Button> buttons = find(root, Button.class, new ArrayList<>());
        Button confirm = buttons.get(buttons.size() - 1);

        confirm.performClick();
        assertTrue(dialog.isShowing());
        assertTrue(told.isEmpty());

        find(root, EditText.class, new ArrayList<>()).get(0).setText("cam 1");
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[confirm]", told.toString());
        assertEquals("cam 1", dialog.getInputText());
    }

    @Test
    public void alarmAreaBoxFollowsASlowDrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dragScaleView box = new dragScaleView(activity, null);
        box.layout(0, 0, 320, 320);
        box.setRegion(100, 100, 200, 200);
        List<Integer> lefts = new ArrayList<>();
        box.setLocationListener((left, top, right, bottom) -> lefts.add(left));

        // Half a pixel a move: 16 moves carry the box 8 px left.
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
        for (int i = 1; i <= 16; i++) {
            box.onTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 150 - i / 2f, 150, 0));
        }
        assertEquals(92, (int) lefts.get(lefts.size() - 1));
    }
}
