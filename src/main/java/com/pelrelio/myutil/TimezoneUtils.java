package com.pelrelio.myutil;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import store.WeekStorage;

/**
 * Time formatting in the phone's zone, zone lookups, and the day keys of cloud index folders
 * ("yyyyMMdd", the same as TimeFormatUtil.formatDay). Stored alarm records count time in
 * wall-clock seconds (epoch seconds shifted by the zone offset); see getTimeRange.
 */
public final class TimezoneUtils {

    private TimezoneUtils() {
    }

    private static String format(String pattern, long millis, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    private static String format(String pattern, long millis) {
        return format(pattern, millis, TimeZone.getDefault());
    }

    /** Day key of the local day, e.g. "20240309". */
    public static String formatDay(long millis) {
        return format("yyyyMMdd", millis);
    }

    /** Name of the cloud index folder of the local day: its day key. */
    public static String toFolderName(long millis) {
        return formatDay(millis);
    }

    public static String getTimeName(long millis) {
        return formatDay(millis);
    }

    /** Local time of day with seconds, e.g. "08:05:30". */
    public static String formatTime(long millis) {
        return format("HH:mm:ss", millis);
    }

    /** A time of day given as seconds after midnight, e.g. 52200 gives "14:30". */
    public static String formatTime(int secondsOfDay) {
        return String.format(Locale.US, "%02d:%02d", secondsOfDay / 3600, secondsOfDay % 3600 / 60);
    }

    /** Local date, e.g. "2024-03-09". */
    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** UTC date and time, e.g. "2024-03-09 00:05:30". */
    public static String formatUtc(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis, TimeZone.getTimeZone("UTC"));
    }

    /** The day a photo or video is grouped under in the album, e.g. "2024-03-09". */
    public static String toTransTime(long millis) {
        return formatDate(millis);
    }

    public static String toDateString(long millis) {
        return formatDate(millis);
    }

    /** Local time of day, e.g. "08:05". */
    public static String toTimeString(long millis) {
        return format("HH:mm", millis);
    }

    /** Epoch milliseconds shifted by the zone offset at that moment: the wall-clock reading as if it were UTC. */
    public static long toLocalTime(long millis) {
        return millis + TimeZone.getDefault().getOffset(millis);
    }

    /** Epoch seconds of a "type_yyyyMMdd_HH_mm_ss" local time (the name of a recorded file). */
    public static long parseSeconds(String fileTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US);
        return format.parse(fileTime.substring(fileTime.indexOf('_') + 1)).getTime() / 1000L;
    }

    /**
     * Today's {begin, end} in wall-clock seconds, the unit of stored alarm records: local midnight
     * and 23:59:59 read as UTC.
     */
    public static long[] getTimeRange() throws ParseException {
        String day = formatDate(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new long[]{
                format.parse(day + " 00:00:00").getTime() / 1000L,
                format.parse(day + " 23:59:59").getTime() / 1000L
        };
    }

    /** Whether a new week (from Monday 00:00, local) began since the time WeekStorage keeps. */
    public static boolean isNewWeek() {
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        if (monday.getTimeInMillis() > System.currentTimeMillis()) {
            monday.add(Calendar.WEEK_OF_YEAR, -1);
        }
        return WeekStorage.getTime() < monday.getTimeInMillis();
    }

    /**
     * Index in zones ("GMT+08:00" style) of the phone's current UTC offset; without an exact
     * entry, the index of the nearest offset.
     */
    public static int getZoneIndex(String[] zones) {
        long now = System.currentTimeMillis();
        int offset = TimeZone.getDefault().getOffset(now);
        int best = 0;
        long bestDiff = Long.MAX_VALUE;
        for (int i = 0; i < zones.length; i++) {
            long diff = Math.abs(TimeZone.getTimeZone(zones[i]).getOffset(now) - (long) offset);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = i;
            }
        }
        return best;
    }

    public static int getZoneType(String[] zones) {
        return getZoneIndex(zones);
    }

    public static int getLocalZoneIndex(String[] zones) {
        return getZoneIndex(zones);
    }

    /** Closes the soft keyboard opened for view; the text stays. */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Lower-case hex MD5 of text's UTF-8 bytes (32 characters). */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
