/*
 * Stores one reading note as a row of the ORMLite table t_read_notes, keyed by note_Id. The
 * private constructor is reached through createReadNoteData. It copies the book and chapter
 * details, and from a ZLTextSelection it takes the id, the style colour, and the paragraph and
 * element indices of the leftmost and rightmost regions. getMarkPosition turns the stored leftmost
 * indices back into a position tagged with the chapter id.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

@DatabaseTable(tableName = "t_read_notes")
public class BookReadNote implements IChapter, Serializable {

    @DatabaseField(canBeNull = false)
    public String bookId = "";

    @DatabaseField(canBeNull = false)
    public String chapterId = "";

    /**
     * Primary key of the table, and the only field that equals compares.
     */
    @DatabaseField(canBeNull = false, id = true)
    public String note_Id = "";

    @DatabaseField
    public String noteContent = "";

    @DatabaseField(canBeNull = false)
    public String bookContent = "";

    @DatabaseField
    public String title = "";

    @DatabaseField
    public String bookName = "";

    /**
     * Holds the int from getStyleColor().getIntValue(); the colour object itself is not kept.
     */
    @DatabaseField
    public int mStyleColor;

    @DatabaseField
    public long createDate;

    @DatabaseField
    public long lastUpateDate;

    /**
     * These three fields record the leftmost region's paragraph index and its start and end
     * element indices. The mostRight fields below do the same for the rightmost region.
     */
    @DatabaseField
    public int mostLeftPositionParaghIdx;
    @DatabaseField
    public int mostLeftPositionStartElementIdx;
    @DatabaseField
    public int mostLeftPositionEndElementIdx;

    @DatabaseField
    public int mostRightPositionParaghIdx;
    @DatabaseField
    public int mostRightPositionStartElementIdx;
    @DatabaseField
    public int mostRightPositionEndElementIdx;

    public ZLTextFixedPosition getMarkPosition() {

        // Uses the leftmost paragraph and start element with char index 0, so the position points
        // at the start of that element. The end index and the rightmost fields are not used here.
        ZLTextFixedPosition pos = new ZLTextFixedPosition(mostLeftPositionParaghIdx, mostLeftPositionStartElementIdx, 0);
        pos.setTag(this.chapterId);
        return pos;
    }

    /**
     * No-argument constructor for ORMLite, which creates instances this way when reading rows and
     * then fills in the annotated fields.
     */
    public BookReadNote() {

    }

    public static BookReadNote createReadNoteData(final String bookId, final String bookName, final String chapterId, final String title, String bookContent, ZLTextSelection note) {
        return new BookReadNote(bookId, bookName, chapterId, title, bookContent, note);
    }

    private BookReadNote(final String bookId, final String bookName, final String chapterId, final String title, String bookContent, ZLTextSelection note) {
        this.bookName = bookName;
        this.bookId = bookId;
        this.bookContent = bookContent;
        this.chapterId = chapterId;
        this.title = title;
        // Creation and last update share one timestamp, in milliseconds since the epoch.
        this.createDate = System.currentTimeMillis();
        this.lastUpateDate = this.createDate;
        // With a null selection, note_Id keeps its initial value, and the colour and all six
        // indices stay 0.
        if (note != null) {
            this.note_Id = note.id;
            this.mStyleColor = note.getStyleColor().getIntValue();

            ZLTextRegion.Soul mostLeftSoul = note.getMostLeftSoul();
            this.mostLeftPositionParaghIdx = mostLeftSoul.ParagraphIndex;
            this.mostLeftPositionStartElementIdx = mostLeftSoul.StartElementIndex;
            this.mostLeftPositionEndElementIdx = mostLeftSoul.EndElementIndex;

            ZLTextRegion.Soul mostRightSoul = note.getMostRightSoul();
            this.mostRightPositionParaghIdx = mostRightSoul.ParagraphIndex;
            this.mostRightPositionStartElementIdx = mostRightSoul.StartElementIndex;
            this.mostRightPositionEndElementIdx = mostRightSoul.EndElementIndex;
        }
    }

    /**
     * 两个实例的id号都不是空且相同时，两者相等
     * 不管ｎｏｔｅ的焦点和文本改变，修改日期是否改变，两者的相同，
     * </br>只要两者Node_id相同就代表是重叠的Node，是同一个Node
     */
    @Override
    public boolean equals(Object obj) {
        // Returns false for any object that is not a BookReadNote, or when either id is null.
        // Colour, content and dates play no part in the comparison.
        if (this == obj) return true;

        boolean r = false;
        if (obj instanceof BookReadNote) {
            BookReadNote other = (BookReadNote) obj;
            if (other.note_Id != null && this.note_Id != null) {
                r = other.note_Id.equals(this.note_Id);
            }
        }
        return r;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    @Override
    public String getChapterId() {
        return this.chapterId;
    }

    private static final long serialVersionUID = 3928128017146416895L;
}
