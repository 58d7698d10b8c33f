package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import dao.DeviceDaoProvider;

/**
 * The live view's controls: sound on and off, the stream mode menu (the camera and the device
 * table keep the mode), push-to-talk (asks for the microphone first) and the light slider.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControlsTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /** The shown view with this id in any window (popups included). */
    private static View inAnyWindow(int id) {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            View found = root == null ? null : root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void soundStreamModeAndPushToTalk() {
        V2DevicePlayActivity play = LiveViewTest.openFromDeviceList(AppSession.startSignedIn("CTRLCAM1"), "CTRLCAM1");
        int cameraId = SdkHost.get().cameraByUuid("CTRLCAM1").id;
        IXmRealplayCameraCtrl realplay = SdkRegistry.getInstance().xmGetRealplayController();
        TextView rate = play.findViewById(R.id.tv_main_streamrate);
        AppSession.await("the stream", () -> rate.getText().toString().matches("[1-9][0-9]*kB/s"));

        boolean audio = realplay.isPlayAudioOpen();
        SnapshotRecordTest.tap(play, R.id.btn_sound);
        assertEquals(!audio, realplay.isPlayAudioOpen());
        SnapshotRecordTest.tap(play, R.id.btn_sound);
        assertEquals(audio, realplay.isPlayAudioOpen());

        SnapshotRecordTest.tap(play, R.id.btn_stream);
        AppSession.await("the stream mode menu", () -> inAnyWindow(R.id.menu_item_smooth_priority) != null);
        inAnyWindow(R.id.menu_item_smooth_priority).performClick();
        AppSession.await("the mode switched", () -> realplay.getStreamMode() == XmStreamMode.ModeFluency_DR);
        assertEquals(XmStreamMode.ModeFluency_DR.ordinal(), SdkHost.get().camera(cameraId).getSetting("streamMode"));
        int userId = SdkRegistry.getInstance().xmGetCurAccount().getmUserId();
        AppSession.await("the mode stored", () ->
                DeviceDaoProvider.getDeviceDao(AppSession.app()).queryByKey(userId, cameraId).getPlayMode() == 1);
        // The sub stream carries less.
        AppSession.await("the lower rate", () -> rate.getText().toString().matches("[1-9][0-9]?kB/s"));

        View talk = play.findViewById(R.id.btn_intercom);
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        assertNotNull(shadowOf(play).getLastRequestedPermission());
        assertTrue(Arrays.asList(shadowOf(play).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // With the sound on, talking closes it; after the release it comes back.
        SnapshotRecordTest.tap(play, R.id.btn_sound);
        assertTrue(realplay.isPlayAudioOpen());
        TextView tip = play.findViewById(R.id.intercom_state_tip);
        touch(talk, MotionEvent.ACTION_DOWN);
        AppSession.await("talking", () -> play.getString(R.string.release_intercom).contentEquals(tip.getText()));
        assertFalse(realplay.isPlayAudioOpen());
        touch(talk, MotionEvent.ACTION_UP);
        AppSession.await("talk ended", () -> play.getString(R.string.press_intercom).contentEquals(tip.getText()));
        AppSession.await("the sound back on", realplay::isPlayAudioOpen);
    }
}
