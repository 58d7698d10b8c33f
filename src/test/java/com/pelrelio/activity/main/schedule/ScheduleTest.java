package com.pelrelio.activity.main.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.model.XmSchedule;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 11: a camera's schedule periods, opened from its row in the device list: the list comes
 * from the camera, a period is added (a start equal to the end is refused) and deleted, and the
 * camera keeps what was set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ScheduleTest {

    private static final String UUID = "SCHEDCAM1";

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    private static XmSchedule kept() {
        return (XmSchedule) SdkHost.get().cameraByUuid(UUID).getSetting("schedule");
    }

    /** Sets a time in the details screen's picker (tag "on" or "off") and confirms it. */
    private static void pickTime(ScheduleDetailsActivity details, int layoutId, String tag, int hour, int minute) {
        details.findViewById(layoutId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " picker", picker);
        Dialog dialog = picker.getDialog();
        TimePicker time = dialog.findViewById(R.id.vTimePicker);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.findViewById(R.id.vOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addRefuseSameTimesAndDeleteAPeriod() {
        V2MainActivity main = AppSession.startSignedIn(UUID);
        RecyclerView devices = main.findViewById(R.id.vDeviceList);
        AppSession.await("the camera's row", () -> devices.getChildCount() == 1
                && devices.getChildAt(0).findViewById(R.id.vLayoutSchedulers) != null);
        // the row's schedule entry (the IPC row keeps it hidden; its click handler is the route)
        devices.getChildAt(0).findViewById(R.id.vLayoutSchedulers).performClick();
        ScheduleActivity list = (ScheduleActivity) AppSession.open(AppSession.nextStarted(ScheduleActivity.class));
        RecyclerView rows = list.findViewById(R.id.vRecyclerView);
        AppSession.await("the camera's (empty) schedule", () -> list.findViewById(R.id.vEmptyView).isShown());

        list.findViewById(R.id.tvAdd).performClick();
        Intent detailsIntent = AppSession.nextStarted(ScheduleDetailsActivity.class);
        ScheduleDetailsActivity details = (ScheduleDetailsActivity) AppSession.open(detailsIntent);
        pickTime(details, R.id.vOn, "on", 8, 0);
        pickTime(details, R.id.vOff, "off", 8, 0);
        details.findViewById(R.id.vMore).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        assertTrue(AppSession.visibleTexts(details).contains("08:00"));
        assertTrue(kept().getItems().isEmpty());

        pickTime(details, R.id.vOff, "off", 18, 30);
        details.findViewById(R.id.vMore).performClick();
        AppSession.await("the period set on the camera", () -> kept() != null && kept().getItems().size() == 1);
        assertEquals(8 * 60, kept().getItems().get(0).getStartMinute());
        assertEquals(18 * 60 + 30, kept().getItems().get(0).getEndMinute());
        AppSession.await("the saved result", () -> shadowOf(details).getResultCode() == 1001);
        details.findViewById(R.id.btn_bar_back).performClick();
        AppSession.returnResult(details, list, detailsIntent);
        AppSession.await("the period listed", () -> rows.getChildCount() == 1);
        TextView time = rows.getChildAt(0).findViewById(R.id.vTime);
        assertEquals("08:00-18:30", time.getText().toString());

        rows.getChildAt(0).findViewById(R.id.vDel).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        AppSession.await("the period deleted", () -> kept().getItems().isEmpty()
                && list.findViewById(R.id.vEmptyView).isShown());
    }
}
