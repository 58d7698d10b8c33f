package report;

import com.pelrelio.entity.web.LogEventEntity;

/**
 * A destination of the app's statistics events (PwEventStatistic hands each event to every
 * registered reporter).
 */
public interface EventReporter {
    void report(String eventId, String eventName, LogEventEntity eventAttrs);
}
