package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.stub.SdkHost;
import com.pelrelio.AppSession;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live view's fullscreen button (landscape shows only the picture), the display-mode button
 * and the light slider, whose brightness reaches the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenLightTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /** What the system does for a screen that handles orientation changes itself. */
    private static void rotate(V2DevicePlayActivity play, int orientation) {
        Configuration config = new Configuration(play.getResources().getConfiguration());
        config.orientation = orientation;
        play.onConfigurationChanged(config);
    }

    private static boolean holds(Object setting, int value) {
        if (!(setting instanceof XmLedBright)) {
            return false;
        }
        XmLedBright bright = (XmLedBright) setting;
        return bright.getValue() == value || (bright.getValues() != null && bright.getValues()[0] == value);
    }

    @Test
    public void fullscreenOnAndOffAndLightBrightness() {
        V2DevicePlayActivity play = LiveViewTest.openFromDeviceList(AppSession.startSignedIn("FULLCAM1"), "FULLCAM1");
        int cameraId = SdkHost.get().cameraByUuid("FULLCAM1").id;
        TextView rate = play.findViewById(R.id.tv_main_streamrate);
        AppSession.await("the stream", () -> rate.getText().toString().matches("[1-9][0-9]*kB/s"));

        SnapshotRecordTest.tap(play, R.id.img_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        rotate(play, Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(play.findViewById(R.id.img_exitfull).isShown());
        assertFalse(play.findViewById(R.id.play_titlebar).isShown());
        assertFalse(play.findViewById(R.id.play_ctrlcontainer).isShown());
        assertFalse(play.findViewById(R.id.play_timelinecontainner).isShown());

        SnapshotRecordTest.tap(play, R.id.img_exitfull);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        rotate(play, Configuration.ORIENTATION_PORTRAIT);
        assertTrue(play.findViewById(R.id.img_fullscreen).isShown());
        assertTrue(play.findViewById(R.id.play_ctrlcontainer).isShown());
        assertTrue(play.findViewById(R.id.play_timelinecontainner).isShown());

        // The display-mode button shows only once the renderer says the picture has modes; the
        // stand-in's flat picture has none.
        assertFalse(play.findViewById(R.id.play_model_ly).isShown());

        // The lamp is at 40; the slider shows it, and a value set on it comes back as it was set.
        SdkHost.Camera camera = SdkHost.get().camera(cameraId);
        SdkRegistry.getInstance().xmGetInfoManager(cameraId).xmSetBrightness(40, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
            }
        });
        AppSession.await("the lamp at 40", () -> holds(camera.getSetting("brightness"), 40));
        SeekBar slider = openLightSlider(play);
        AppSession.await("the lamp's brightness on the slider", () -> slider.getProgress() == 40);
        slider.setProgress(65);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        AppSession.await("the brightness on the camera",
                () -> holds(camera.getSetting("brightness"), 65) || holds(camera.getSetting("lm"), 65));

        SnapshotRecordTest.tap(play, R.id.btn_light);
        AppSession.await("the slider gone", () -> LiveViewTest.shown(play, R.id.ctrl_light_seekBar) == null);
        SeekBar again = openLightSlider(play);
        AppSession.await("the slider as it was set", () -> again.getProgress() == 65);
    }

    private static SeekBar openLightSlider(V2DevicePlayActivity play) {
        SnapshotRecordTest.tap(play, R.id.btn_light);
        AppSession.await("the light slider", () -> LiveViewTest.shown(play, R.id.ctrl_light_seekBar) != null);
        return (SeekBar) LiveViewTest.shown(play, R.id.ctrl_light_seekBar);
    }
}
