package com.pelrelio.myutil;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Names of the cloud index files (one per camera and day, in the day's folder) and a few text
 * helpers.
 */
public final class CloudIndexUtil {

    private static final Pattern DAY_KEY = Pattern.compile("\\d{8}");
    private static final Pattern PHONE = Pattern.compile("\\+?\\d{6,15}");

    private CloudIndexUtil() {
    }

    /** File name of the index of the day with key day ("yyyyMMdd"); "" when day is no day key. */
    public static String getIndexFileName(String day) {
        if (day == null || !DAY_KEY.matcher(day).matches()) {
            return "";
        }
        return day + ".index";
    }

    public static String getIndexName(String day) {
        return getIndexFileName(day);
    }

    /** "yyyyMMddHHmmss" of a wall-clock time given as milliseconds (see TimezoneUtils.toLocalTime). */
    public static String toFileTimeString(long wallClockMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(wallClockMillis));
    }

    /** A phone number: 6 to 15 digits, optionally after a "+". */
    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text).matches();
    }

    /**
     * text cut at the positions in pins, segment i drawn in colour resource colors[i]; a position
     * outside the text leaves the text plain.
     */
    public static CharSequence styleText(Context context, String text, int[] pins, int[] colors) {
        SpannableString styled = new SpannableString(text);
        int start = 0;
        for (int i = 0; i <= pins.length && i < colors.length; i++) {
            int end = i < pins.length ? pins[i] : text.length();
            if (end < start || end > text.length()) {
                return text;
            }
            styled.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colors[i])), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        return styled;
    }
}
