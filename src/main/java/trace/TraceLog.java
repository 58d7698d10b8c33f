package trace;

import android.util.Log;

/**
 * Trace lines that name the thread they come from, for following work across worker threads.
 * begin / threadStarted mark the start of a worker's run, mark / trace a point passed.
 */
public class TraceLog {
    private static final String TAG = "TraceLog";

    public static void begin(String name) {
        Log.i(TAG, "begin " + name + " " + threadInfo());
    }

    public static void threadStarted(String name) {
        begin(name);
    }

    public static void mark(String point) {
        Log.d(TAG, point + " " + threadInfo());
    }

    public static void trace(String point) {
        mark(point);
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void write(String msg) {
        log(msg);
    }

    public static void info(String msg) {
        log(msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** Name and id of the calling thread. */
    public static String threadInfo() {
        Thread t = Thread.currentThread();
        return "[" + t.getName() + "#" + t.getId() + "]";
    }

    public static long getThreadId() {
        return Thread.currentThread().getId();
    }
}
