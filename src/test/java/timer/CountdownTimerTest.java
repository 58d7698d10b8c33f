package timer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Timers on the main looper tick with their period until stopped; one-shot runs tick once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountdownTimerTest {

    private static class Counter extends CountdownTimer {
        int ticks;

        Counter() {
            super(true, "TestTimer");
        }

        @Override
        public void onTick() {
            ticks++;
        }
    }

    @Test
    public void repeatingTimerTicksEveryPeriodUntilStopped() {
        Counter timer = new Counter();
        timer.start(1000L, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, timer.ticks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        assertEquals(3, timer.ticks);

        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, timer.ticks);
    }

    @Test
    public void oneShotAndRestartReplaceThePreviousRun() {
        Counter timer = new Counter();
        timer.start(2500L, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Restarting (as the "press back twice to exit" screens do) drops the pending tick.
        timer.stop();
        timer.startDelayed(2500L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, timer.ticks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, timer.ticks);
    }
}
