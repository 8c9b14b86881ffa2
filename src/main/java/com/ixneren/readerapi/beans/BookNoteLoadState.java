/*
 * ORMLite table row recording, per book id, whether that book's notes were already fetched; bookId
 * is the primary key.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//标记一个book的笔记是否已从服务器获取过了
@DatabaseTable(tableName = "t_book_note_load_state")
public class BookNoteLoadState {
	@DatabaseField(canBeNull = false, id = true)
	public String bookId;

	@DatabaseField
	public boolean isLoaded;
}
