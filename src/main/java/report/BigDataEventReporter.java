package report;

import com.google.gson.Gson;
import com.pelrelio.entity.web.LogEventEntity;

import logging.Logger;

/**
 * Reporter registered under "BigDataEventReporter": writes each event, as one JSON line with its
 * id and name, to the app log under the tag "BigData". This build has no big-data upload service.
 */
public class BigDataEventReporter implements EventReporter {

    static final String TAG = "BigData";

    private final Gson gson = new Gson();

    @Override
    public void report(String eventId, String eventName, LogEventEntity eventAttrs) {
        Logger.info(TAG, "id=" + eventId + " name=" + eventName + " data=" + gson.toJson(eventAttrs));
    }
}
