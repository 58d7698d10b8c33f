/*
 * Cleans up stack traces for logging: filterStack drops frames up to the outermost one from the
 * logging package or loggerName and then caps the depth, and stackTraceToString renders a
 * throwable's full trace unless it or a cause is an UnknownHostException.
 */
package app.trace;

import logging.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class TraceUtils {
    private static final String packagePrefix;

    static {
        String name = Logger.class.getName();
        // 46 is the char code for '.', so the prefix is Logger's package including the
        // trailing dot, that is "logging.".
        packagePrefix = name.substring(0, name.lastIndexOf(46) + 1);
    }

    /**
     * A maxDepth of zero or less means no limit; with 5 frames and maxDepth 2 only the first 2 are
     * kept.
     */
    private static StackTraceElement[] truncate(StackTraceElement[] filtered, int maxDepth) {
        int curDepth = filtered.length;
        if (maxDepth > 0) {
            curDepth = Math.min(maxDepth, curDepth);
        }
        StackTraceElement[] ret = new StackTraceElement[curDepth];
        System.arraycopy(filtered, 0, ret, 0, ret.length);
        return ret;
    }

    public static StackTraceElement[] filterStack(StackTraceElement[] stackTraceElements, String loggerName, int maxDepth) {
        StackTraceElement[] filtered = skipFrames(stackTraceElements, loggerName);
        return truncate(filtered, maxDepth);
    }

    /**
     * Scans from the outermost frame inward and keeps only the frames after the last-indexed
     * match. Example: five frames with indices 0 to 2 in logging classes: i=4 and 3 miss, i=2
     * matches, startPos is 3 and frames 3 and 4 remain. With no match startPos stays 0 and all
     * frames are copied.
     */
    private static StackTraceElement[] skipFrames(StackTraceElement[] stackTraceElements, String loggerName) {
        int startPos = 0;
        int count = stackTraceElements.length;
        int i = count - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            String clsName = stackTraceElements[i].getClassName();
            if (clsName.startsWith(packagePrefix) || (loggerName != null && clsName.startsWith(loggerName))) {
                startPos = i + 1;
                break;
            }
            i--;
        }
        int startPos2 = count - startPos;
        StackTraceElement[] ret = new StackTraceElement[startPos2];
        System.arraycopy(stackTraceElements, startPos, ret, 0, ret.length);
        return ret;
    }

    /**
     * Returns an empty string when the throwable or any cause in its chain is an
     * UnknownHostException; otherwise the walk reaches a null cause and the whole trace is
     * printed.
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        Throwable tmp = throwable;
        do {
            if (tmp == null) {
                StringWriter stw = new StringWriter();
                PrintWriter pw = new PrintWriter(stw);
                throwable.printStackTrace(pw);
                pw.flush();
                return stw.toString();
            } else if (tmp instanceof UnknownHostException) {
                return "";
            } else {
                tmp = tmp.getCause();
            }
        } while (!(tmp instanceof UnknownHostException));
        return "";
    }
}
