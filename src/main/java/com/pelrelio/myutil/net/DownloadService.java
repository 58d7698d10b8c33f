/*
 * Runs one background APK download, controlled by start intents whose "flag" extra is start,
 * pause, resume or stop. onStartCommand lazily builds a single FileDownloader and DownloadThread,
 * re-attaches the listener, then acts on the flag. An int state field is shared by startDownload,
 * the worker thread and the listener callbacks. It decides whether a start is allowed and whether
 * progress is broadcast. The listener reports progress and completion to the rest of the app as
 * broadcasts.
 */
package com.pelrelio.myutil.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.download.DownloadListener;
import app.download.FileDownloader;
import app.files.StoragePaths;

import java.io.File;

public class DownloadService extends Service {
	FileDownloader downloader; // 下载器
	DownloadThread downloadThread; // 下载线程
	String url;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		instance = this;
		state = DOWNLOADSTATE_STOP; // 初始状态
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) { // 粘性服务重启时intent为null
			return super.onStartCommand(intent, flags, startId);
		}
		// Every non-null intent must carry extras with a non-null "flag", because flag.equals
		// below dereferences it.
		String flag = intent.getExtras().getString("flag");
		url = intent.getExtras().getString("url");
		@SuppressWarnings("unused")
		String appName = intent.getExtras().getString("appname");
		if (downloadThread == null) {
			downloadThread = new DownloadThread();
		}
		// The downloader is built once per service instance with the first intent's url, so a
		// later intent changes the url field but not this downloader.
		if (downloader == null) {
			String filename = "newVersion.apk";
			downloader = new FileDownloader(this, url,
					StoragePaths.getApkDownloadDir(), filename); // 初始化下载器
		}

		downloader.setListener(listener); // 保持对监听器的更新
		if (flag.equals("start")) {
			startDownload();
		} else if (flag.equals("pause")) {
			downloader.pause();
		} else if (flag.equals("resume")) {
			downloader.resume();
		} else if (flag.equals("stop")) {
			downloader.cancel();
			// Cancel runs before stopSelf, and onDestroy then puts state back to STOP.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private int progress = 0; // 进度
	/* 下载当前状态 */
	private int state;
	private final static int DOWNLOADSTATE_STOP = 0; // 停止(初始状态，还未开始下载)
	private final static int DOWNLOADSTATE_DOWNLOADING = 1; // 正在下载
	private final static int DOWNLOADSTATE_PAUSE = 2; // 暂停
	private final static int DOWNLOADSTATE_FINISH = 3; // 完成(下载完成)
	
	/* 开始下载 */
	private void startDownload() {
		if (state == DOWNLOADSTATE_STOP || state == DOWNLOADSTATE_PAUSE) { // 只有是初始状态或
																			// 者是暂停状态才可下载
			if (downloadThread != null) {
				if (!downloadThread.isAlive()) { // 确保下载线程存活
					downloadThread = new DownloadThread();
				}
			}
			// Reached only from STOP or PAUSE, so a running or finished download is not started
			// twice.
			downloadThread.start(); // 开启下载线程
		}
	}

	class DownloadThread extends Thread {
		public void run() {
			// From PAUSE the state is left alone here, and the listener's onResume or onTotalSize
			// later moves it to DOWNLOADING.
			if (state == DOWNLOADSTATE_STOP || state == DOWNLOADSTATE_FINISH) {
				state = DOWNLOADSTATE_DOWNLOADING; // 更新状态
			}
			// 开始下载
			downloader.download();
		}
	}
	private static DownloadService instance;

	public DownloadService() {
	}

	@Override
	public void onDestroy() {
		state = DOWNLOADSTATE_STOP;
		// The download thread is left to finish on its own; the calling thread does not wait.
		downloadThread = null;
		super.onDestroy();
	}

	/**
	 * One Intent object is reused for every broadcast, so extras such as "progress" set by an
	 * earlier callback stay on later broadcasts.
	 */
	private DownloadListener listener = new DownloadListener() {
		int totalSize;
		Intent intent = new Intent();

		@Override
		public void onStart() {
			/* 更新UI */
			intent.setAction("my_download_fail");
			sendBroadcast(intent);
			state = DOWNLOADSTATE_STOP;
		}

		@Override
		public void onProgress(int progresses) {
			if (state == DOWNLOADSTATE_DOWNLOADING) {
				// onTotalSize must have stored totalSize first; for example 512 of 2048 bytes
				// gives 0.25 * 100 = 25.
				progress = (int) (((float) progresses / totalSize) * 100);
				/* 更新 进度条 */
				intent.setAction("my_download_progress");
				intent.putExtra("progress", progress);
				sendBroadcast(intent);
				// Only an exact 100 marks the download finished, and the int cast truncates, so
				// 99.9 percent still reports 99.
				if (progress == 100) {
					state = DOWNLOADSTATE_FINISH;
				}
			}
		}

		@Override
		public void onTotalSize(int totalSize) {
			this.totalSize = totalSize;
			// Setting DOWNLOADING here is what lets onProgress start broadcasting.
			state = DOWNLOADSTATE_DOWNLOADING;
		}

		@Override
		public void onComplete(File file) {
			/* 更新UI */

			/* 告知安装APK */
			intent.setAction("my_download_success");
			intent.putExtra("progress", 100);
			intent.putExtra("file", file);
			sendBroadcast(intent);
			
		}

		@Override
		public void onCancel() {
			progress = 0; // 进度条进度
			state = DOWNLOADSTATE_STOP; // 下载状态
		}

		@Override
		public void onPause() {
			state = DOWNLOADSTATE_PAUSE;
		}

		@Override
		public void onResume() {
			state = DOWNLOADSTATE_DOWNLOADING;
		}

	};
}
