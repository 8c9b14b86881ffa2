/*
 * Runs ChapterContentLoader against a BackendServer started for each test on a temporary data
 * folder. Each test checks both the LocationData returned and what Chapter.hasDownload then finds
 * on disk. Server failures reach the test as ErrorMsgException carrying the server's message.
 */
package com.ixneren.readerapi.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import backend.BackendServer;

import com.cysanor.common.network.ErrorMsgException;
import com.ixneren.readerapi.beans.LocationData;
import com.ixneren.readerapi.entity.Chapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 12 (J12): chapter content in the server's binary answer, saved where hasDownload finds it. */
@RunWith(RobolectricTestRunner.class)
public class ChapterContentLoaderTest {
    /**
     * Encoded with the platform charset; the server sends file bytes unchanged, so byte
     * comparisons hold whatever that charset is.
     */
    private static final byte[] ONE = "第一章 起程".getBytes();
    private static final byte[] TWO = "第二章 入城".getBytes();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String book;

    /** A book of three chapters, the third paid, under a book id of its own for each test. */
    @Before
    public void startServer() throws Exception {
        // nanoTime & 0xfff adds 0 to 4095, giving ids 5000 to 9095, so chapters saved on the
        // client by another test are unlikely to share this book id.
        book = String.valueOf(5000 + (System.nanoTime() & 0xfff));
        File dir = new File(tmp.getRoot(), "books/" + book);
        dir.mkdirs();
        Files.write(new File(dir, "1.txt").toPath(), ONE);
        Files.write(new File(dir, "2.txt").toPath(), TWO);
        // The .paid.txt name makes chapter 3 paid: the server gives its text only to a VIP user,
        // which the client here is not.
        Files.write(new File(dir, "3.paid.txt").toPath(), "第三章".getBytes());
        server = BackendServer.start(tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fetchedChaptersAreReturnedAndSaved() throws Exception {
        // One request for two chapters; each result carries the chapter id as url and the book id
        // as path.
        List<LocationData> list = ChapterContentLoader.obtain(book).fetchChapters(new String[]{"1", "2"});
        assertEquals(2, list.size());
        assertEquals("1", list.get(0).getUrl());
        assertEquals(book, list.get(0).getPath());
        assertArrayEquals(ONE, list.get(0).getData());
        assertArrayEquals(TWO, list.get(1).getData());
        // The fetched bytes are also written to the chapter's plain-text save path.
        assertArrayEquals(TWO, Files.readAllBytes(new File(Chapter.getSaveFilePlainTextPath(book, "2")).toPath()));
        assertTrue(Chapter.hasDownload(book, "1"));
        assertTrue(Chapter.hasDownload(book, "2"));
        assertFalse(Chapter.hasDownload(book, "3"));
    }

    @Test
    public void zeroLengthChapterIsSkipped() throws Exception {
        // The paid chapter comes back with length 0 for a user who has not bought it.
        List<LocationData> list = ChapterContentLoader.obtain(book).fetchChapters(new String[]{"3", "2"});
        // Chapter 3 arrives with length 0 and is dropped, so only chapter 2 is left from the
        // request order 3,2.
        assertEquals(1, list.size());
        assertEquals("2", list.get(0).getUrl());
        assertFalse(Chapter.hasDownload(book, "3"));
    }

    @Test
    public void errorAnswersAndMiguIdsThrowTheirMessage() {
        assertThrows("书籍不存在", "404", null);
        assertThrows("章节不存在", book, "9");
        // The server would answer a missing book with 书籍不存在, so this different message shows the
        // loader turns MIGU_ ids away itself.
        assertThrows("暂不支持此功能", "MIGU_" + book, null);
    }

    @Test
    public void paidChapterGivesTheBuyHint() throws Exception {
        LocationData paid = ChapterContentLoader.obtain(book).fetchChapter("3");
        assertNull(paid.getData());
        // The label is the buy-page URL for this book and chapter; only its end is checked because
        // the root comes from the settings.
        assertTrue(paid.getLabel(), paid.getLabel().endsWith("/bookv3/buy/yhbuy?bookid=" + book + "&chapterid=3"));
        assertFalse(Chapter.hasDownload(book, "3"));

        assertArrayEquals(ONE, ChapterContentLoader.obtain(book).fetchChapter("1").getData());
        assertTrue(Chapter.hasDownload(book, "1"));
    }

    @Test
    public void chaptersWithOneIdAreOneSetEntry() {
        Chapter a = new Chapter(), b = new Chapter();
        a.setId("7");
        b.setId("7");
        // One set entry for two chapters with id 7 means Chapter's equals and hashCode go by id.
        assertEquals(1, new HashSet<>(Arrays.asList(a, b)).size());
    }

    /**
     * Passes only on ErrorMsgException with exactly this message; a null chapterId selects the
     * list fetch, any other the single fetch.
     */
    private static void assertThrows(String message, String bookId, String chapterId) {
        try {
            if (chapterId == null) {
                ChapterContentLoader.obtain(bookId).fetchChapters(new String[]{"1"});
            } else {
                ChapterContentLoader.obtain(bookId).fetchChapter(chapterId);
            }
            fail("no error for " + bookId);
        } catch (ErrorMsgException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
