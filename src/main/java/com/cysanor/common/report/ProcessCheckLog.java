/*
 * ORMLite row for the process_check_log table, holding one snapshot string and the
 * epoch-millisecond time it was created; the empty constructor serves the ORM.
 */
package com.cysanor.common.report;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次进程检查：检查时应用正在运行的进程（名称:pid，逗号分隔），由 ServiceManager 记录
 */
@DatabaseTable(tableName = "process_check_log")
public class ProcessCheckLog {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String processes;

	@DatabaseField
	private long time;

	ProcessCheckLog() {
	}

	public ProcessCheckLog(String processes) {
		this.processes = processes;
		this.time = System.currentTimeMillis();
	}
}
