package storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files on shared storage.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * The app's own folder on external storage (no permission needed), or the internal files
     * folder when external storage is not available.
     */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
