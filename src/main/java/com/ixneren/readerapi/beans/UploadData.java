/*
 * ORMLite entity for table t_upload_data, with an id, a type string and a save time.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//一条待上报的记录（如读过的一章），按类型上报后删除
@DatabaseTable(tableName = "t_upload_data")
public class UploadData {
	/**
	 * Assigned by the database on insert; 0 on a new object.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "uploadtype")
	private String uploadType;

	/**
	 * Time the record was made, in milliseconds; 0 means unset.
	 */
	@DatabaseField(columnName = "savetime")
	private long saveTime;

	/**
	 * No-arg constructor for ORMLite, which builds rows by reflection.
	 */
	UploadData() {
	}

	public UploadData(String uploadType, long saveTime) {
		this.uploadType = uploadType;
		this.saveTime = saveTime;
	}

	public long getSaveTime() {
		return saveTime;
	}
}
