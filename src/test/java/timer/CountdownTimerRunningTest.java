package timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * isRunning, as the fetch task timer relies on it before scheduling again: true while a tick is
 * to come, false after stop or after the single tick of a non-repeating run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountdownTimerRunningTest {

    private static class CountingTimer extends CountdownTimer {
        int ticks;

        CountingTimer() {
            super(true, "test");
        }

        @Override
        public void onTick() {
            ticks++;
        }
    }

    @Test
    public void repeatingRunStaysRunningUntilStopped() {
        CountingTimer timer = new CountingTimer();
        assertFalse(timer.isRunning());
        timer.start(1000, true);
        assertTrue(timer.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(3, timer.ticks);
        assertTrue(timer.isRunning());
        timer.stop();
        assertFalse(timer.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(3, timer.ticks);
    }

    @Test
    public void singleRunEndsWithItsTick() {
        CountingTimer timer = new CountingTimer();
        timer.startDelayed(500);
        assertTrue(timer.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, timer.ticks);
        assertFalse(timer.isRunning());
    }
}
