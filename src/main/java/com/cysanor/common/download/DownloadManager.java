/*
 * Runs downloads of stored tasks on a two-thread pool and keeps each task's state both in memory
 * and in the database. Callers change state through start, pause, resume and delete. A
 * DownloadRunnable takes a task only if it is still waiting, streams the response into path.tmp,
 * and stops when the state leaves downloading. Each change made through onChanged with saving on
 * is written to the database unless the task is deleted, and every change is posted to the main
 * thread for the listeners. Pause and resume keep the temp file, and the download continues with
 * an HTTP Range request.
 */
package com.cysanor.common.download;

import android.os.Handler;
import android.os.Looper;

import com.cysanor.common.CommonApp;
import com.cysanor.common.db.DatabaseHelper;
import com.cysanor.common.utils.FileUtils;
import com.j256.ormlite.dao.Dao;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：任务保存在 common.db，每个任务把 url 下载到 path（先写 path.tmp，完成后移过去）。
 * 状态与进度随时写回数据库，变化在主线程通知监听者。
 */
public class DownloadManager {

	/**
	 * Minimum milliseconds between progress saves and notifications while data arrives; chunks
	 * that arrive sooner only update the in-memory size.
	 */
	private static final int NOTIFY_INTERVAL = 300;

	private static DownloadManager sInstance;

	private final Object mLock = new Object();
	/**
	 * Cache of task objects by id. Callers and the worker share the same object, so a state set by
	 * pause is what the worker's read loop sees.
	 */
	private final Map<Integer, DownloadTask> mTasks = new HashMap<Integer, DownloadTask>();
	// 同一任务一次只跑一个下载（暂停后马上继续时，后一个等前一个收尾）
	private final Map<Integer, Object> mRunLocks = new HashMap<Integer, Object>();

	/**
	 * Copy-on-write, so the main-thread loop in onChanged can iterate while listeners are added or
	 * removed.
	 */
	private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * At most two downloads run at once; further runnables wait in the executor's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

	public static synchronized DownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	private DownloadManager() {
	}

