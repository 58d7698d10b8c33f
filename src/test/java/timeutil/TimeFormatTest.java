package timeutil;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The time texts the schedule, alarm and cloud screens show, and the day keys of cloud paths.
 */
public class TimeFormatTest {
    private TimeZone saved;
    private long millis;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 9, 8, 5, 7);
        millis = c.getTimeInMillis();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void screensShowLocalTimeOfDay() {
        assertEquals("08:05", TimeFormatUtil.formatTime(millis));
        assertEquals("08:05", TimeFormatUtil.format(millis));
    }

    @Test
    public void datesAndDayKeys() {
        assertEquals("2024-03-09", TimeFormatUtil.formatDate(millis));
        assertEquals("20240309", TimeFormatUtil.formatDay(millis));
    }

    @Test
    public void logStampsAreFullLocalTime() {
        assertEquals("2024-03-09 08:05:07", TimeFormatter.format(millis));
        assertEquals("2024-03-09 08:05:07", TimeFormatter.formatSeconds(millis / 1000L));
    }
}
