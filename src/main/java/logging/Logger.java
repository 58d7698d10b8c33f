package logging;

import android.util.Log;

import java.util.Locale;

/**
 * The app's static log front: every call goes to android.util.Log under the given tag (or
 * {@link #DEFAULT_TAG}). The format variants accept both {@code %s}-style and {@code {}}-style
 * placeholders; a first argument without placeholders followed by a format string is a tag.
 */
public class Logger {
    public static final String DEFAULT_TAG = "PwLog";

    /** Only for subclasses that hand a logger object out (the SDK's logger config). */
    protected Logger() {
    }

    // ---- plain messages

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String format, Object... args) {
        Log.d(DEFAULT_TAG, format(format, args));
    }

    public static void debug(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** A format with its arguments, or a tag followed by a format and its arguments. */
    public static void debug(String first, Object... args) {
        logComposed(Log.DEBUG, first, args);
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void tagDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String format, Object... args) {
        Log.i(DEFAULT_TAG, format(format, args));
    }

    public static void info(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    /** A format with its arguments, or a tag followed by a format and its arguments. */
    public static void info(String first, Object... args) {
        logComposed(Log.INFO, first, args);
    }

    public static void infoWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void tagInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logTagged(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void label(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void record(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void write(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void write(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void writeTagged(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void traceTagged(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /** A message with a detail object; a Throwable detail is logged with its stack trace. */
    public static void warn(String msg, Object detail) {
        if (detail instanceof Throwable) {
            Log.w(DEFAULT_TAG, String.valueOf(msg), (Throwable) detail);
        } else {
            Log.w(DEFAULT_TAG, msg + " " + detail);
        }
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * A message with a detail object: a Throwable detail is logged with its stack trace, a
     * message with a placeholder is filled with the detail, anything else is appended.
     */
    public static void error(String msg, Object detail) {
        if (detail instanceof Throwable) {
            Log.e(DEFAULT_TAG, String.valueOf(msg), (Throwable) detail);
        } else if (hasPlaceholder(msg)) {
            Log.e(DEFAULT_TAG, format(msg, detail));
        } else {
            Log.e(DEFAULT_TAG, msg + " " + detail);
        }
    }

    public static void error(String format, Object... args) {
        Log.e(DEFAULT_TAG, format(format, args));
    }

    public static void exception(String msg, Throwable e) {
        Log.e(DEFAULT_TAG, String.valueOf(msg), e);
    }

    // ---- formatted messages

    public static void infof(String first, Object... args) {
        logComposed(Log.INFO, first, args);
    }

    public static void infoFormat(String first, Object... args) {
        logComposed(Log.INFO, first, args);
    }

    public static void logf(String first, Object... args) {
        logComposed(Log.INFO, first, args);
    }

    public static void logFormat(String first, Object... args) {
        logComposed(Log.INFO, first, args);
    }

    public static void debugFormat(String first, Object... args) {
        logComposed(Log.DEBUG, first, args);
    }

    public static void logDebugFormat(String first, Object... args) {
        logComposed(Log.DEBUG, first, args);
    }

    public static void logWarnFormat(String first, Object... args) {
        logComposed(Log.WARN, first, args);
    }

    public static void logArg(String format, Object arg) {
        Log.i(DEFAULT_TAG, format(format, arg));
    }

    public static void logArgs(String format, Object... args) {
        Log.i(DEFAULT_TAG, format(format, args));
    }

    public static void logThreeArgs(String format, Object first, Object second, Object third) {
        Log.i(DEFAULT_TAG, format(format, first, second, third));
    }

    public static void logPair(String format, Object first, Object second) {
        Log.i(DEFAULT_TAG, format(format, first, second));
    }

    public static void logTriple(String format, Object first, Object second, Object third) {
        Log.i(DEFAULT_TAG, format(format, first, second, third));
    }

    public static void logWithArg(String format, Object arg) {
        Log.i(DEFAULT_TAG, format(format, arg));
    }

    public static void logWithArgs(String format, Object... args) {
        Log.i(DEFAULT_TAG, format(format, args));
    }

    // ---- call-site information

    /** Logs and returns the caller's position. */
    public static String trace() {
        String pos = callerAt(1);
        Log.v(DEFAULT_TAG, pos);
        return pos;
    }

    public static String callerInfo() {
        return callerAt(1);
    }

    public static String getCallerInfo() {
        return callerAt(1);
    }

    public static String getCallInfo() {
        return callerAt(1);
    }

    public static String getCallPosition() {
        return callerAt(1);
    }

    /** The stack below the caller, one frame a line. */
    public static String getStackInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < stack.length; i++) {
            sb.append("\n\tat ").append(stack[i]);
        }
        return sb.toString();
    }

    /** The lowest priority that android.util.Log reports as enabled for the default tag. */
    public static int getLogLevel() {
        for (int level = Log.VERBOSE; level <= Log.ASSERT; level++) {
            if (Log.isLoggable(DEFAULT_TAG, level)) {
                return level;
            }
        }
        return Log.ASSERT;
    }

    /**
     * "Class.method(File:line)" of the frame {@code depth} levels above the public Logger method
     * that asks.
     */
    private static String callerAt(int depth) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is callerAt, stack[1] the public Logger method, stack[2] its caller.
        int index = 1 + depth;
        if (index >= stack.length) {
            return "";
        }
        StackTraceElement e = stack[index];
        return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
    }

    private static void logComposed(int priority, String first, Object[] args) {
        String tag = DEFAULT_TAG;
        String msg;
        if (!hasPlaceholder(first) && args != null && args.length > 0 && args[0] instanceof String) {
            tag = first;
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            msg = format((String) args[0], rest);
        } else {
            msg = format(first, args);
        }
        Log.println(priority, tag, msg);
    }

    private static boolean hasPlaceholder(String s) {
        return s != null && (s.contains("%") || s.contains("{}"));
    }

    /** Fills {@code {}} placeholders in order, otherwise applies String.format. */
    static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        if (format.contains("{}")) {
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int arg = 0;
            int at;
            while ((at = format.indexOf("{}", from)) >= 0 && arg < args.length) {
                sb.append(format, from, at).append(args[arg++]);
                from = at + 2;
            }
            sb.append(format.substring(from));
            return sb.toString();
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
