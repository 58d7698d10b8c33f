package logsetup;

import syslog.SysLogListener;

/**
 * Lets the app take the SDK's log lines: the listener set here is where they are handed.
 */
public class LoggerConfiger {
    private volatile SysLogListener logListener;

    public void setLogListener(SysLogListener listener) {
        this.logListener = listener;
    }
}
