package com.pelrelio.activity.play;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.AppSession;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import media.MediaDeleter;
import media.MediaInfoRecord;

/**
 * Snapshot and record from the live view's controls: the files go to the user's Pictures and
 * Movies folders; without storage permission the permission is asked for first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotRecordTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /** The control with this id (on whichever page of the control pager it sits). */
    static void tap(V2DevicePlayActivity play, int id) {
        View button = play.findViewById(id);
        assertNotNull(button);
        button.performClick();
    }

    private static boolean savedMedia(String user, String mimePrefix) {
        List<MediaInfoRecord> media = MediaDeleter.queryMedia(AppSession.app(), "_360eyesPro/" + user + "/");
        for (MediaInfoRecord record : media) {
            if (record.getMimeType().startsWith(mimePrefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void snapshotAndRecordAreSavedForTheUser() {
        V2DevicePlayActivity play = LiveViewTest.openFromDeviceList(AppSession.startSignedIn("SNAPCAM1"), "SNAPCAM1");
        String user = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
        TextView rate = play.findViewById(R.id.tv_main_streamrate);
        AppSession.await("the stream", () -> rate.getText().toString().matches("[1-9][0-9]*kB/s"));

        tap(play, R.id.btn_capture);
        ShadowActivity.PermissionsRequest asked = shadowOf(play).getLastRequestedPermission();
        assertNotNull("no permission asked for", asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));

        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        tap(play, R.id.btn_capture);
        AppSession.awaitToast(R.string.save_picture_success);
        AppSession.await("the picture in the media store", () -> savedMedia(user, "image/"));

        tap(play, R.id.btn_record);
        AppSession.await("a second of recording", new java.util.function.BooleanSupplier() {
            final long until = System.currentTimeMillis() + 1500;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > until;
            }
        });
        tap(play, R.id.btn_record);
        AppSession.awaitToast(R.string.save_video_success);
        AppSession.await("the clip in the media store", () -> savedMedia(user, "video/"));
    }
}
