/*
 * Download record stored by ORMLite in the download_task table. It is built with a name, url,
 * target path and initial state, and gets its id on insert. Code in the same package then updates
 * the size, progress and state through package-private setters, while other code reads the public
 * getters and the isXxx predicates.
 */
package com.cysanor.common.download;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一个下载任务：把 url 下载到 path，状态与进度保存在 common.db 中。
 */
@DatabaseTable(tableName = "download_task")
public class DownloadTask {

	/**
	 * State codes kept in the state column; each isXxx method below tests for exactly one of them,
	 * so a new code needs its own predicate.
	 */
	public static final int STATE_WAITING = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_PAUSED = 2;
	// 上次运行时未完成（应用退出）
	public static final int STATE_STOPPED = 3;
	// 传输中断（网络断开等）
	public static final int STATE_INTERRUPTED = 4;
	// 连接失败或服务器返回错误
	public static final int STATE_FAILED = 5;
	public static final int STATE_FINISHED = 6;
	// 已删除，只在通知中出现，不写入数据库
	public static final int STATE_DELETED = 7;

	/**
	 * Assigned by the database on insert; it stays 0 on an object that was never stored.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String url;

	@DatabaseField
	private String path;

	/**
	 * The three mutable columns are volatile, so a thread polling progress sees the latest value
	 * written by another thread.
	 */
	@DatabaseField
	private volatile long fileSize;

	@DatabaseField
	private volatile long currentSize;

	@DatabaseField
	private volatile int state;

	/**
	 * ORMLite needs this to build the rows it reads back; it is package-private so that other code
	 * uses the full constructor.
	 */
	DownloadTask() {
	}

	public DownloadTask(String name, String url, String path, int state) {
		this.name = name;
		this.url = url;
		this.path = path;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public long getFileSize() {
		return fileSize;
	}

	void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
	}

	public boolean isWaiting() {
		return state == STATE_WAITING;
	}

	public boolean isDownloading() {
		return state == STATE_DOWNLOADING;
	}

	public boolean isPaused() {
		return state == STATE_PAUSED;
	}

	public boolean isStopped() {
		return state == STATE_STOPPED;
	}

	public boolean isInterrupted() {
		return state == STATE_INTERRUPTED;
	}

	public boolean isFailed() {
		return state == STATE_FAILED;
	}

	public boolean isFinished() {
		return state == STATE_FINISHED;
	}

	public boolean isDeleted() {
		return state == STATE_DELETED;
	}
}
