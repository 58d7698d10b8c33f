package click;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A quick second tap is ignored; a tap after the interval goes through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickListenerTest {

    @Test
    public void doubleTapIsHandledOnce() {
        final int[] clicks = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        view.performClick();
        assertEquals(1, clicks[0]);

        ShadowSystemClock.advanceBy(Duration.ofMillis(ClickListener.MIN_INTERVAL_MS));
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
