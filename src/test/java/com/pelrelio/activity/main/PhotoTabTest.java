package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nordaren.core.sys.SdkRegistry;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.photo.MediaShowActivity;
import com.pelrelio.activity.photo.V2PhotoActivity;
import com.pelrelio.widget.tabfragment.PwFragmentTabHost;

import java.util.ArrayList;
import java.util.List;

import event.CaptureEvent;
import media.MediaDeleter;
import media.MediaInfoRecord;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 8: the photo tab lists the pictures the app saved for the signed-in user by day; a day
 * opens its grid, a picture opens full size, it can be shared and deleted, and the grid's
 * select all + delete removes the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w400dp-h2000dp")
public class PhotoTabTest {

    @Before
    public void setUp() {
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        AppSession.tearDown();
    }

    /**
     * A picture entered in the media store in the user's folder, as a capture in live view saves
     * it (the entry only: writing its bytes through the resolver needs java.io opened to
     * Robolectric on this JVM).
     */
    private static Uri placePicture(String user, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/_360eyesPro/" + user + "/");
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
        return AppSession.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The same, dated {@code added} (seconds). */
    private static Uri placePicture(String user, String name, long added) {
        Uri uri = placePicture(user, name);
        ContentValues date = new ContentValues();
        date.put(MediaStore.MediaColumns.DATE_ADDED, added);
        AppSession.app().getContentResolver().update(uri, date, null, null);
        return uri;
    }

    private static List<MediaInfoRecord> saved(String user) {
        return MediaDeleter.queryMedia(AppSession.app(), "_360eyesPro/" + user + "/");
    }

    @Test
    public void savedPicturesListedByDayOpenedSharedAndDeleted() {
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        V2MainActivity main = AppSession.startSignedIn();
        String user = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
        List<Uri> pictures = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            pictures.add(placePicture(user, "snap" + i + ".jpg"));
        }
        assertEquals(3, saved(user).size());

        ListView days = openPhotoTab(main, 2);
        days.performItemClick(days.getChildAt(1), 1, days.getAdapter().getItemId(1));

        V2PhotoActivity grid = (V2PhotoActivity) AppSession.open(AppSession.nextStarted(V2PhotoActivity.class));
        GridView cells = grid.findViewById(R.id.gridview_photo);
        assertEquals(3, cells.getAdapter().getCount());
        cells.performItemClick(cells.getChildAt(0), 0, 0);

        Intent showIntent = AppSession.nextStarted(MediaShowActivity.class);
        MediaShowActivity show = (MediaShowActivity) AppSession.open(showIntent);
        show.findViewById(R.id.imgbtn_share).performClick();
        Intent chooser = AppSession.nextStarted();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(pictures.contains(shared));

        show.findViewById(R.id.imgbtn_delete).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        AppSession.await("the picture deleted", () -> saved(user).size() == 2 && show.isFinishing());
        assertTrue(saved(user).stream().noneMatch(r -> r.getUri().equals(shared)));
        AppSession.returnResult(show, grid, showIntent);
        AppSession.await("the grid without it", () -> cells.getAdapter().getCount() == 2);

        grid.findViewById(R.id.btn_common_title_next).performClick();
        grid.findViewById(R.id.tv_photo_checkall).performClick();
        grid.findViewById(R.id.tv_photo_delete).performClick();
        AppSession.tapInLatestDialog(R.string.confirm);
        AppSession.await("every picture deleted", () -> saved(user).isEmpty() && grid.isFinishing());
        AppSession.await("the day gone from the tab", () -> days.getAdapter().getCount() == 0 || !days.isShown());
    }

    private static ListView openPhotoTab(V2MainActivity main, int rows) {
        PwFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        AppSession.await("the photo tab", () -> {
            Fragment shown = tabs.getFragment("1");
            return shown instanceof V3PhotoFragment && shown.isResumed();
        });
        ListView days = main.findViewById(R.id.v2_photo_listv);
        AppSession.await("the days with their pictures", () -> days.getAdapter() != null && days.getAdapter().getCount() == rows);
        return days;
    }

    /** The texts a view draws (its text views' lines). */
    private static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }
        });
        return texts;
    }

    /** Scrolled so the newest day's header is pinned over its row, a new picture that day shows its time there. */
    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void pinnedDayHeaderShowsTheNewestPicture() {
        shadowOf(AppSession.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        V2MainActivity main = AppSession.startSignedIn();
        String user = SdkRegistry.getInstance().xmGetCurAccount().getmUsername();
        long now = System.currentTimeMillis() / 1000L;
        for (int day = 0; day < 8; day++) {
            placePicture(user, "day" + day + ".jpg", now - 86400L * day - 180);
        }
        ListView days = openPhotoTab(main, 16);
        days.setSelection(1);
        AppSession.await("the newest day's header pinned", () -> days.getFirstVisiblePosition() == 1);
        String before = ((DateGroupItem) days.getAdapter().getItem(0)).lastDate;
        assertTrue(drawnTexts(days).contains(before));

        EventBus.getDefault().post(new CaptureEvent(placePicture(user, "new.jpg", now)));
        AppSession.await("the newest time", () -> !((DateGroupItem) days.getAdapter().getItem(0)).lastDate.equals(before));
        AppSession.await("still pinned", () -> days.getFirstVisiblePosition() == 1);
        assertTrue(drawnTexts(days).contains(((DateGroupItem) days.getAdapter().getItem(0)).lastDate));
    }
}
