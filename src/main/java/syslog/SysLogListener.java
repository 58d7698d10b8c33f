package syslog;

/**
 * Receives the SDK's log lines, one call per line.
 */
public interface SysLogListener {
    void onLog(String line);
}
