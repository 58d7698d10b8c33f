package app.puwell.util.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logfile.LogFileManager;

/**
 * App log: each message goes to android.util.Log and, once {@link LogFileManager#setup} has run,
 * as a time-stamped line into the app log file.
 */
public final class LogUtil {
    static final String TAG = "AppLog";

    private LogUtil() {
    }

    public static void i(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void i(String format, Object... args) {
        write(Log.INFO, TAG, format(format, args));
    }

    public static void info(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void log(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void print(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void d(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void w(String msg) {
        write(Log.WARN, TAG, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        write(Log.ERROR, TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        write(Log.ERROR, TAG, msg + '\n' + Log.getStackTraceString(t));
    }

    /** The current local time as written in front of each file line. */
    public static String timestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** "Class.method(File:line)" of the code that called the method asking for it. */
    public static String getCallPosInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is this method, stack[1] the asker, stack[2] the asker's caller.
        if (stack.length < 3) {
            return "";
        }
        StackTraceElement e = stack[2];
        return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
    }

    private static void write(int priority, String tag, String msg) {
        String text = String.valueOf(msg);
        Log.println(priority, tag, text);
        LogFileManager.append(timestamp() + " " + tag + " " + text);
    }

    private static String format(String format, Object[] args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
