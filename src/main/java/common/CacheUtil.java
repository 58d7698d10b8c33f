package common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * File helpers of the cache and media code: directories, copies, free space, and objects kept on
 * disk with Java serialization.
 */
public final class CacheUtil {

    /** File name an object gets when its cache key is a directory. */
    static final String OBJECT_FILE_NAME = "cache.obj";

    private CacheUtil() {
    }

    /** Creates dir and its parents if missing; true if it exists afterwards. */
    public static boolean ensureDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** Deletes the file; true if it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Copies src to dst, replacing dst and creating its directory; false on any failure. */
    public static boolean copyFile(String src, String dst) {
        if (!isFileExist(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        File target = new File(dst);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when the volume holding path (or its nearest existing parent) has at least megabytes MB
     * free for this app.
     */
    public static boolean hasFreeSpace(String path, int megabytes) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null && file.getUsableSpace() >= megabytes * 1024L * 1024L;
    }

    /**
     * With mustExist, true when path exists; otherwise true when path is non-empty and its
     * directory exists or could be created.
     */
    public static boolean checkPath(String path, boolean mustExist) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (mustExist) {
            return file.exists();
        }
        if (file.isDirectory()) {
            return true;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }

    /** Path of name under the app's cache directory; its parent directories are created. */
    public static String getCachePath(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File file = new File(base, name);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return file.getAbsolutePath();
    }

    private static File objectFile(String key) {
        File file = new File(key);
        return file.isDirectory() ? new File(file, OBJECT_FILE_NAME) : file;
    }

    /**
     * Writes object (which must be Serializable) to the file key, or to cache.obj inside it when
     * key is a directory. False on failure.
     */
    public static boolean write(Object object, String key) {
        if (TextUtils.isEmpty(key) || !(object instanceof Serializable)) {
            return false;
        }
        File file = objectFile(key);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The object written under key, or null if there is none or it cannot be read. */
    public static Object read(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = objectFile(key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static boolean writeCache(Object object, String key) {
        return write(object, key);
    }

    public static Object readCache(String key) {
        return read(key);
    }

    public static Object readObject(String key) {
        return read(key);
    }
}
