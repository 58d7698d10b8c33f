/*
 * Dagger module supplying event store settings under the named qualifiers SQLITE_DB_NAME,
 * SCHEMA_VERSION and PACKAGE_NAME. These are a fixed string, Schema.VERSION, and the Context's
 * package name scoped as a singleton; StoreConfig.DEFAULT is supplied unqualified.
 */
package storage.event;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.Module;
import com.google.android.datatransport.runtime.dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public abstract class DatabaseModule {

    @Provides
    @Named("SQLITE_DB_NAME")
    static String provideDatabaseName() {
        return "com.google.android.datatransport.events";
    }

    @Provides
    @Named("SCHEMA_VERSION")
    static int provideSchemaVersion() {
        return Schema.VERSION;
    }

    @Provides
    @Singleton
    @Named("PACKAGE_NAME")
    static String providePackageName(Context context) {
        return context.getPackageName();
    }

    @Provides
    static StoreConfig provideEvent() {
        return StoreConfig.DEFAULT;
    }
}
