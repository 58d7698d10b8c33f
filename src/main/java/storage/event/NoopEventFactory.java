/*
 * Dagger factory for the unqualified StoreConfig. create always returns one shared instance, and
 * each get returns DatabaseModule.provideEvent, which is StoreConfig.DEFAULT, after a non-null
 * check.
 */
package storage.event;

import com.google.android.datatransport.runtime.dagger.internal.DaggerGenerated;
import com.google.android.datatransport.runtime.dagger.internal.QualifierMetadata;
import com.google.android.datatransport.runtime.dagger.internal.ScopeMetadata;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NoopEventFactory implements Factory<StoreConfig> {
  @Override
  public StoreConfig get() {
    return provideConfig();
  }

  public static NoopEventFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StoreConfig provideConfig() {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.provideEvent());
  }

  /**
   * The holder class delays building the instance until create first reads it, and the JVM makes
   * that one-time creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final NoopEventFactory INSTANCE = new NoopEventFactory();
  }
}
