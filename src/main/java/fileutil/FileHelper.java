package fileutil;

import java.io.File;

/**
 * File preparation before writing.
 */
public final class FileHelper {
    private FileHelper() {
    }

    /** Makes the file's folder and removes an old file at path, so it can be written anew. */
    public static void prepare(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }
}
