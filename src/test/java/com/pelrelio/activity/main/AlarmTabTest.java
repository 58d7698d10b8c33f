package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dao.DeviceDaoProvider;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.widget.tabfragment.PwFragmentTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 7: the alarm tab lists, per owned camera, the day's alarm clips; a clip opens playback at
 * its time; the type filter hides other types; long press selects for deletion (only cloud alarms
 * of past days can be deleted); an account without cameras has no alarms.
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
