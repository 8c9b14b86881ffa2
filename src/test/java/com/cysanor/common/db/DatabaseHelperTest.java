/*
 * Checks the database upgrade from version 2 to version 3 on the app's own helper. It first
 * confirms that the open database is already at version 3, then drops the three newer tables and
 * calls onUpgrade(db, connectionSource, 2, 3) directly. Each table is then shown to exist again by
 * writing and reading through its DAO.
 */
package com.cysanor.common.db;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.BookNoteLoadState;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.UploadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void upgradeFromVersion2CreatesTheVersion3Tables() throws Exception {
        DatabaseHelper helper = GlobalApp.getInstance().getDatabaseHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(3, db.getVersion());
        for (String table : new String[]{"t_upload_data", "t_book_note_load_state", "t_shelf_books"}) {
            // There is no IF EXISTS here, so the test fails at this line if a normal open left any
            // of these tables missing.
            db.execSQL("DROP TABLE " + table);
        }
        // This runs on the same open db, so the DAOs below read tables that onUpgrade has just
        // recreated.
        helper.onUpgrade(db, helper.getConnectionSource(), 2, 3);

        helper.getUploadDataDao().create(new UploadData("read", 1L));
        assertEquals(1, helper.getUploadDataDao().queryForEq("uploadtype", "read").size());
        BookNoteLoadState state = new BookNoteLoadState();
        state.bookId = "b1";
        state.isLoaded = true;
        helper.getBookNoteLoadStateDao().create(state);
        assertTrue(helper.getBookNoteLoadStateDao().queryForId("b1").isLoaded);
        // The shelf table is only checked for being empty, which shows it exists again and holds
        // no rows.
        assertEquals(0, helper.getShelfItemBookDao().countOf());
    }
}
