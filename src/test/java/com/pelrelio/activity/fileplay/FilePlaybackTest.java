package com.pelrelio.activity.fileplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.photo.PlayMp4FileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File playback screens: nothing in the program starts V2FilePlayActivity or
 * PlayMp4FileActivity, so they are only opened as the system would start them, signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePlaybackTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    private static Activity openAndStay(Intent intent) {
        Activity shown = AppSession.open(intent);
        AppSession.passSeconds(1);
        assertFalse(shown.getClass().getSimpleName() + " closed", shown.isFinishing());
        return shown;
    }

    @Test
    public void filePlaybackScreensOpen() throws IOException {
        V2MainActivity main = AppSession.startSignedIn();

        openAndStay(new Intent(main, V2FilePlayActivity.class));

        File clip = new File(main.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[16]);
        }
        Activity mp4 = openAndStay(new Intent(main, PlayMp4FileActivity.class)
                .putExtra("mp4_path", clip.getPath()));
        assertEquals(clip.getPath(), ((TextView) mp4.findViewById(R.id.path_tv)).getText().toString());
    }
}
