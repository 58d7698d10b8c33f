/*
 * Receives a log's start, its intermediate events and its finish.
 */
package logging;

import app.module.StringPair;

public interface LogSink {
    void onEvent(StringPair... params);

    boolean finish(boolean hasException, StringPair... params);

    void begin(StringPair... params);
}
