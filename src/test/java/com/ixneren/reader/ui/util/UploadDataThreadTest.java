/*
 * Tests UploadDataThread's reading-time upload against TaskApiTest's server, sign-in and network
 * helpers. It clears the stored "read" rows and adds one from yesterday plus three from now, then
 * checks that a failed upload keeps all four rows and a successful one deletes them and reports 3
 * chapters. Last, a record saved while an upload is running must outlive that upload's delete, and
 * the server's total rises to 4.
 */
package com.ixneren.reader.ui.util;

import static org.junit.Assert.*;

import com.cysanor.common.utils.SharedPrefsUtil;
import com.ixneren.readerapi.beans.UploadData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading-time upload: today's per-chapter rows counted, sent as chapterNum, deleted after a success. */
@RunWith(RobolectricTestRunner.class)
public class UploadDataThreadTest {

    @Before
    public void startServer() throws Exception {
        // Uses an instance to reach TaskApiTest's @Before, which starts the shared server only
        // when none is running.
        new TaskApiTest().startServer();
    }

    @AfterClass
    public static void stopServer() {
        TaskApiTest.stopServer();
    }

    @Test
    public void uploadsTodaysChapterCountAndDeletesRowsAfterSuccess() throws Exception {
        int uid = TaskApiTest.signIn();
        final UploadDataThread thread = UploadDataThread.getInstance();
        // Deletes every "read" row, since Long.MAX_VALUE bounds all timestamps.
        thread.deleteUploadData("read", Long.MAX_VALUE);
        long now = System.currentTimeMillis();
        SharedPrefsUtil.getInstance().putString("add_reader_timer_task", String.valueOf(now - 60000));
        // a row left from yesterday; a new record from yesterday is not stored
        thread.saveUploadData(new UploadData("read", now - 86400000L));
        thread.sendSaveMessage(new UploadData("read", now - 86400000L));
        for (int i = 0; i < 3; i++) {
            thread.sendSaveMessage(new UploadData("read", now - i));
        }
        // Saves go through the worker thread, so the four rows are awaited.
        TaskApiTest.await(() -> thread.queryUploadData("read").size() == 4);
        // Only the three rows from today are counted.
        assertEquals(3, thread.countUploadData("read").intValue());

        UserPrefs.getInstance().setReaderTimeUploadState(0);
        TaskApiTest.setOnline(false);
        thread.sendUploadMessage("read");
        // Waits until the worker reports a busy upload; with no network the upload fails, and all
        // four rows stay.
        TaskApiTest.await(() -> !thread.isUploadIdle());
        assertEquals("rows kept after a failure", 4, thread.queryUploadData("read").size());

        TaskApiTest.setOnline(true);
        thread.sendUploadMessage("read");
        TaskApiTest.await(thread::isUploadIdle);
        assertEquals(0, thread.queryUploadData("read").size());
        // The success deleted every row, and the server counted 3 chapters.
        assertEquals(3, TaskApiTest.server.readChapters(uid));

        // a record stored while the report is pending (its answer waits on the main looper) stays
        thread.saveUploadData(new UploadData("read", now));
        UserPrefs.getInstance().setReaderTimeUploadState(1);
        thread.sendUploadMessage("read");
        thread.sendSaveMessage(new UploadData("read", now + 1));
        // Waits up to 10 s for the second record to be stored while the report is still pending.
        for (int i = 0; i < 500 && thread.queryUploadData("read").size() < 2; i++) {
            Thread.sleep(20);
        }
        TaskApiTest.await(thread::isUploadIdle);
        assertEquals(1, thread.queryUploadData("read").size());
        // Only the record saved during the upload is left, and the server's total went from 3 to
        // 4.
        assertEquals(4, TaskApiTest.server.readChapters(uid));
    }
}
