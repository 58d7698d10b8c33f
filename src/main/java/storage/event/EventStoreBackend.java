package storage.event;

import backend.Backend;
import backend.Job;

/**
 * Takes a time t, a job builder and a log string for scheduling.
 */
public interface EventStoreBackend {

    Backend getBackend();

    void schedule(long t, Job.Builder builder, String log);

    void clear();
}
