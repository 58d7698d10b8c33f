package com.pelrelio.activity.play;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.view.widget.timeline.XmTimelineView;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 17, job 5: cloud playback from the camera's cloud service page: the cloud credential and
 * index from the stand-in draw the recordings on the timeline, and the cloud file plays.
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
        long alarmAt = System.currentTimeMillis();
        assertTrue(SdkHost.get().triggerAlarm(camera.id, 100, 60) != null);

        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        cloud.findViewById(R.id.rev_gotoPlayback).performClick();
        CloudPlayBackActivity play = (CloudPlayBackActivity) AppSession.open(AppSession.nextStarted(CloudPlayBackActivity.class));
        XmTimelineView timeline = play.findViewById(R.id.play_timeline);
        play.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        AppSession.await("cloud records on the timeline", () -> {
            timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
            return TimelinePlaybackTest.showsRecordAt(timeline, alarmAt + 30000);
        });
        AppSession.await("cloud file plays", () -> SdkRegistry.getInstance().xmGetFilePlayController().isCloudFileplaying());
    }
}
