package com.pelrelio.activity.play;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.nordaren.core.sys.SdkRegistry;
import com.nordaren.core.view.widget.timeline.XmTimelineView;
import com.nordaren.stub.SdkHost;
import com.nordaren.stub.ShadowXmPlaybackController;
import com.pelrelio.AppSession;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.widget.calendarview.CustomCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * TF-card playback on the live view's timeline: the day's records from the camera's TF index, and
 * a day picked in the calendar whose recording then plays instead of the live stream.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelinePlaybackTest {

    @Before
    public void setUp() {
        // The timeline widget and android.text.format.Time read the main looper's clock: it starts
        // at the wall-clock time the camera stand-in records with.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppSession.setUp();
    }

    @After
    public void tearDown() {
        // The screens go, so nothing the last test played still holds the SDK's players.
        AppSession.endRun();
    }

    /**
     * Signs in and binds a camera whose firmware has the TF index and cloud storage, with a TF
     * card in (the main window opens once it is bound).
     */
    static V2MainActivity signInWithTfCamera(String uuid) {
        SdkHost.get().powerOnCamera(uuid, "IPC-C1").setFirmware("V6.0.12");
        LoginActivity login = AppSession.start();
        AppSession.typeAndSignIn(login, AppSession.register(AppSession.PASSWORD), AppSession.PASSWORD);
        Intent main = AppSession.nextStarted(V2MainActivity.class);
        AppSession.bindCamera(uuid, 16000);
        return (V2MainActivity) AppSession.open(main);
    }

    /**
     * Shows and draws the timeline as the screen would: Robolectric reports the window as not
     * visible to its views and draws none.
     */
    static XmTimelineView drawTimeline(V2DevicePlayActivity play) {
        XmTimelineView timeline = play.findViewById(R.id.play_timeline);
        if (timeline.getWindowVisibility() != View.VISIBLE) {
            play.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        }
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        return timeline;
    }

    /** Whether the timeline shows a recorded period covering this time. */
    static boolean showsRecordAt(XmTimelineView timeline, long millis) {
        try {
            java.lang.reflect.Field f = XmTimelineView.class.getDeclaredField("timelineModel");
            f.setAccessible(true);
            Object model = f.get(timeline);
            for (Object sign : (List<?>) model.getClass().getMethod("getSignRects").invoke(model)) {
                java.lang.reflect.Field range = sign.getClass().getDeclaredField("timeRange");
                range.setAccessible(true);
                timelineapi.TimeRect rect = (timelineapi.TimeRect) range.get(sign);
                if (rect.beginTime.toMillis(false) <= millis && rect.endTime.toMillis(false) >= millis) {
                    return true;
                }
            }
            return false;
        } catch (java.util.ConcurrentModificationException e) {
            return false; // the SDK's download thread is drawing the day's index: read again at the next poll
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String signs(XmTimelineView timeline) {
        StringBuilder sb = new StringBuilder();
        try {
            java.lang.reflect.Field f = XmTimelineView.class.getDeclaredField("timelineModel");
            f.setAccessible(true);
            Object model = f.get(timeline);
            for (Object sign : (List<?>) model.getClass().getMethod("getSignRects").invoke(model)) {
                java.lang.reflect.Field range = sign.getClass().getDeclaredField("timeRange");
                range.setAccessible(true);
                timelineapi.TimeRect rect = (timelineapi.TimeRect) range.get(sign);
                sb.append(rect.beginTime.format2445()).append('-').append(rect.endTime.format2445()).append(' ');
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    /** Midnight at the start of yesterday (local time), in milliseconds. */
    static long yesterdayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTimeInMillis();
    }

    /** Opens the calendar under the timeline and taps yesterday in it. */
    static void pickYesterday(V2DevicePlayActivity play) {
        play.findViewById(R.id.vSelectTime).performClick();
        AppSession.passSeconds(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        CustomCalendarView calendar = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            CustomCalendarView found = root == null ? null : findCalendar(root);
            if (found != null && found.isShown()) {
                calendar = found;
            }
        }
        assertTrue("the calendar is shown", calendar != null);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(yesterdayStart());
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            AppSession.findText(calendar, "\u2039").performClick();
        }
        View day = findDay(calendar, String.valueOf(yesterday.get(Calendar.DAY_OF_MONTH)));
        assertTrue("yesterday in the calendar", day != null);
        day.performClick();
    }

    private static CustomCalendarView findCalendar(View v) {
        if (v instanceof CustomCalendarView) {
            return (CustomCalendarView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CustomCalendarView found = findCalendar(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findDay(View v, String text) {
        if (v instanceof TextView && v.isShown() && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findDay(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets this much wall-clock time pass for the timeline's own threads (scroll animation, timers). */
    static void realPause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void tfTimelineShowsTheDayAndPlaysThePickedDay() {
        V2MainActivity main = signInWithTfCamera("TFCAM1");
        int cameraId = SdkHost.get().cameraByUuid("TFCAM1").id;
        // Yesterday from 23:00 to 23:59:59 on the card.
        long recStart = yesterdayStart() + 23 * 3600 * 1000L;
        long recEnd = recStart + 3599 * 1000L;
        SdkHost.get().recordToTfCard(cameraId, (int) (recStart / 1000), (int) (recEnd / 1000));

        V2DevicePlayActivity play = LiveViewTest.openFromDeviceList(main, "TFCAM1");
        XmTimelineView timeline = drawTimeline(play);
        // Today's TF index: the camera has recorded since it was bound.
        long bound = System.currentTimeMillis() - 2000;
        AppSession.await("today's records on the timeline", () -> showsRecordAt(timeline, bound));
        assertTrue(SdkRegistry.getInstance().xmGetRealplayController().isPlaying());

        pickYesterday(play);
        realPause(600);
        AppSession.await("yesterday's records played", () -> showsRecordAt(timeline, recStart + 60000)
                && SdkRegistry.getInstance().xmGetPlaybackController().isPlaying());
        assertTrue(!SdkRegistry.getInstance().xmGetRealplayController().isPlaying());
        // The day's first recording after the picked time plays: the timeline moved to it.
        AppSession.await("timeline moved to the recording", () -> {
            long centre = timeline.getCenterTime().toMillis(false);
            return centre >= recStart && centre <= recEnd;
        });
    }

    /** Pixels from the timeline's centre to this time (negative: earlier), at the timeline's scale. */
    static float pixelsTo(XmTimelineView timeline, long millis) {
        try {
            java.lang.reflect.Field f = XmTimelineView.class.getDeclaredField("timelineModel");
            f.setAccessible(true);
            Object model = f.get(timeline);
            return (Float) model.getClass().getMethod("timeToXOffset", long.class).invoke(model, millis);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger put on the timeline, moved slowly by dx pixels (to the right: back in time) and lifted. */
    static void drag(XmTimelineView timeline, float dx) {
        long down = SystemClock.uptimeMillis();
        float x = timeline.getWidth() / 2f;
        float y = timeline.getHeight() * 0.75f;
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void draggingTheTimelinePlaysTheCardFromThatTime() {
        // The half hour before now lies in today: in the first hour of a UTC day the phone is in Tokyo.
        TimeZone phoneZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(System.currentTimeMillis() % (24 * 3600 * 1000L) >= 3600 * 1000L ? "UTC" : "Asia/Tokyo"));
        try {
            dragToRecording();
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    private void dragToRecording() {
        V2MainActivity main = signInWithTfCamera("TFCAM2");
        int cameraId = SdkHost.get().cameraByUuid("TFCAM2").id;
        // Today from 40 to 10 minutes ago on the card.
        long recStart = (System.currentTimeMillis() - 40 * 60000L) / 1000 * 1000;
        long recEnd = recStart + 30 * 60000L;
        SdkHost.get().recordToTfCard(cameraId, (int) (recStart / 1000), (int) (recEnd / 1000));

        V2DevicePlayActivity play = LiveViewTest.openFromDeviceList(main, "TFCAM2");
        XmTimelineView timeline = drawTimeline(play);
        long target = recStart + 15 * 60000L;
        AppSession.await("the recording on the timeline", () -> showsRecordAt(timeline, target)
                && SdkRegistry.getInstance().xmGetRealplayController().isPlaying());
        AppSession.passSeconds(1);

        // The finger drags the timeline back to the recording; 400 ms after it lifts, the card plays.
        drag(timeline, -pixelsTo(timeline, target));
        long dropped = timeline.getCenterTime().toMillis(false);
        assertTrue("let go inside the recording: " + signs(timeline), dropped > recStart && dropped < recEnd);
        AppSession.await("the card played", () -> SdkRegistry.getInstance().xmGetPlaybackController().isPlaying());
        assertTrue(!SdkRegistry.getInstance().xmGetRealplayController().isPlaying());
        ShadowXmPlaybackController card = Shadow.extract(SdkRegistry.getInstance().xmGetPlaybackController());
        long from = card.playingFrom() * 1000L;
        assertTrue("plays from " + from + ", let go at " + dropped, Math.abs(from - dropped) <= 20000L);
    }

    @Test
    public void cameraOfflineWhenTheCardTimelineLoadsClosesTheScreen() {
        V2MainActivity main = signInWithTfCamera("TFCAM3");
        int cameraId = SdkHost.get().cameraByUuid("TFCAM3").id;
        LiveViewTest.onWifi();
        AppSession.await("the camera in the device list", () -> LiveViewTest.shown(main, R.id.dev_play) != null);
        SdkHost.get().setOnline(cameraId, false);
        SdkHost.get().setOnline(cameraId, true);
        AppSession.await("the camera online in the device list",
                () -> AppSession.visibleTexts(main).contains(main.getString(R.string.online) + "\n"));
        AppSession.awaitSdkTasks();
        LiveViewTest.shown(main, R.id.dev_play).performClick();
        Intent live = AppSession.nextStarted(V2DevicePlayActivity.class);
        // The camera drops off while the screen opens.
        SdkHost.get().setOnline(cameraId, false);
        AppSession.await("the camera offline in the device list",
                () -> !AppSession.visibleTexts(main).contains(main.getString(R.string.online) + "\n"));
        ShadowToast.reset();

        // The timeline loads the card's day, finds the camera offline: the toast, and back after 2 s.
        V2DevicePlayActivity play = (V2DevicePlayActivity) AppSession.open(live);
        drawTimeline(play);
        AppSession.awaitToast(R.string.camera_is_not_online);
        AppSession.await("the screen closed", play::isFinishing);
    }
}
