/*
 * Base of the action logs. Every LogSink entry point funnels its pairs into handleEvents, which
 * subclasses override while calling super first, and this base keeps the timestamped lines from
 * "log" pairs.
 */
package logging;

import app.module.StringPair;
import timeutil.TimeFormatter;

public class LogBase implements LogSink {
    protected boolean hasException = false;
    protected boolean outOfTime = false;
    protected StringBuilder logBuilder = new StringBuilder();

    public LogBase() {
        this.logBuilder.append("\r\n");
    }

    public void onEvent(StringPair... params) {
        this.handleEvents(params);
    }

    /**
     * Handles the pairs before storing hasException, and always reports completion as true.
     */
    public boolean finish(boolean hasException, StringPair... params) {
        this.handleEvents(params);
        this.hasException = hasException;
        return true;
    }

    public void begin(StringPair... params) {
        this.handleEvents(params);
    }

    public String getLog() {
        return this.logBuilder.toString();
    }

    protected void handleEvents(StringPair... params) {
        StringPair[] pairs = params;
        int count = params.length;

        for (int index = 0; index < count; ++index) {
            StringPair pair = pairs[index];
            // Each log pair appends a line of the form time#text followed by CRLF.
            if (pair.first.toLowerCase().equals("log")) {
                this.logBuilder.append(TimeFormatter.currentTime()).append("#").
                        append((String) pair.second).append("\r\n");

            }
        }

    }
}
