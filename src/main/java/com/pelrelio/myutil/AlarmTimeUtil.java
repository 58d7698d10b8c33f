package com.pelrelio.myutil;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Day ranges of the alarm lists. Stored alarm records count time in wall-clock seconds (epoch
 * seconds shifted by the zone offset), so the ranges here are in that unit too.
 */
public final class AlarmTimeUtil {

    /** Days the alarm list covers: today and the seven before. */
    public static final int DAY_COUNT = 8;
    /** Days an alarm's picture stays on the device without a cloud plan. */
    public static final int KEEP_DAYS = 5;

    private AlarmTimeUtil() {
    }

    /** Day key (folder name of a day's files), e.g. "20240309". */
    public static String formatDate(long millis) {
        return TimezoneUtils.formatDay(millis);
    }

    /** Day key of the moment, as used for the cloud folders of that day. */
    public static String formatTime(long millis) {
        return TimezoneUtils.formatDay(millis);
    }

    /**
     * {begins, ends} of today (index 0) and the days before it (index i = i days ago), in
     * wall-clock seconds.
     */
    public static long[][] getDayRanges() throws ParseException {
        return ranges(DAY_COUNT);
    }

    /** {{begin}, {end}} of today, in wall-clock seconds. */
    public static long[][] getCurrentDayRange() throws ParseException {
        return ranges(1);
    }

    private static long[][] ranges(int days) throws ParseException {
        long[] today = TimezoneUtils.getTimeRange();
        long[][] ranges = new long[2][days];
        for (int i = 0; i < days; i++) {
            ranges[0][i] = today[0] - i * 86400L;
            ranges[1][i] = today[1] - i * 86400L;
        }
        return ranges;
    }

    /** The dates of the days of getDayRanges, in the phone's date format. */
    public static String[] getDayTitles(Context context) {
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        String[] titles = new String[DAY_COUNT];
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < DAY_COUNT; i++) {
            titles[i] = format.format(new Date(day.getTimeInMillis()));
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return titles;
    }

    /**
     * Whether an alarm that began at beginTime (wall-clock seconds) lies beyond the KEEP_DAYS
     * days whose pictures can still be fetched.
     */
    public static boolean isInAlarmTime(long beginTime) throws ParseException {
        return isInAlarmTimeWithConfig(beginTime, KEEP_DAYS);
    }

    /** Like isInAlarmTime, for a cloud plan that keeps dayCount days. */
    public static boolean isInAlarmTimeWithConfig(long beginTime, int dayCount) throws ParseException {
        long firstKeptDay = TimezoneUtils.getTimeRange()[0] - (dayCount - 1) * 86400L;
        return beginTime < firstKeptDay;
    }
}
