/*
 * Exposes a Backend, a schedule call taking a time, a JobInfo.Builder and a log string, and
 * clear().
 */
package storage.event;

import backend.Backend;
import android.app.job.JobInfo;

public interface EventStoreBackend {

    Backend getBackend();

    void schedule(long t, JobInfo.Builder builder, String log);

    void clear();
}
