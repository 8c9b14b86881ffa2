/*
 * ORMLite row for the crash_log table; the two-argument constructor stamps the current time in
 * epoch milliseconds, and the empty one lets the ORM rebuild stored rows.
 */
package com.cysanor.common.report;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次未捕获异常：线程名与堆栈，由 UsageReportManager 记录
 */
@DatabaseTable(tableName = "crash_log")
public class CrashLog {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String thread;

	@DatabaseField
	private String stack;

	@DatabaseField
	private long time;

	CrashLog() {
	}

	CrashLog(String thread, String stack) {
		this.thread = thread;
		this.stack = stack;
		this.time = System.currentTimeMillis();
	}
}
