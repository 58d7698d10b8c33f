/*
 * Immutable TimeRange that pairs a stored row id with its TransportContext and EventInternal.
 * Equality and hashing use all three fields.
 */
package storage.event;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

final class PersistedEvent extends TimeRange {
  private final long id;
  private final TransportContext transportContext;
  private final EventInternal event;

  /**
   * Null context or event fails at construction, so equals and hashCode can dereference both
   * without checks.
   */
  PersistedEvent(long id, TransportContext transportContext, EventInternal event) {
    this.id = id;
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    } else {
      this.transportContext = transportContext;
      if (event == null) {
        throw new NullPointerException("Null event");
      } else {
        this.event = event;
      }
    }
  }

  @Override
  public EventInternal getEvent() {
    return this.event;
  }

  @Override
  public long getId() {
    return this.id;
  }

  @Override
  public TransportContext getTransportContext() {
    return this.transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else {
      // Any TimeRange with the same id, context and event counts as equal, not only another
      // PersistedEvent.
      if (o instanceof TimeRange) {
        TimeRange that = (TimeRange) o;
        if (this.id == that.getId() && this.transportContext.equals(that.getTransportContext()) && this.event.equals(that.getEvent())) {
          return true;
        }
      }

      return false;
    }
  }

  @Override
  public int hashCode() {
    // Each field is mixed by multiplying by 1000003 and xoring. id>>>32 ^ id folds the high 32
    // bits into the low ones, so for id 1 the first step gives 1000003 ^ 1 = 1000002.
    long h = 1L;
    h *= 1000003L;
    h ^= this.id >>> 32 ^ this.id;
    h *= 1000003L;
    h ^= (long) this.transportContext.hashCode();
    h *= 1000003L;
    h ^= (long) this.event.hashCode();
    return (int) h;
  }

  @Override
  public String toString() {
    return "PersistedEvent{id=" + this.id + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
  }
}
