/*
 * Called on the main thread, once for each posted state or progress change of a task.
 */
package com.cysanor.common.download;

/**
 * 下载任务的状态或进度变化，在主线程回调。
 */
public interface DownloadListener {

	void onDownloadChanged(DownloadTask task);
}
