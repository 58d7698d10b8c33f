package com.pelrelio.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.play.LiveViewTest;
import com.pelrelio.activity.play.V2DevicePlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import app.files.StoragePaths;

/**
 * Panorama from the live view: the union button, the sweep size, the camera's sweep on the SDK
 * stand-in and the joined picture shown and kept for the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecodeResource.class)
public class PanoramaTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    @Test
    public void panoramaSweepsTheCameraAndKeepsThePicture() {
        V2DevicePlayActivity play = LiveViewTest.openFromDeviceList(AppSession.startSignedIn("PANOCAM1"), "PANOCAM1");
        int cameraId = SdkHost.get().cameraByUuid("PANOCAM1").id;
        String user = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();

        play.findViewById(R.id.btn_union360).performClick();
        assertTrue(play.isFinishing());
        GotoUnionActivity choose = (GotoUnionActivity) AppSession.open(AppSession.nextStarted(GotoUnionActivity.class));
        assertTrue("the sample picture", choose.findViewById(R.id.img_problem_union).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        choose.findViewById(R.id.btn_middle).performClick();
        // Going on needs storage permission: it is asked for first.
        choose.findViewById(R.id.btn_finish).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(choose).getLastRequestedPermission();
        assertNotNull("no permission asked for", asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        Intent next;
        while ((next = shadowOf(AppSession.app()).getNextStartedActivity()) != null) {
            // only the system's permission prompt
            assertNull(next.getComponent());
        }
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        choose.findViewById(R.id.btn_finish).performClick();
        Intent sweepIntent = AppSession.nextStarted(V2ShakeMashineActivity.class);
        assertEquals(cameraId, sweepIntent.getIntExtra("device_camera_id", 0));
        assertEquals(102, sweepIntent.getIntExtra("shakemashine_union_type", 0));

        V2ShakeMashineActivity sweep = (V2ShakeMashineActivity) AppSession.open(sweepIntent);
        assertTrue(SdkRegistry.getInstance().xmGetPTZPlayController().isPTZPlaying());
        Intent showIntent = AppSession.nextStarted(ShowUnionPicActivity.class);
        assertTrue(sweep.isFinishing());
        String picture = showIntent.getStringExtra("FromPath");
        assertEquals(StoragePaths.getDeviceCaptureDir(user, cameraId) + File.separator + cameraId + ".jpg", picture);
        assertTrue(new File(picture).length() > 0);
        assertTrue("the panorama copied to the user's pictures",
                new File(StoragePaths.getCaptureDir(user), cameraId + "ptz.jpg").length() > 0);

        ShowUnionPicActivity show = (ShowUnionPicActivity) AppSession.open(showIntent);
        ImageView pic = show.findViewById(R.id.problem_pic);
        assertNotNull(((BitmapDrawable) pic.getDrawable()).getBitmap());
        assertTrue(LiveViewTest.shown(show, R.id.goto_play) != null);

        // Pinched in at one point and back out at another down to the fitted size, the picture
        // sits where it started.
        Matrix fitted = new Matrix(pic.getImageMatrix());
        pinch(pic, 0, 60, 60, 200, 500);
        assertTrue("zoomed in", pic.getImageMatrix().mapRadius(1) > fitted.mapRadius(1));
        pinch(pic, 1000, 200, 260, 500, 190);
        assertEquals(fitted, pic.getImageMatrix());
    }

    /** Two fingers about (x, y) moved from span {@code from} to span {@code to}, from time t. */
    private static void pinch(View view, long t, float x, float y, float from, float to) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int step = 0; step <= 12; step++) {
            float span = from + (to - from) * Math.min(step, 10) / 10;
            for (int i = 0; i < 2; i++) {
                ids[i] = new MotionEvent.PointerProperties();
                ids[i].id = i;
                ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = x + (i == 0 ? -span : span) / 2;
                at[i].y = y;
            }
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 12 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, step == 0 ? 1 : 2,
                    ids, at, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, x - to / 2, y, 0));
    }
}
