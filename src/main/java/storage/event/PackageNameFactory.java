/*
 * Dagger factory for the PACKAGE_NAME string, built from a Context provider. Each get pulls a
 * Context and returns DatabaseModule.providePackageName on it, checked for null.
 */
package storage.event;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.DaggerGenerated;
import com.google.android.datatransport.runtime.dagger.internal.QualifierMetadata;
import com.google.android.datatransport.runtime.dagger.internal.ScopeMetadata;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class PackageNameFactory implements Factory<String> {
    private final Provider<Context> contextProvider;

    public PackageNameFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        // A Context is requested from the provider on every call; this factory itself caches
        // nothing, so the singleton scope must be applied by whatever wraps it.
        return providePackageName(contextProvider.get());
    }

    /**
     * Unlike the holder-based factories, this returns a new instance on each call because it
     * carries a provider.
     */
    public static PackageNameFactory create(Provider<Context> contextProvider) {
        return new PackageNameFactory(contextProvider);
    }

    public static String providePackageName(Context context) {
        return Preconditions.checkNotNullFromProvides(DatabaseModule.providePackageName(context));
    }
}
