package storage.event;

import com.google.android.datatransport.runtime.dagger.internal.DaggerGenerated;
import com.google.android.datatransport.runtime.dagger.internal.QualifierMetadata;
import com.google.android.datatransport.runtime.dagger.internal.ScopeMetadata;

import di.BindingFactory;
import di.Checks;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NoopEventFactory implements BindingFactory<StoreConfig> {
  @Override
  public StoreConfig get() {
    return provideConfig();
  }

  public static NoopEventFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The module's result passes through Checks.notNull.
   */
  public static StoreConfig provideConfig() {
    return Checks.notNull(DatabaseModule.provideEvent());
  }

  /**
   * Instance is created on the first create() call.
   */
  private static final class InstanceHolder {
    private static final NoopEventFactory INSTANCE = new NoopEventFactory();
  }
}
