package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dao.DeviceDaoProvider;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.db.DatabaseHelper;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.widget.tabfragment.PwFragmentTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import timeutil.TimeFormatUtil;

/**
 * Job 7: the alarm tab lists, per owned camera, the day's alarm clips; a clip opens playback at
 * its time; the type filter hides other types; the date picker shows the picked day's clips only;
 * long press selects for deletion (only cloud alarms of past days can be deleted, and are then
 * gone from the cloud); an account without cameras has no alarms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w400dp-h2000dp")
public class AlarmTabTest {

    @Before
    public void setUp() {
        SdkHost.reset();
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    static FragmentAlarmV3 openAlarmTab(V2MainActivity main) {
        PwFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        AppSession.await("the alarm tab", () -> {
            Fragment shown = tabs.getFragment("2");
            return shown instanceof FragmentAlarmV3 && shown.isResumed();
        });
        return (FragmentAlarmV3) tabs.getFragment("2");
    }

    /** The row of the list that holds a view with this id, or null. */
    static View rowWith(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(id);
            if (found != null && found.isShown()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void alarmClipsListedFilteredPlayedAndSelected() {
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        V2MainActivity main = AppSession.startSignedIn("ALMTAB1");
        MainWindowJobsTest.awaitRows(main.findViewById(R.id.vDeviceList), "ALMTAB1 Online");
        int camId = SdkHost.get().cameraByUuid("ALMTAB1").id;
        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        SdkHost.get().insertTfCard(camId, 1024);
        XmAlarm alarm = SdkHost.get().triggerAlarm(camId, 1, 20);
        IAlarmDao stored = DeviceDaoProvider.getAlarmDao(main);
        AppSession.await("the stored alarm", () -> stored.queryAllByUserIdAndCameraId(userId, camId).size() == 1);

        openAlarmTab(main);
        RecyclerView list = main.findViewById(R.id.vAlarmList);
        AppSession.await("the camera's row with one alarm", () -> {
            View row = rowWith(list, R.id.vTotalAlarm);
            return row != null && "1".contentEquals(((TextView) row.findViewById(R.id.vTotalAlarm)).getText())
                    && "ALMTAB1".contentEquals(((TextView) row.findViewById(R.id.vDeviceName)).getText());
        });
        AppSession.await("the time slot", () -> rowWith(list, R.id.vStartTime) != null);
        rowWith(list, R.id.vStartTime).findViewById(R.id.vAll).performClick();
        AppSession.await("the alarm file", () -> rowWith(list, R.id.vAlarmType) != null);

        rowWith(list, R.id.vAlarmType).findViewById(R.id.vItem).performClick();
        Intent play = AppSession.nextStarted(V2DevicePlayActivity.class);
        assertEquals(camId, play.getIntExtra("ID", 0));
        assertTrue(play.getBooleanExtra("NeedPlayBack", false));
        long begin = play.getLongExtra("RemoteBeginTime", 0);
        long end = play.getLongExtra("RemoteEndTime", 0);
        assertTrue("clip " + begin + ".." + end + " vs alarm at " + alarm.getmBeginTime(),
                begin <= alarm.getmBeginTime() * 1000L && end >= alarm.getmEndTime() * 1000L - 1000L);

        // type filter: motion-sensor alarms only hides this alarm, all activities shows it again
        filter(main, 1);
        AppSession.await("no file under the PIR filter", () -> rowWith(list, R.id.vStartTime) == null);
        filter(main, 0);
        AppSession.await("the file again", () -> rowWith(list, R.id.vStartTime) != null);
        if (rowWith(list, R.id.vAlarmType) == null) {
            rowWith(list, R.id.vStartTime).findViewById(R.id.vAll).performClick();
        }

        // long press selects; only cloud alarms of past days can be deleted, this one is on the TF card
        rowWith(list, R.id.vTotalAlarm).findViewById(R.id.vDelete).performClick();
        AppSession.await("the file in select mode", () -> rowWith(list, R.id.vAlarmType) != null
                && main.findViewById(R.id.vDeleteSelect).isShown());
        rowWith(list, R.id.vAlarmType).findViewById(R.id.vItem).performClick();
        main.findViewById(R.id.vDeleteSelect).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        AppSession.awaitToast(R.string.lutec_select_item_not_contain_cloud_alarm);
        assertEquals(1, stored.queryAllByUserIdAndCameraId(userId, camId).size());
    }

    /** Picks a row of the activity-type filter (0: all activities). */
    private static void filter(V2MainActivity main, int position) {
        AppSession.passSeconds(1);
        main.findViewById(R.id.vFilterAct).performClick();
        PopupWindow popup = shadowOf(AppSession.app()).getLatestPopupWindow();
        assertNotNull("the filter", popup);
        ListView types = (ListView) popup.getContentView();
        types.performItemClick(null, position, position);
    }

    /** Yesterday at noon, in seconds. */
    private static int yesterdayNoon() {
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        return (int) (noon.getTimeInMillis() / 1000);
    }

    /**
     * A camera with a cloud plan, recording to the cloud: today's alarm now and a cloud alarm
     * clip at pastClip (seconds); returns the main window with the alarm tab open on today.
     */
    private static V2MainActivity cloudCameraWithAlarms(String uuid, int pastClip) {
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        SdkHost.get().powerOnCamera(uuid, "IPC-C1").setFirmware("V6.1.0");
        V2MainActivity main = AppSession.startSignedIn(uuid);
        MainWindowJobsTest.awaitRows(main.findViewById(R.id.vDeviceList), uuid + " Online");
        int camId = SdkHost.get().cameraByUuid(uuid).id;
        SdkHost.get().buyCloudPlan(camId, 30);
        AtomicBoolean cloudOn = new AtomicBoolean();
        SdkRegistry.getInstance().xmGetInfoManager(camId).xmSetCloudState(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                cloudOn.set(true);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
            }
        }, true);
        AppSession.await("cloud recording on", cloudOn::get);
        assertNotNull(SdkHost.get().triggerAlarm(camId, XmIndexAlarmFile.TYPE_MOTION, 20));
        SdkHost.get().recordToCloud(camId, pastClip, pastClip + 20, XmIndexAlarmFile.TYPE_MOTION);

        openAlarmTab(main);
        RecyclerView alarms = main.findViewById(R.id.vAlarmList);
        AppSession.await("today's alarm", () -> "1".contentEquals(shownText(alarms, R.id.vTotalAlarm)));
        return main;
    }

    /** The text of the first shown view with this id in the list, or "". */
    private static CharSequence shownText(RecyclerView list, int id) {
        View row = rowWith(list, id);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText();
    }

    /** Opens the tab's date picker and taps this day (in this or the previous month). */
    private static void pickDay(V2MainActivity main, Calendar day) {
        AppSession.passSeconds(1);
        main.findViewById(R.id.vFilterDate).performClick();
        PopupWindow popup = shadowOf(AppSession.app()).getLatestPopupWindow();
        assertNotNull("the date picker", popup);
        View calendar = popup.getContentView();
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            visibleText(calendar, "\u2039").performClick();
        }
        visibleText(calendar, String.valueOf(day.get(Calendar.DAY_OF_MONTH))).performClick();
    }

    private static View visibleText(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = visibleText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The times of the alarm files shown, after expanding the shown time slots. */
    private static List<String> shownFileTimes(RecyclerView list) {
        View slot = rowWith(list, R.id.vStartTime);
        if (slot != null && rowWith(list, R.id.vAlarmType) == null) {
            slot.findViewById(R.id.vAll).performClick();
        }
        List<String> times = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView time = list.getChildAt(i).findViewById(R.id.vTime);
            if (time != null && time.isShown()) {
                times.add(time.getText().toString());
            }
        }
        return times;
    }

    /** Job 7: the date picker's day shows that day's alarms only, not the ones of the day shown before. */
    @Test
    public void job07DatePickerShowsThatDayOnly() {
        int yesterday = yesterdayNoon();
        V2MainActivity main = cloudCameraWithAlarms("ALMDAY1", yesterday);
        RecyclerView list = main.findViewById(R.id.vAlarmList);

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(yesterday * 1000L);
        pickDay(main, day);
        String clip = TimeFormatUtil.formatTime(yesterday * 1000L);
        AppSession.await("yesterday's clip only (shown: " + shownFileTimes(list) + ")",
                () -> shownFileTimes(list).equals(Collections.singletonList(clip)));
    }

    /** Job 7: a past day's cloud alarm selected and deleted is gone from the tab and the cloud. */
    @Test
    public void job07CloudAlarmDeleted() {
        int yesterday = yesterdayNoon();
        V2MainActivity main = cloudCameraWithAlarms("ALMDEL1", yesterday);
        RecyclerView list = main.findViewById(R.id.vAlarmList);
        int camId = SdkHost.get().cameraByUuid("ALMDEL1").id;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(yesterday * 1000L);
        pickDay(main, day);
        AppSession.await("yesterday's cloud clip", () -> shownFileTimes(list).size() == 1);

        rowWith(list, R.id.vTotalAlarm).findViewById(R.id.vDelete).performClick();
        AppSession.await("select mode", () -> main.findViewById(R.id.vDeleteSelect).isShown());
        rowWith(list, R.id.vAlarmType).findViewById(R.id.vItem).performClick();
        main.findViewById(R.id.vDeleteSelect).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        AppSession.awaitToast(R.string.delete_cloud_success);
        AppSession.await("the cloud clip gone", () -> SdkHost.get().cloudRecordings(camId, yesterday, yesterday + 20).isEmpty());
        AppSession.await("the tab without it", () -> shownFileTimes(list).isEmpty());
        assertEquals(1, SdkHost.get().cloudRecordings(camId, yesterday + 3600, Integer.MAX_VALUE).size());
    }

    /** Job 7: a camera with alarms is listed above one without, whatever the device list's order. */
    @Test
    public void job07CameraWithAlarmsListedFirst() {
        // A fresh install: the app database holds no alarm an earlier test stored.
        DatabaseHelper.getInstance(AppSession.app()).close();
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        V2MainActivity main = AppSession.startSignedIn("ALMORD1", "ALMORD2");
        MainWindowJobsTest.awaitRows(main.findViewById(R.id.vDeviceList), "ALMORD1 Online", "ALMORD2 Online");
        int camId = SdkHost.get().cameraByUuid("ALMORD2").id;
        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        SdkHost.get().insertTfCard(camId, 1024);
        assertNotNull(SdkHost.get().triggerAlarm(camId, 1, 20));
        IAlarmDao stored = DeviceDaoProvider.getAlarmDao(main);
        AppSession.await("the stored alarm", () -> stored.queryAllByUserIdAndCameraId(userId, camId).size() == 1);

        openAlarmTab(main);
        RecyclerView list = main.findViewById(R.id.vAlarmList);
        AppSession.await("ALMORD2 with its alarm listed first", () -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.vDeviceName);
                if (name != null && name.isShown()) {
                    names.add(name.getText().toString());
                }
            }
            return "1".contentEquals(shownText(list, R.id.vTotalAlarm)) && names.equals(Arrays.asList("ALMORD2", "ALMORD1"));
        });
    }

    /** An account without cameras: the tab says there are no alarms. */
    @Test
    public void noCamerasNoAlarms() {
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        V2MainActivity main = AppSession.startSignedIn();
        openAlarmTab(main);
        String noAlarm = main.getString(R.string.no_alarm);
        AppSession.await("\"" + noAlarm + "\"", () -> AppSession.visibleTexts(main).contains(noAlarm));
    }
}
