/*
 * Persists events per TransportContext. persist returns a TimeRange handle or null, loadEvents
 * gives handles back, and deleteEvents and markFailed act on them. A next call time per context is
 * stored alongside. The interface is marked for worker threads and, being Closeable, is closed
 * when done.
 */
package storage.event;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import java.io.Closeable;

@WorkerThread
public interface EventStore extends Closeable {

    boolean hasPendingEvents(TransportContext context);

    @Nullable
    TimeRange persist(TransportContext context, EventInternal event);

    Iterable<TimeRange> loadEvents(TransportContext context);

    void deleteEvents(Iterable<TimeRange> events);

    void markFailed(Iterable<TimeRange> events);

    int cleanUp();

    Iterable<TransportContext> loadContexts();

    void recordNextCallTime(TransportContext context, long time);

    long getNextCallTime(TransportContext context);
}
