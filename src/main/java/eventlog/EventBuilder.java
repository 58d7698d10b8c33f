package eventlog;

import com.nordaren.core.model.XmAccount;
import com.pelrelio.entity.web.LogEventEntity;

import java.util.Map;

/**
 * Collects the parameters of one statistics event and builds it.
 */
public interface EventBuilder {

    /** The account's parameters, to pass to {@link #addParams}. */
    Map<String, Object> getAccountParams(XmAccount account);

    EventBuilder addParams(Map<String, Object> params);

    EventBuilder putParam(String key, Object value);

    /** The event of this type at this time (epoch milliseconds) with the parameters collected. */
    LogEventEntity build(String eventType, long time);
}
