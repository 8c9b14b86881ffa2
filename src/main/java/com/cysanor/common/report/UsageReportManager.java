/*
 * Writes LogItem rows through a helper captured by init, and installs a crash handler that stores
 * each uncaught exception before passing it on. report is static and drops items while init has
 * not run in this process.
 */
package com.cysanor.common.report;

import android.app.Application;
import android.util.Log;

import com.cysanor.common.db.DatabaseHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

/**
 * 使用记录：LogItem 存入 common.db。只在主进程初始化，未初始化的进程中 report 不记录。
 * 初始化时还接管未捕获异常，记为 CrashLog 后交给原来的处理者。
 */
public class UsageReportManager {

	private static final String TAG = UsageReportManager.class.getSimpleName();
	private static UsageReportManager sInstance;

	/**
	 * Null until init; it is volatile so that report on other threads sees the helper once it is
	 * set.
	 */
	private volatile DatabaseHelper mHelper;

	public static synchronized UsageReportManager getInstance() {
		if (sInstance == null) {
			sInstance = new UsageReportManager();
		}
		return sInstance;
	}

	public void init(Application app) {
		mHelper = DatabaseHelper.getInstance(app);
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when the current default is already a CrashHandler keeps a repeated init from
		// chaining the handler twice.
		if (!(previous instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
		}
	}

	public static void report(LogItem item) {
		DatabaseHelper helper = getInstance().mHelper;
		if (helper == null) {
			return;
		}
		try {
			helper.getLogItemDao().create(item);
		} catch (SQLException e) {
			Log.e(TAG, "report failed", e);
		}
	}

	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler mPrevious;

		CrashHandler(Thread.UncaughtExceptionHandler previous) {
			mPrevious = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				StringWriter stack = new StringWriter();
				ex.printStackTrace(new PrintWriter(stack));
				// The row is written synchronously before delegating, because the previous handler
				// may end the process.
				mHelper.getCrashLogDao().create(new CrashLog(thread.getName(), stack.toString()));
			} catch (Exception e) {
				Log.e(TAG, "crash log failed", e);
			}
			if (mPrevious != null) {
				mPrevious.uncaughtException(thread, ex);
			}
		}
	}
}
