/*
 * Dagger factory for the SCHEMA_VERSION int. create always returns one shared instance, and each
 * get returns DatabaseModule.provideSchemaVersion.
 */
package storage.event;

import com.google.android.datatransport.runtime.dagger.internal.DaggerGenerated;
import com.google.android.datatransport.runtime.dagger.internal.QualifierMetadata;
import com.google.android.datatransport.runtime.dagger.internal.ScopeMetadata;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata
public final class SchemaVersionFactory implements Factory<Integer> {
  @Override
  public Integer get() {
    // The int is autoboxed to Integer here; there is no null check because a primitive cannot be
    // null.
    return provideSchemaVersion();
  }

  public static SchemaVersionFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static int provideSchemaVersion() {
    return DatabaseModule.provideSchemaVersion();
  }

  private static final class InstanceHolder {
    private static final SchemaVersionFactory INSTANCE = new SchemaVersionFactory();
  }
}
