package logfile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's log files. {@link #setup} creates a file (and its folder) and registers it; the
 * first file set up is the app log that {@link #append} writes to.
 */
public final class LogFileManager {
    /** A log file that grows past this size is started over on the next setup. */
    static final long MAX_SIZE = 5L * 1024 * 1024;

    private static final List<File> files = new ArrayList<>();

    private LogFileManager() {
    }

    public static synchronized void setup(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (file.length() > MAX_SIZE) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            return;
        }
        if (!files.contains(file)) {
            files.add(file);
        }
    }

    /** The app log file, or null before the first setup. */
    public static synchronized File getAppLogFile() {
        return files.isEmpty() ? null : files.get(0);
    }

    /** Appends one line to the app log; does nothing before setup. */
    public static synchronized void append(String line) {
        File file = getAppLogFile();
        if (file == null) {
            return;
        }
        try (Writer w = new FileWriter(file, true)) {
            w.write(line);
            w.write('\n');
        } catch (IOException ignored) {
            // Logging must never break the caller.
        }
    }
}
