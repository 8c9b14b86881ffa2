/*
 * ORMLite row for the log_item table. type and action are fixed at construction together with a
 * millisecond timestamp, while did and msg can be set before the row is written.
 */
package com.cysanor.common.report;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一条使用记录，例如 ("2003", "3-6") 为应用启动，did 可带附加数据（如前后台时段的 JSON），
 * msg 为附加说明。保存在 common.db 中。
 */
@DatabaseTable(tableName = "log_item")
public class LogItem {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String type;

	@DatabaseField
	private String action;

	@DatabaseField
	private String did;

	@DatabaseField
	private String msg;

	@DatabaseField
	private long time;

	LogItem() {
	}

	/**
	 * action may be null, as ReportManager passes it.
	 */
	public LogItem(String type, String action) {
		this.type = type;
		this.action = action;
		this.time = System.currentTimeMillis();
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
