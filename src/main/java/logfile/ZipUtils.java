package logfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes log files into a zip.
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Adds first under the entry name firstName and second under its own name; a file that does
     * not exist is left out. The stream is not closed.
     */
    public static void zipFiles(File first, File second, String firstName, ZipOutputStream out) throws IOException {
        addFile(first, firstName, out);
        if (second != null) {
            addFile(second, second.getName(), out);
        }
    }

    private static void addFile(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file == null || !file.isFile()) {
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
