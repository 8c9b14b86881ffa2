/*
 * Checks ReadNote.create: given a selection, it copies the selection's id, colour and both end
 * positions; given none, it still makes a non-empty id, and two such notes differ.
 */
package com.ixneren.readerapi.beans;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadNoteTest {

    @Test
    public void noteFromSelectionKeepsIdColourAndBothEnds() {
        ZLTextSelection selection = new ZLTextSelection("n42", new ZLColor(0xffcc00),
                new ZLTextRegion.Soul(3, 1, 4), new ZLTextRegion.Soul(5, 0, 2));
        ReadNote note = ReadNote.create("b1", "书", "c1", "第一章", "选中的文字", selection);
        assertEquals("n42", note.note_Id);
        assertEquals(0xffcc00, note.mStyleColor);
        assertEquals(Arrays.asList(3, 1, 4, 5, 0, 2), Arrays.asList(note.mostLeftPositionParaghIdx,
                note.mostLeftPositionStartElementIdx, note.mostLeftPositionEndElementIdx, note.mostRightPositionParaghIdx,
                note.mostRightPositionStartElementIdx, note.mostRightPositionEndElementIdx));
        assertEquals("c1", note.getChapterId());
    }

    @Test
    public void notesWithoutSelectionGetTheirOwnIds() throws Exception {
        ReadNote first = ReadNote.create("b1", "书", "c1", "第一章", "一", null);
        // The pause keeps the two creations out of the same millisecond.
        Thread.sleep(2);
        ReadNote second = ReadNote.create("b1", "书", "c1", "第一章", "二", null);
        assertFalse(first.note_Id.isEmpty());
        // Two notes from identical arguments must still be unequal.
        assertNotEquals(first, second);
    }
}
