package storage.event;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.DaggerGenerated;
import com.google.android.datatransport.runtime.dagger.internal.QualifierMetadata;
import com.google.android.datatransport.runtime.dagger.internal.ScopeMetadata;

import di.BindingFactory;
import di.Checks;
import inject.InstanceProvider;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class PackageNameFactory implements BindingFactory<String> {
    private final InstanceProvider<Context> contextProvider;

    public PackageNameFactory(InstanceProvider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public String get() {
        // Each call asks the provider for a Context again and rereads the package name.
        return providePackageName(contextProvider.get());
    }

    /**
     * Returns a new factory on every call, unlike the holder-based factories.
     */
    public static PackageNameFactory create(InstanceProvider<Context> contextProvider) {
        return new PackageNameFactory(contextProvider);
    }

    public static String providePackageName(Context context) {
        return Checks.notNull(DatabaseModule.providePackageName(context));
    }
}
