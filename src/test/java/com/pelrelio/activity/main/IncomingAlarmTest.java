package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.widget.tabfragment.PwFragmentTabHost;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dao.DeviceDaoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 9: an alarm a camera raises reaches the app (stored, the alarm tab's dot shows), and the
 * persistent message service drops a deleted camera's alarms; the SDK was initialised for the
 * chosen region by the init service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w400dp-h2000dp")
public class IncomingAlarmTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    @Test
    public void alarmIsStoredAndMarkedThenDroppedWithTheCamera() {
        V2MainActivity main = AppSession.startSignedIn("ALARMCAM1");
        // the init service asked for the chosen region's server and kept its code
        assertEquals(AppSession.REGION.toLowerCase(), main.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE)
                .getString("keycountry2servecode" + AppSession.REGION, null));
        RecyclerView list = main.findViewById(R.id.vDeviceList);
        MainWindowJobsTest.awaitRows(list, "ALARMCAM1 Online");
        PwFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        View dot = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.vAlarmPoint);
        assertNotNull(dot);
        assertTrue(dot.getVisibility() != View.VISIBLE);

        int camId = SdkHost.get().cameraByUuid("ALARMCAM1").id;
        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        XmAlarm alarm = SdkHost.get().triggerAlarm(camId, 1, 10);
        IAlarmDao alarms = DeviceDaoProvider.getAlarmDao(main);
        AppSession.await("the stored alarm", () -> alarms.queryAllByUserIdAndCameraId(userId, camId).size() == 1);
        DbXmAlarm stored = alarms.queryAllByUserIdAndCameraId(userId, camId).get(0);
        assertEquals(alarm.getmBeginTime(), stored.getBeginTime());
        assertEquals(alarm.getmRecordId(), stored.getRecordId());
        AppSession.await("the alarm tab's dot", () -> dot.getVisibility() == View.VISIBLE);

        AtomicBoolean deleted = new AtomicBoolean();
        SdkRegistry.getInstance().xmDeleteDevice(camId, "ALARMCAM1", new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                deleted.set(true);
            }

            @Override
            public void onErr(XmErrInfo info) {
            }
        });
        AppSession.await("the camera deleted and its alarms dropped",
                () -> deleted.get() && alarms.queryAllByUserIdAndCameraId(userId, camId).isEmpty());
    }
}
