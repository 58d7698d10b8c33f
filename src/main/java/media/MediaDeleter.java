package media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's pictures and clips in the shared media store: adding a saved file to the gallery,
 * finding the entries under the app's folders and deleting them.
 */
public final class MediaDeleter {
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED
    };

    private MediaDeleter() {
    }

    /**
     * Copies the file into the media store under {@code relativePath} (e.g.
     * "Pictures/_360eyesPro/user/") and returns the new entry's uri, or null when it failed.
     */
    public static Uri insertMedia(Context context, String filePath, String relativePath) {
        File file = new File(filePath);
        String mimeType = mimeTypeOf(file.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(collectionOf(mimeType), values);
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("no output stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            return null;
        }
        return uri;
    }

    /** Same as {@link #insertMedia}: registers a copy of the file and returns its content uri. */
    public static Uri toContentUri(Context context, String filePath, String relativePath) {
        return insertMedia(context, filePath, relativePath);
    }

    /** The entry behind a content uri, or null when there is none. */
    public static MediaInfoRecord queryMedia(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new MediaInfoRecord(cursor.getLong(0), uri, cursor.getString(1), cursor.getLong(2) * 1000L);
        }
    }

    /**
     * Every entry whose folder ends in {@code relativePath} (e.g. "_360eyesPro/user/", which
     * finds both the pictures and the movies of that user), newest first.
     */
    public static List<MediaInfoRecord> queryMedia(Context context, String relativePath) {
        List<MediaInfoRecord> records = new ArrayList<>();
        Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String selection = MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?";
        String[] args = {"%" + relativePath};
        try (Cursor cursor = context.getContentResolver().query(collection, PROJECTION, selection, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return records;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String mimeType = cursor.getString(1);
                Uri uri = ContentUris.withAppendedId(collectionOf(mimeType), id);
                records.add(new MediaInfoRecord(id, uri, mimeType, cursor.getLong(2) * 1000L));
            }
        }
        return records;
    }

    /** Deletes the entry with this id from the images or videos collection its type belongs to. */
    public static boolean delete(Context context, long id, String mimeType) {
        Uri uri = ContentUris.withAppendedId(collectionOf(mimeType), id);
        return context.getContentResolver().delete(uri, null, null) > 0;
    }

    /** Same as {@link #delete}. */
    public static boolean deleteMedia(Context context, long id, String mimeType) {
        return delete(context, id, mimeType);
    }

    static String mimeTypeOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) {
            return mime;
        }
        return "mp4".equals(ext) ? "video/mp4" : "image/jpeg";
    }

    static Uri collectionOf(String mimeType) {
        if (mimeType != null && mimeType.startsWith("video/")) {
            return MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        return MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
    }
}
