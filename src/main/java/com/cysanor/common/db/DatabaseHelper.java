/*
 * Single ORMLite helper for the shared common.db database, with tables for logs, crash records,
 * downloads, process checks, uploads, note load states and shelf books. New installs create every
 * table in onCreate. Existing installs step through upgradeToVersion for each schema version up to
 * the current one. Each DAO is created on first request and then cached for the life of the
 * helper.
 */
package com.cysanor.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysanor.common.download.DownloadTask;
import com.cysanor.common.report.CrashLog;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ProcessCheckLog;
import com.ixneren.readerapi.beans.BookNoteLoadState;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.UploadData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private Dao<LogItem, Integer> mLogItemDao;
	private Dao<CrashLog, Integer> mCrashLogDao;
	private Dao<DownloadTask, Integer> mDownloadDao;
	private Dao<ProcessCheckLog, Integer> mProcessCheckLogDao;
	private Dao<UploadData, Integer> mUploadDataDao;
	private Dao<BookNoteLoadState, String> mBookNoteLoadStateDao;
	private Dao<ShelfItemBook, String> mShelfItemBookDao;
	
	/**
	 * Guards the DAO assignment in every getter.
	 */
	private Object mLock = new Object();
	private static DatabaseHelper sInstance;
	
	private DatabaseHelper(Context context) {
		// Schema version 3. Raising it runs onUpgrade, which needs a matching case in
		// upgradeToVersion.
		super(context, "common.db", null, 3);
	}
	
	/**
	 * The context from the first call is kept; contexts passed later are ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseHelper(context);
		}
		return sInstance;
	}
	
	/**
	 * Fresh installs create every table directly, including the tables added in versions 2 and 3. On
	 * failure the exception is only printed, so the remaining tables are not created.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, LogItem.class);
			TableUtils.createTableIfNotExists(connectionSource, CrashLog.class);
			TableUtils.createTableIfNotExists(connectionSource, DownloadTask.class);
			TableUtils.createTableIfNotExists(connectionSource, ProcessCheckLog.class);
			TableUtils.createTableIfNotExists(connectionSource, UploadData.class);
			TableUtils.createTableIfNotExists(connectionSource, BookNoteLoadState.class);
			TableUtils.createTableIfNotExists(connectionSource, ShelfItemBook.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each version from oldVersion through newVersion runs its step. Example: from 1 to 3 runs 1,
	 * 2 and 3; 1 has no case, 2 adds the ProcessCheckLog table and 3 adds the other three.
	 * Re-running oldVersion's own step changes nothing, because every step only creates missing
	 * tables. An exception ends the loop, so later versions are not applied.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (int version = oldVersion;version <= newVersion; version++) {
				upgradeToVersion(connectionSource, version);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 升级到某一版本应该完成的工作
	 * @param source
	 * @param version
	 * @throws SQLException
	 */
	private void upgradeToVersion(ConnectionSource source, int version) throws SQLException {
		switch (version) {
		case 2:
			TableUtils.createTableIfNotExists(source, ProcessCheckLog.class);
			break;
		case 3:
			TableUtils.createTableIfNotExists(source, UploadData.class);
			TableUtils.createTableIfNotExists(source, BookNoteLoadState.class);
			TableUtils.createTableIfNotExists(source, ShelfItemBook.class);
			break;
		}
	}
	
	/**
	 * On SQLException the error is printed and null is returned; the field stays null, so the next
	 * call tries again. Each getter below works the same way.
	 */
	public Dao<LogItem, Integer> getLogItemDao(){
		if(mLogItemDao == null){
			try {
				synchronized (mLock) {
					mLogItemDao = this.getDao(LogItem.class);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mLogItemDao;
	}
	
	public Dao<CrashLog, Integer> getCrashLogDao(){
		if(mCrashLogDao == null){
			try {
				synchronized (mLock) {
					mCrashLogDao = this.getDao(CrashLog.class);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mCrashLogDao;
	}
	
	public Dao<DownloadTask, Integer> getDownloadDao(){
		if(mDownloadDao == null){
			try {
				synchronized (mLock) {
					mDownloadDao = this.getDao(DownloadTask.class);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mDownloadDao;
	}
	
	public Dao<ProcessCheckLog, Integer> getProcessCheckLogDao() {
		if (mProcessCheckLogDao == null) {
			try {
				synchronized (mLock) {
					mProcessCheckLogDao = this.getDao(ProcessCheckLog.class);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mProcessCheckLogDao;
	}

	public Dao<UploadData, Integer> getUploadDataDao() {
		if (mUploadDataDao == null) {
			try {
				synchronized (mLock) {
					mUploadDataDao = this.getDao(UploadData.class);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mUploadDataDao;
	}

	/**
	 * Note load states and shelf books use String keys, unlike the Integer-keyed tables above.
	 */
	public Dao<BookNoteLoadState, String> getBookNoteLoadStateDao() {
		if (mBookNoteLoadStateDao == null) {
			try {
				synchronized (mLock) {
					mBookNoteLoadStateDao = this.getDao(BookNoteLoadState.class);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mBookNoteLoadStateDao;
	}

	public Dao<ShelfItemBook, String> getShelfItemBookDao() {
		if (mShelfItemBookDao == null) {
			try {
				synchronized (mLock) {
					mShelfItemBookDao = this.getDao(ShelfItemBook.class);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mShelfItemBookDao;
	}

}
