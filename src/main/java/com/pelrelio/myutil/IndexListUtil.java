package com.pelrelio.myutil;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.Collections;
import java.util.List;

/**
 * Ordering of alarm index entries.
 */
public class IndexListUtil {

    /** Sorts by start time, oldest first when ascending, else newest first. Null is left alone. */
    public static void sort(List<XmIndexAlarmFile> files, final boolean ascending) {
        if (files == null) {
            return;
        }
        Collections.sort(files, (a, b) -> ascending
                ? Long.compare(a.getCorrectStartTime(), b.getCorrectStartTime())
                : Long.compare(b.getCorrectStartTime(), a.getCorrectStartTime()));
    }
}
