package com.ixneren.reader.ui.util;

import android.os.Message;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The bookshelf, kept in the ShelfItemBook table. A local file's book has the file's absolute
 * path as its id. Adding and removing run on a worker thread and end with a MessageCenter message
 * (MSG_BOOK_ADDED, MSG_BOOK_REMOVED), sent whether or not the write succeeded.
 */
public class BookInfoLookup {
    /**
     * MessageCenter receivers match msg.what against these values.
     */
    public static final int MSG_BOOK_ADDED = 4197;
    public static final int MSG_BOOK_REMOVED = 4199;

    private static BookInfoLookup instance;

    /**
     * One thread, so adds and removes run in the order they were submitted. Daemon, so it never
     * keeps the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BookInfoLookup_Thread");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized BookInfoLookup getInstance() {
        if (instance == null) {
            instance = new BookInfoLookup();
        }
        return instance;
    }

    private Dao<ShelfItemBook, String> dao() {
        // Needs GlobalApp.onCreate to have run.
        return GlobalApp.getInstance().getDatabaseHelper().getShelfItemBookDao();
    }

    /**
     * The shelf book kept for this file, or null.
     */
    public ShelfItemBook findBook(File file) {
        try {
            // The id is the absolute path, so different relative paths to the same file find the
            // same row.
            return dao().queryForId(file.getAbsolutePath());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the shelf holds a book with this id and type.
     */
    public boolean containsBook(ShelfItemBook book) {
        try {
            // Decided by ShelfItemBook.equals against the stored row. A missing row is compared as
            // null.
            return book.equals(dao().queryForId(book.getBookId()));
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void addBook(final ShelfItemBook book) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Inserts or replaces by id, so adding the same book twice keeps one row.
                    dao().createOrUpdate(book);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Sent even after an SQLException, so receivers should re-read the shelf rather
                // than assume the write happened.
                MessageCenter.sendMessage(Message.obtain(null, MSG_BOOK_ADDED));
            }
        });
    }

    /**
     * deleteFile also deletes a local book's file (txt or epub) from storage.
     */
    public void removeBook(final ShelfItemBook book, final boolean deleteFile) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The row goes first. The file is deleted only if that didn't throw, and only
                    // for txt or epub books, whose id is the file path.
                    dao().deleteById(book.getBookId());
                    if (deleteFile && (book.getBookType() == IBookbase.BookType.Type_Txt
                            || book.getBookType() == IBookbase.BookType.Type_Epub)) {
                        // The boolean result is ignored; a file that is already gone is not an
                        // error.
                        new File(book.getBookId()).delete();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                MessageCenter.sendMessage(Message.obtain(null, MSG_BOOK_REMOVED));
            }
        });
    }
}
