/*
 * Downloads a URL by HTTP GET into saveDir/fileName, blocking the calling thread, and reports to
 * the listener, which must be set before download() because it is called unchecked. pause and
 * cancel set volatile flags that the copy loop polls, and resume clears both and calls onResume,
 * so they act when called from another thread while download() runs. Malformed URLs and I/O errors
 * end in onStart.
 */
package app.download;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader
{

	String url;
	String saveDir;
	String fileName;
	private volatile boolean paused;
	private volatile boolean cancelled;
	DownloadListener listener;

	public FileDownloader(Context ctx,
							String url_,
						  String saveDir_,
						  String fileName_)
	{
		url = url_;
		saveDir = saveDir_;
		fileName = fileName_;
	}

	/**
	 * 取消下载
	 */
	public void cancel()
	{
		this.cancelled = true;
	}

	/**
	 * 暂停下载
	 */
	public void pause()
	{
		this.paused = true;
	}

	/**
	 * 恢复下载
	 */
	public void resume()
	{
		this.paused = false;
		this.cancelled = false;
		this.listener.onResume();
	}

	public void setListener(DownloadListener downloadListener){
		this.listener = downloadListener;
	}

	public void download()
	{
		try {
			URL url_ = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8");
			conn.connect();
			// getContentLength is -1 when no length is sent, and onTotalSize receives that -1
			// unchanged.
			int fileTotal = conn.getContentLength();
			this.listener.onTotalSize(fileTotal);

			// Any status other than 200 writes nothing and makes no further callback.
			if (conn.getResponseCode() == 200) {

				File saveFileDir = new File(saveDir);

				if (!saveFileDir.exists()) {
					saveFileDir.mkdir();
				}

				File saveFile = new File(saveFileDir, fileName);

				if (saveFile.exists())
				{
					saveFile.delete();
				}


				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
				bis = new BufferedInputStream(
						conn.getInputStream());
				bos = new BufferedOutputStream(
						new FileOutputStream(saveFile));

				int len;
				int loaded = 0;
				// Example: a 25000-byte body read in full chunks reports progress 10240, 20480 and
				// 25000, and the last equals fileTotal, so onComplete fires without waiting for
				// end of stream.
				byte[] buffer = new byte[10240];

				outer:
				while (true) {


					// While paused, each outer pass calls onPause again and the inner loop jumps
					// straight back, so onPause repeats about every 50 ms until resume.
					if (paused)
					{
						this.listener.onPause();
					}


					if (cancelled) {
						this.listener.onCancel();
						break;
					}

					try
					{
						//让当前线程休眠一段时间，用于观测下载状态
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					// 连续读取，直到暂停、无数据可读或被取消
					do {
						if (paused)
						{
							continue outer;
						}

						// A read of 0 goes back to the outer loop, which re-checks the flags
						// and sleeps again. End of stream completes the download when no length
						// was sent, and fails otherwise.
						if ((len = bis.read(buffer)) <= 0) {
							if (len < 0) {
								if (fileTotal < 0 || loaded == fileTotal) {
									bos.flush();
									this.listener.onComplete(saveFile);
									return;
								}
								throw new IOException("Stream ended early");
							}
							continue outer;
						}

						bos.write(buffer, 0, len);

						loaded = loaded + len;

						this.listener.onProgress(loaded);

						if (loaded == fileTotal)
						{
							this.listener.onComplete(saveFile);
							bis.close();
							bos.close();
							return;
						}
					} while (!cancelled);

					// Reached when cancel is seen after a read; the partial file is deleted here.
					this.listener.onCancel();
					saveFile.delete();
					break;
				}

				} finally {
					if (bis != null) bis.close();
					if (bos != null) bos.close();
					conn.disconnect();
				}
			}
		}
		catch (MalformedURLException ee) {
			// Errors are reported through onStart, the listener's only failure signal.
			ee.printStackTrace();
			listener.onStart();
		} catch (IOException e) {
			e.printStackTrace();
			//提示：下载失败
			listener.onStart();
		}
	}

}
