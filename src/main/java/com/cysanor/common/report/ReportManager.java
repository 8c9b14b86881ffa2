/*
 * Writes numbered events as LogItem rows and fetches the database helper on every call instead of
 * caching it, so no init step is needed.
 */
package com.cysanor.common.report;

import android.content.Context;
import android.util.Log;

import com.cysanor.common.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * 只有编号（可带说明）的事件记录，如 "1"：检查升级，"11"：加载任务结束。
 * 存为 LogItem（type 为事件编号），在任何进程都记录。
 */
public class ReportManager {

	private static ReportManager sInstance;
	private final Context mContext;

	private ReportManager(Context context) {
		// Holding the application context keeps the singleton from pinning an Activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later arguments are ignored.
	 */
	public static synchronized ReportManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ReportManager(context);
		}
		return sInstance;
	}

	public void report(String id) {
		report(id, null);
	}

	public void report(String id, String msg) {
		LogItem item = new LogItem(id, null);
		item.setMsg(msg);
		try {
			DatabaseHelper.getInstance(mContext).getLogItemDao().create(item);
		} catch (SQLException e) {
			Log.e(ReportManager.class.getSimpleName(), "report failed", e);
		}
	}
}
