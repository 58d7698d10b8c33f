/*
 * Callbacks FileDownloader makes during a download; it calls onStart only on failure, and
 * onProgress gets the cumulative byte count.
 */
package app.download;

import java.io.File;

public interface DownloadListener
{

	/**
	 * 下载出错时回调
	 */
	public void onStart();

	/**
	 * 每更新一次进度调用一次
	 */
	void onProgress(int progress);

	/**
	 * 文件总大小
	 */
	public void onTotalSize(int totalSize);

	/**
	 * 下载完成回调
	 */
	public void onComplete(File rawFile);

	/**
	 * 下载被取消
	 */
	void onCancel();

	/**
	 * 下载被暂停
	 */
	void onPause();

	/**
	 * 重新开始下载
	 */
	void onResume();
}
