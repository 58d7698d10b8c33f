package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.task.FetchTask;

/**
 * Downloads one URL to a file on a worker thread. The listener hears the progress in percent
 * (when the size is known), then onSuc, or onFail with the HTTP status (-1 for an I/O error).
 * A failed download leaves no partial file behind.
 */
public class FileDownloader {

    public interface FileDownloadListener {
        void progress(int percent);

        void onSuc();

        void onFail(int code);
    }

    public static void download(final String url, final String filePath, final FileDownloadListener listener) {
        FetchTask.submit(new Runnable() {
            @Override
            public void run() {
                File target = new File(filePath);
                File temp = new File(filePath + ".tmp");
                HttpURLConnection conn = null;
                try {
                    File dir = target.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        listener.onFail(status);
                        return;
                    }
                    long total = conn.getContentLength();
                    long done = 0;
                    int lastPercent = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    listener.progress(percent);
                                }
                            }
                        }
                    }
                    if (!temp.renameTo(target)) {
                        temp.delete();
                        listener.onFail(-1);
                        return;
                    }
                    listener.onSuc();
                } catch (Exception e) {
                    temp.delete();
                    listener.onFail(-1);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
