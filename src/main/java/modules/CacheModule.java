package modules;

import android.content.Context;

import java.io.File;

/**
 * The SDK's cache directory ("sdk_cache" under the app's cache directory), created at setup.
 */
public final class CacheModule {

    private static final CacheModule INSTANCE = new CacheModule();

    private File cacheDir;

    private CacheModule() {
    }

    public static CacheModule getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        File dir = new File(context.getCacheDir(), "sdk_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cacheDir = dir;
    }
}
