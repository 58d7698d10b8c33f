package timeutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Day ranges and time conversions the alarm list and the schedule screens rely on.
 */
public class CloudTimeUtilTest {

    private TimeZone savedZone;

    @Before
    public void setZone() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c;
    }

    @Test
    public void dayRangeCoversTheLocalDayInclusive() {
        long[] range = new long[2];
        CloudTimeUtil.getDayRange(at(2024, Calendar.MARCH, 5, 17, 30), range);
        // 2024-03-05 00:00 at UTC+8 is 2024-03-04 16:00 UTC.
        assertEquals(1709568000L, range[0]);
        assertEquals(1709568000L + 86400L - 1L, range[1]);

        long[] expired = new long[2];
        CloudTimeUtil.getExpiredTime(at(2024, Calendar.MARCH, 5, 0, 0), expired);
        assertEquals(range[0], expired[0]);
        assertEquals(range[1], expired[1]);
    }

    @Test
    public void cloudAndDatabaseTimesBecomeEpochMillis() {
        assertEquals(1709568000000L, CloudTimeUtil.fromCloudTime(1709568000L));
        // Database times are local wall-clock seconds: 8 hours ahead of UTC here.
        assertEquals(1709568000000L, CloudTimeUtil.fromDbTime(1709568000L + 8 * 3600L));
    }

    @Test
    public void scheduleTimesAreTodayAfterLocalMidnight() {
        Calendar midnight = CalendarHelper.toDayStart(Calendar.getInstance());
        assertEquals(midnight.getTimeInMillis() + 90 * 60_000L, CloudTimeUtil.minutesToTime(90));
        assertEquals(midnight.getTimeInMillis() + 3_600_000L, CloudTimeUtil.fromInterval(3600));
        assertEquals(CloudTimeUtil.fromInterval(3600), CloudTimeUtil.intervalToTime(3600));
    }

    @Test
    public void calendarHelperDayArithmetic() {
        Calendar evening = at(2024, Calendar.DECEMBER, 31, 23, 59);
        Calendar start = CalendarHelper.toDayStart(evening);
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, evening.get(Calendar.MINUTE)); // the source is not changed
        assertTrue(CalendarHelper.isSameDay(start, evening));

        CalendarHelper.toNextDay(start);
        assertEquals(2025, start.get(Calendar.YEAR));
        assertFalse(CalendarHelper.isSameDay(start, evening));

        Calendar end = (Calendar) evening.clone();
        CalendarHelper.normalize(end);
        CalendarHelper.setTimeOfDay(end, 23, 59, 59);
        CalendarHelper.addMillis(end, 1000);
        assertEquals(start.getTimeInMillis(), end.getTimeInMillis());
    }
}
