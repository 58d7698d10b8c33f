package mail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import logging.Logger;

/**
 * Sends feedback mail through the phone's mail app: the subject, the body, one recipient and
 * the given files as attachments. The files are copied to the cache folder first and handed over
 * through the app's FileProvider.
 */
public final class MailSender {
    static final String ATTACH_DIR = "mail";

    private MailSender() {
    }

    /**
     * Opens the mail app with the message ready to send. Missing attachment files are left out.
     * Returns false when no app can send mail or the message cannot be prepared.
     */
    public static boolean send(Context context, String subject, String body, String to, String[] attachments) {
        Context app = context.getApplicationContext();
        ArrayList<Uri> uris = new ArrayList<>();
        if (attachments != null) {
            File dir = new File(app.getCacheDir(), ATTACH_DIR);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            for (String path : attachments) {
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                File copy = new File(dir, new File(path).getName());
                try {
                    copyFile(new File(path), copy);
                    uris.add(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", copy));
                } catch (IOException | IllegalArgumentException e) {
                    Logger.info("[MailSender]send: attachment left out, path=[" + path + "], e=[" + e + "].");
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(app.getPackageManager()) == null) {
            Logger.info("[MailSender]send: no mail app.");
            return false;
        }
        try {
            app.startActivity(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
