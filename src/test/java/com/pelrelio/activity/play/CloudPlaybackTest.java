package com.pelrelio.activity.play;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.view.widget.timeline.XmTimelineView;
import com.nordaren.stub.SdkHost;
import com.nordaren.stub.ShadowXmFilePlayController;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.TimeZone;

/**
 * Issue 17, job 5: cloud playback from the camera's cloud service page: the cloud credential and
 * index from the stand-in draw the recordings on the timeline, the latest one plays (its frames
 * reach the screen: the rate shown), and dragging the timeline onto the other one plays that.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlaybackTest {

    @Before
    public void setUp() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    @Test
    public void cloudRecordingsShownAndPlayed() {
        // Both recordings lie in today: in the first two hours of a UTC day or its last hour the
        // phone is in Tokyo.
        TimeZone phoneZone = TimeZone.getDefault();
        long ofDay = System.currentTimeMillis() % (24 * 3600 * 1000L);
        TimeZone.setDefault(TimeZone.getTimeZone(ofDay >= 2 * 3600 * 1000L && ofDay < 23 * 3600 * 1000L ? "UTC" : "Asia/Tokyo"));
        try {
            playAndDrag();
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    private void playAndDrag() {
        TimelinePlaybackTest.signInWithTfCamera("CLOUDPB1");
        SdkHost.Camera camera = SdkHost.get().cameraByUuid("CLOUDPB1");
        SdkHost.get().buyCloudPlan(camera.id, 30);
        AppSession.awaitSdkTasks();
        DevCloudActivity cloud = (DevCloudActivity) AppSession.open(
                new Intent(AppSession.app(), DevCloudActivity.class).putExtra("device_camera_id", camera.id));
        PwSwitch cloudSwitch = cloud.findViewById(R.id.cloud_switch);
        AppSession.await("plan shown", cloudSwitch::isEnabled);
        AppSession.awaitSdkTasks();
        cloudSwitch.performClick();
        AppSession.await("cloud recording on", () -> camera.getSetting("cloud.since") != null);
        // Two hours ago a PIR clip and, after a gap, a motion clip; and an alarm clip recorded from now on.
        int pir = (int) (System.currentTimeMillis() / 1000) - 7200;
        SdkHost.get().recordToCloud(camera.id, pir, pir + 20, XmIndexAlarmFile.TYPE_PIR);
        SdkHost.get().recordToCloud(camera.id, pir + 40, pir + 60, XmIndexAlarmFile.TYPE_MOTION);
        long alarmAt = System.currentTimeMillis();
        assertTrue(SdkHost.get().triggerAlarm(camera.id, 100, 60) != null);

        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        cloud.findViewById(R.id.rev_gotoPlayback).performClick();
        CloudPlayBackActivity play = (CloudPlayBackActivity) AppSession.open(AppSession.nextStarted(CloudPlayBackActivity.class));
        XmTimelineView timeline = play.findViewById(R.id.play_timeline);
        play.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        AppSession.await("cloud records on the timeline", () -> {
            timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
            return TimelinePlaybackTest.showsRecordAt(timeline, alarmAt + 30000)
                    && TimelinePlaybackTest.showsRecordAt(timeline, pir * 1000L + 10000);
        });
        ShadowXmFilePlayController player = Shadow.extract(SdkRegistry.getInstance().xmGetFilePlayController());
        TextView rate = play.findViewById(R.id.tv_main_streamrate);
        AppSession.await("the latest recording plays", () -> rate.getText().toString().matches("[1-9][0-9]* kB/s")
                && player.shownTime() >= alarmAt / 1000);

        // Issue 40: the finger drags the timeline 12 s into the PIR clip; it plays, goes on into the
        // motion clip, and the timeline's centre follows.
        TimelinePlaybackTest.drag(timeline, -TimelinePlaybackTest.pixelsTo(timeline, pir * 1000L + 12000));
        AppSession.await("the PIR clip plays", () -> player.shownTime() >= pir && player.shownTime() < pir + 20);
        AppSession.await("playing goes on into the motion clip, the timeline at it", () -> {
            timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
            return player.shownTime() >= pir + 40 && Math.abs(timeline.getCenterTime().toMillis(false) - (pir + 40) * 1000L) < 5000;
        });
    }
}
