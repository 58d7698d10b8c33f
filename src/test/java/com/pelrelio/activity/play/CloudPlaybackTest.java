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
        // An alarm clip from two hours to one hour ago, and one recorded from now on.
        int earlier = (int) (System.currentTimeMillis() / 1000) - 7200;
        SdkHost.get().recordToCloud(camera.id, earlier, earlier + 3600, 100);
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
                    && TimelinePlaybackTest.showsRecordAt(timeline, earlier * 1000L + 1800000);
        });
        ShadowXmFilePlayController player = Shadow.extract(SdkRegistry.getInstance().xmGetFilePlayController());
        TextView rate = play.findViewById(R.id.tv_main_streamrate);
        AppSession.await("the latest recording plays", () -> rate.getText().toString().matches("[1-9][0-9]* kB/s")
                && player.shownTime() >= alarmAt / 1000);

        TimelinePlaybackTest.drag(timeline, -TimelinePlaybackTest.pixelsTo(timeline, earlier * 1000L + 1800000));
        AppSession.await("the earlier recording plays", () -> player.shownTime() >= earlier && player.shownTime() < earlier + 3600);

        // Issue 35: back on the cloud page, with a motion clip and then a PIR clip before it
        // uploaded since, playback plays the PIR clip, goes on into the motion clip, and the
        // timeline follows it.
        SdkHost.get().recordToCloud(camera.id, earlier + 3700, earlier + 3760, XmIndexAlarmFile.TYPE_MOTION);
        SdkHost.get().recordToCloud(camera.id, earlier + 3680, earlier + 3690, XmIndexAlarmFile.TYPE_PIR);
        play.finish();
        cloud.findViewById(R.id.rev_gotoPlayback).performClick();
        play = (CloudPlayBackActivity) AppSession.open(AppSession.nextStarted(CloudPlayBackActivity.class));
        play.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        XmTimelineView again = play.findViewById(R.id.play_timeline);
        AppSession.await("playing goes on into the motion clip, the timeline at it", () -> {
            again.draw(new Canvas(Bitmap.createBitmap(again.getWidth(), again.getHeight(), Bitmap.Config.ARGB_8888)));
            return player.shownTime() >= earlier + 3700 && Math.abs(again.getCenterTime().toMillis(false) - (earlier + 3700) * 1000L) < 5000;
        });
    }
}