	public void addListener(DownloadListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(DownloadListener listener) {
		mListeners.remove(listener);
	}

	private Dao<DownloadTask, Integer> getDao() {
		return DatabaseHelper.getInstance(CommonApp.getContext()).getDownloadDao();
	}

	/**
	 * 每次都从数据库读；本进程中正在等待或下载的任务用内存中的对象。数据库里记为等待或下载中、
	 * 本进程却没有在跑的任务（上次运行时没下完），记为已停止。
	 */
	public List<DownloadTask> getAllTasks() {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		synchronized (mLock) {
			try {
				for (DownloadTask row : getDao().queryForAll()) {
					DownloadTask task = mTasks.get(row.getId());
					// A running in-memory task wins over its row, which can lag behind by up to
					// NOTIFY_INTERVAL of progress; otherwise the freshly read row replaces the
					// cached object.
					if (task == null || !(task.isWaiting() || task.isDownloading())) {
						task = row;
						// A row still marked waiting or downloading with no running task here
						// comes from an earlier run of the process; it is marked stopped and
						// saved, so the list offers retry.
						if (task.isWaiting() || task.isDownloading()) {
							task.setState(DownloadTask.STATE_STOPPED);
							save(task);
						}
						mTasks.put(task.getId(), task);
					}
					tasks.add(task);
				}
			} catch (SQLException e) {
				// On a database error, the tasks read so far are returned.
				e.printStackTrace();
			}
		}
		return tasks;
	}

	/**
	 * Looks in the cache first, then in the database; a row found there is cached, so later calls
	 * share one object. Returns null for an unknown id or on a database error.
	 */
	private DownloadTask findTask(int taskId) {
		synchronized (mLock) {
			DownloadTask task = mTasks.get(taskId);
			if (task == null) {
				try {
					task = getDao().queryForId(taskId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (task != null) {
					mTasks.put(taskId, task);
				}
			}
			return task;
		}
	}

	/**
	 * 从头下载（已停止、中断、失败或等待中的任务）。
	 */
	public void start(int taskId) {
		DownloadTask task = findTask(taskId);
		if (task == null) {
			return;
		}
		synchronized (mLock) {
			// A task already downloading or finished is left alone; any other state, paused
			// included, restarts from byte 0.
			if (task.isDownloading() || task.isFinished()) {
				return;
			}
			// A zero current size makes the worker ignore any existing temp file and rewrite it
			// from the start.
			task.setCurrentSize(0);
			task.setState(DownloadTask.STATE_WAITING);
		}
		onChanged(task, true);
		mExecutor.execute(new DownloadRunnable(task));
	}

	/**
	 * 暂停下载中或等待中的任务，已下载的部分保留。
	 */
	public void pause(int taskId) {
		DownloadTask task = findTask(taskId);
		// Tries downloading first, then waiting. The worker's loop exits before its next read once
		// the state is paused, and a queued runnable finds the task no longer waiting and returns.
		if (task == null || !changeState(task, DownloadTask.STATE_DOWNLOADING, DownloadTask.STATE_PAUSED)
				&& !changeState(task, DownloadTask.STATE_WAITING, DownloadTask.STATE_PAUSED)) {
			return;
		}
		onChanged(task, true);
	}

	/**
	 * 从已下载的位置继续暂停的任务。
	 */
	public void resume(int taskId) {
		DownloadTask task = findTask(taskId);
		// Only a paused task resumes; the current size it kept makes the worker send a Range
		// request from the temp file's length.
		if (task == null || !changeState(task, DownloadTask.STATE_PAUSED, DownloadTask.STATE_WAITING)) {
			return;
		}
		onChanged(task, true);
		mExecutor.execute(new DownloadRunnable(task));
	}

	/**
	 * 删除任务及其文件；正在进行的下载随之结束。
	 */
	public void delete(int taskId) {
		DownloadTask task = findTask(taskId);
		if (task == null) {
			return;
		}
		synchronized (mLock) {
			// The state becomes deleted before the row is removed, so the worker's loop stops and
			// save() skips the task.
			task.setState(DownloadTask.STATE_DELETED);
			mTasks.remove(taskId);
			try {
				getDao().deleteById(taskId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Both the partial and the finished file are removed; a worker still running deletes the
		// temp file again when it ends.
		new File(task.getPath() + ".tmp").delete();
		new File(task.getPath()).delete();
		// Not saved, since the row is gone; the adapter removes a deleted task from both of its
		// lists.
		onChanged(task, false);
	}

	/**
	 * Compare-and-set of the state under mLock. When a download ends just as pause arrives, only
	 * one of DOWNLOADING to PAUSED and DOWNLOADING to FINISHED succeeds, so neither side
	 * overwrites the other.
	 */
	private boolean changeState(DownloadTask task, int from, int to) {
		synchronized (mLock) {
			if (task.getState() != from) {
				return false;
			}
			task.setState(to);
			return true;
		}
	}

	private void save(DownloadTask task) {
		synchronized (mLock) {
			// Deleted tasks are never written, so late saves from the worker skip a task whose row
			// is gone.
			if (task.isDeleted()) {
				return;
			}
			try {
				getDao().update(task);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void onChanged(final DownloadTask task, boolean save) {
		if (save) {
			save(task);
		}
		// Listeners run on the main thread, after the save, and get the shared task object, whose
		// fields may have changed again by the time the post runs.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : mListeners) {
					listener.onDownloadChanged(task);
				}
			}
		});
	}

	private class DownloadRunnable implements Runnable {

		private final DownloadTask mTask;

		DownloadRunnable(DownloadTask task) {
			mTask = task;
		}

		@Override
		public void run() {
			Object runLock;
			synchronized (mLock) {
				// One lock object per task id, created on first use and kept. A resumed task's
				// runnable waits here until the runnable of the pause it follows has left
				// download().
				runLock = mRunLocks.get(mTask.getId());
				if (runLock == null) {
					runLock = new Object();
					mRunLocks.put(mTask.getId(), runLock);
				}
			}
			synchronized (runLock) {
				// Only a task that is still waiting goes on, so a runnable whose task was paused
				// or deleted while queued does nothing.
				if (changeState(mTask, DownloadTask.STATE_WAITING, DownloadTask.STATE_DOWNLOADING)) {
					onChanged(mTask, true);
					download();
				}
			}
		}

		private void download() {
			File tmpFile = new File(mTask.getPath() + ".tmp");
			boolean connected = false;
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				// The resume offset is the temp file's length, used only when the task has
				// progress; start() zeroes the size, which forces a fresh download.
				long start = mTask.getCurrentSize() > 0 && tmpFile.exists() ? tmpFile.length() : 0;
				conn = (HttpURLConnection) new URL(mTask.getUrl()).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				// A 200 means the whole file is coming, so writing starts over at 0; a 206 keeps
				// the offset; any other code fails before connected is set. Resuming at 4096 with
				// a 206 of length 1000 gives a file size of 5096.
				if (code == HttpURLConnection.HTTP_OK) {
					start = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				connected = true;
				long length = conn.getContentLength();
				// An unknown length (-1) stores 0, which later skips the completeness check.
				mTask.setFileSize(length > 0 ? start + length : 0);
				mTask.setCurrentSize(start);

				File dir = tmpFile.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				in = conn.getInputStream();
				// Appends only when resuming; otherwise the temp file is truncated.
				out = new FileOutputStream(tmpFile, start > 0);
				byte[] buffer = new byte[8192];
				long lastNotify = 0;
				int len;
				// The state is checked before each read, so a pause or delete ends the loop once
				// the chunk being read is written.
				while (mTask.isDownloading() && (len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
					mTask.setCurrentSize(mTask.getCurrentSize() + len);
					long now = System.currentTimeMillis();
					// lastNotify starts at 0, so the first chunk is always reported; after that,
					// with chunks every 50 ms, a save and a report happen about every 300 ms.
					if (now - lastNotify >= NOTIFY_INTERVAL) {
						lastNotify = now;
						onChanged(mTask, true);
					}
				}
				out.close();
				out = null;

				// If the state is still downloading here, the stream ended rather than the loop
				// being stopped by pause or delete.
				if (mTask.isDownloading()) {
					// A known size that is not matched, for example 4000 of 5096 bytes, ends as
					// INTERRUPTED through the catch below, because connected is already true.
					if (mTask.getFileSize() > 0 && mTask.getCurrentSize() != mTask.getFileSize()) {
						throw new IOException("incomplete");
					}
					// With an unknown length, the number of bytes received becomes the file size.
					mTask.setFileSize(mTask.getCurrentSize());
					if (FileUtils.moveFile(tmpFile.getPath(), mTask.getPath())) {
						changeState(mTask, DownloadTask.STATE_DOWNLOADING, DownloadTask.STATE_FINISHED);
					} else {
						changeState(mTask, DownloadTask.STATE_DOWNLOADING, DownloadTask.STATE_FAILED);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure before a usable response code ends as FAILED, and one after it as
				// INTERRUPTED. changeState applies only while the task is still downloading, so a
				// pause or delete is not overwritten.
				changeState(mTask, DownloadTask.STATE_DOWNLOADING,
						connected ? DownloadTask.STATE_INTERRUPTED : DownloadTask.STATE_FAILED);
			} finally {
				closeQuietly(out);
				closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// A deleted task gets no save or notification; its temp file is removed again in case
			// the loop wrote to it after delete removed it. Otherwise the final state, paused
			// included, is saved and reported together with the sizes reached.
			if (mTask.isDeleted()) {
				tmpFile.delete();
			} else {
				onChanged(mTask, true);
			}
		}

		private void closeQuietly(Closeable closeable) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
