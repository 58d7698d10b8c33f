package com.pelrelio.myutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a picture or video to another app through the system share sheet.
 */
public final class ShareFileUtil {

    private ShareFileUtil() {
    }

    /** Shares a file of the app's own storage through the app's FileProvider. */
    public static void share(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        send(context, uri, type != null ? type : "image/*");
    }

    /** Shares a media-store item; nothing happens for a null uri. */
    public static void shareFile(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        String type = context.getContentResolver().getType(uri);
        send(context, uri, type != null ? type : "*/*");
    }

    private static void send(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
