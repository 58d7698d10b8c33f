/*
 * Dagger factory for the SQLITE_DB_NAME string. create always hands back one shared instance, and
 * each get calls DatabaseModule.provideDatabaseName through a non-null check.
 */
package storage.event;

import com.google.android.datatransport.runtime.dagger.internal.DaggerGenerated;
import com.google.android.datatransport.runtime.dagger.internal.QualifierMetadata;
import com.google.android.datatransport.runtime.dagger.internal.ScopeMetadata;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata
public final class DatabaseNameFactory implements Factory<String> {
  @Override
  public String get() {
    return provideDatabaseName();
  }

  public static DatabaseNameFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideDatabaseName() {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.provideDatabaseName());
  }

  /**
   * By JVM class-initialization rules, the holder builds the single instance the first time create
   * touches it.
   */
  private static final class InstanceHolder {
    private static final DatabaseNameFactory INSTANCE = new DatabaseNameFactory();
  }
}
