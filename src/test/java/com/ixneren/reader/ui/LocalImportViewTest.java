/*
 * Drives the launcher's local import list over Robolectric's external storage, with a new
 * BackendServer for each test in a JUnit temporary folder. start() builds MainActivity, and
 * waitFor polls a condition while idling the main looper, failing after about five seconds. The
 * first test checks that folders come before books, that only some file types are listed, that a
 * .zb file appears once a shelf book has its path, and that tapping a book adds it to the shelf
 * and tapping again removes it. The second checks that back restores the list's scroll position
 * and finishes the activity at the root.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.cysanor.common.view.TabIndicateViewPage;
import com.ixneren.file.ScannedFile;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.j256.ormlite.dao.Dao;
import com.mmole.mfxsqb.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J5: the launcher's local import page over external storage, with the server stand-in answering
 * the launcher's update check.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalImportViewTest {

    /**
     * JUnit deletes this folder after each test, taking the server's data with it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity act;
    private ListView list;
    private File root;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(tmp.newFolder("data"));
        root = Environment.getExternalStorageDirectory();
        // Ensures root exists, so listFiles in waitForRoot returns an array and not null.
        root.mkdirs();
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before start(), and then there is no activity to
        // tear down.
        if (controller != null) {
            // Ends the activity in lifecycle order before the server stops.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idling the main looper, so results posted there reach the list, then
        // sleeping 10 ms: about 5 s at most.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle before the final check; on a timeout the assertion fails the test instead
        // of letting it go on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        list = (ListView) act.findViewById(R.id.v_content_list);
    }

    private ScannedFile item(int i) {
        // Every list item is expected to be a ScannedFile; anything else throws
        // ClassCastException.
        return (ScannedFile) list.getItemAtPosition(i);
    }

    // root's folders (the app adds one of its own) first, then this many books
    private void waitForRoot(int books) throws Exception {
        waitFor(() -> {
            // Counts the folders on disk right now, which includes the one the app creates.
            int dirs = root.listFiles(File::isDirectory).length;
            // With the two test folders plus the app's own, dirs is 3; for waitForRoot(2) the list
            // must hold 5 rows, and row 2 must be a folder, which shows folders are sorted before
            // books.
            return list.getCount() == dirs + books && item(dirs - 1).isDirectory();
        });
    }

    /**
     * Returns the first row with that exact name, or -1 when there is none.
     */
    private int indexOf(String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(item(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    private int addedTag(int i) {
        // getChildAt counts only the rows on screen, so the first visible position is subtracted;
        // a row that is off screen gives null here.
        return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.rv3_added_tag).getVisibility();
    }

    @Test
    public void listsFoldersFirstAndTogglesShelfBooks() throws Exception {
        new File(root, "武侠").mkdir();
        new File(root, "言情").mkdir();
        // Four files, but the check below allows only a.txt and b.epub as the two book rows at
        // first; c.zb and d.pdf are not counted.
        for (String name : new String[]{"a.txt", "b.epub", "c.zb", "d.pdf"}) {
            Files.write(new File(root, name).toPath(), "第一章".getBytes("UTF-8"));
        }
        start();
        waitForRoot(2);
        int n = list.getCount();
        // Compared as sets, so the order of the two books does not matter.
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.epub")),
                new HashSet<>(Arrays.asList(item(n - 2).getName(), item(n - 1).getName())));

        // c.zb shows once a shelf book matches it, under the book's name
        ShelfItemBook zb = new ShelfItemBook();
        // A shelf book's id is its file's absolute path; queryForId(path) below looks books up by
        // that same key.
        zb.setBookId(new File(root, "c.zb").getAbsolutePath());
        zb.setName("笑傲江湖");
        Dao<ShelfItemBook, String> dao = GlobalApp.getInstance().getDatabaseHelper().getShelfItemBookDao();
        dao.create(zb);
        // Opening the empty folder and coming back makes the root be listed again, now with the
        // shelf row in the database.
        list.performItemClick(null, indexOf("武侠"), 0);
        waitFor(() -> list.getCount() == 0);
        act.onBackPressed();
        // Three books now: a.txt, b.epub and the .zb file.
        waitForRoot(3);
        // The .zb file is listed under the shelf book's name, among the book rows after the
        // folders.
        assertTrue(indexOf("笑傲江湖") >= n - 2);
        assertEquals(View.VISIBLE, addedTag(indexOf("笑傲江湖")));

        // a tap on a.txt adds it (dialog until the shelf answers), a second tap removes it
        int a = indexOf("a.txt");
        String path = new File(root, "a.txt").getAbsolutePath();
        assertEquals(View.GONE, addedTag(a));
        // The loading dialog appears at once on the tap and closes when the shelf operation ends.
        list.performItemClick(null, a, a);
        assertTrue(act.isShowingLoading());
        waitFor(() -> !act.isShowingLoading());
        // The new shelf row is stored under the file's path, with the txt book type.
        assertEquals(IBookbase.BookType.Type_Txt, dao.queryForId(path).getBookType());
        assertEquals(View.VISIBLE, addedTag(a));

        // A second tap on a book that is already on the shelf deletes its row, so queryForId
        // returns null.
        list.performItemClick(null, a, a);
        assertTrue(act.isShowingLoading());
        waitFor(() -> !act.isShowingLoading());
        assertNull(dao.queryForId(path));
        assertEquals(View.GONE, addedTag(a));

        // after a refresh a folder tap still opens it
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        ((TabIndicateViewPage) content.getChildAt(0)).getCurrView().refresh();
        ScannedFile wuxia = item(indexOf("武侠"));
        list.performItemClick(null, indexOf("武侠"), 0);
        // Checked without waiting, so the path label must change during the tap itself.
        assertEquals(wuxia.getPath(), ((TextView) act.findViewById(R.id.txt_tip)).getText().toString());
    }

    @Test
    public void backReturnsToParentKeepingScrollThenCloses() throws Exception {
        // Thirty folders make the list long enough to scroll.
        for (int i = 0; i < 30; i++) {
            new File(root, "folder" + i).mkdir();
        }
        start();
        waitForRoot(0);
        list.setSelection(20);
        // Idling lets the list lay out, so setSelection takes effect before the first visible
        // position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getFirstVisiblePosition());
        // Folder 22 gets one file, so opening it gives a list of exactly one row.
        ScannedFile sub = item(22);
        Files.write(new File(sub.getFile(), "x.txt").toPath(), new byte[]{'x'});

        list.performItemClick(null, 22, 22);
        waitFor(() -> list.getCount() == 1);
        assertEquals(sub.getPath(), ((TextView) act.findViewById(R.id.txt_tip)).getText().toString());

        act.onBackPressed();
        waitForRoot(0);
        // After going back, the list is at row 20 again, as before the folder was opened.
        assertEquals(20, list.getFirstVisiblePosition());
        assertFalse(act.isFinishing());
        act.onBackPressed(); // at the storage root, back is left to the activity
        assertTrue(act.isFinishing());
    }
}
