/*
 * Passes the host name and pattern to StringResolver.resolve and returns its result.
 */
package app.init;

public final class TextHelper {
    public static String resolveString(String hostName, String pattern) {
        return StringResolver.resolve(hostName, pattern);
    }
}
