/*
 * ORMLite entity for a note on a book passage, keyed by note_Id. The static create factory copies
 * the book and chapter details. When a ZLTextSelection is given, it also copies the selection's
 * style color, its id and the paragraph and element indices of its leftmost and rightmost regions,
 * so the marked span can be located again. Equality compares only note_Id.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

@DatabaseTable(tableName = "t_read_local_notes")
public class ReadNote implements IChapter{
	@DatabaseField(canBeNull = false)
	public String bookId = "";

	@DatabaseField(canBeNull = false)
	public String chapterId = "";

	/**
	 * Primary key: either "l" followed by the construction time in milliseconds, or the id of the
	 * selection the note was made from.
	 */
	@DatabaseField(canBeNull = false, id = true)
	public String note_Id = "";

	@DatabaseField(canBeNull = false)
	public String bookContent = "";

	@DatabaseField()
	public String title = "";

	@DatabaseField()
	public String bookName = "";

	@DatabaseField
	public long createDate;

	/**
	 * Set equal to createDate at creation; nothing in this class changes it afterwards.
	 */
	@DatabaseField
	public long lastUpateDate;

	@DatabaseField
	public int mStyleColor;

	/* 选中开始位置 */
	@DatabaseField
	public int mostLeftPositionParaghIdx;

	@DatabaseField
	public int mostLeftPositionStartElementIdx;

	@DatabaseField
	public int mostLeftPositionEndElementIdx;

	/* 选中结束位置 */
	@DatabaseField
	public int mostRightPositionParaghIdx;

	@DatabaseField
	public int mostRightPositionStartElementIdx;

	@DatabaseField
	public int mostRightPositionEndElementIdx;

	/**
	 * With a null selection note_Id stays the local id the no-argument constructor gives.
	 */
	private ReadNote(String bookId, String bookName, String chapterId, String title, String bookContent,
			ZLTextSelection selection) {
		this();
		this.bookName = bookName;
		this.bookId = bookId;
		this.bookContent = bookContent;
		this.chapterId = chapterId;
		this.title = title;

		this.createDate = System.currentTimeMillis();
		// One timestamp feeds both fields, so a new note's create and update times match, e.g.
		// both 1000 if the clock reads 1000.
		this.lastUpateDate = this.createDate;

		if (selection != null) {

			this.mStyleColor = selection.getStyleColor().getIntValue();

			// The selection's id replaces the local "l" id, so the stored note shares its key with
			// that selection.
			this.note_Id = selection.id;

			// Left and right souls bound the selection; each keeps its paragraph plus start and
			// end element indices, six ints in total.
			ZLTextRegion.Soul mostLeftSoul = selection.getMostLeftSoul();
			this.mostLeftPositionParaghIdx = mostLeftSoul.ParagraphIndex;
			this.mostLeftPositionStartElementIdx = mostLeftSoul.StartElementIndex;
			this.mostLeftPositionEndElementIdx = mostLeftSoul.EndElementIndex;

			ZLTextRegion.Soul mostRightSoul = selection.getMostRightSoul();
			this.mostRightPositionParaghIdx = mostRightSoul.ParagraphIndex;
			this.mostRightPositionStartElementIdx = mostRightSoul.StartElementIndex;
			this.mostRightPositionEndElementIdx = mostRightSoul.EndElementIndex;

		}

	}

	public ReadNote() {
		this.note_Id = ("l" + System.currentTimeMillis());
	}

	public static ReadNote create(String bookId, String bookName, String chapterId, String title, String bookContent,
			ZLTextSelection selection) {
		return new ReadNote(bookId, bookName, chapterId, title, bookContent, selection);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof ReadNote) {
			ReadNote n = (ReadNote) o;
			// Both ids must be non-null to match; otherwise two distinct notes are unequal even if
			// both ids are null.
			if (n.note_Id != null && note_Id != null && n.note_Id.equals(note_Id)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getChapterId() {
		return chapterId;
	}
}
