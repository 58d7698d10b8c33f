package storage.event;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * An event as the event store keeps it: its row id, the transport context it was logged under
 * and the event itself.
 */
public abstract class TimeRange {

    public abstract long getId();

    public abstract TransportContext getTransportContext();

    public abstract EventInternal getEvent();
}
