/*
 * Runs a background HandlerThread singleton that stores reading records (UploadData) in a database
 * table through an ORMLite Dao and reports them to the server. Callers post work with
 * sendSaveMessage and sendUploadMessage; ChapterNumHandler runs it on the worker looper, where
 * saveIfValid keeps only records saved today and uploadReaderTime counts today's records of a type
 * and sends that count with TaskApi.addReaderTimeTask. On success the rows up to the id captured
 * before the request are deleted and the upload state in UserPrefs is set to 0; on failure it is
 * set to 1, which isUploadIdle reads. stopThread quits the looper, drops the handler and Dao and
 * clears the singleton, so getInstance then builds a new thread.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.readerapi.beans.UploadData;
import com.ixneren.readerapi.network.ApiResult;
import com.ixneren.readerapi.network.BaseRequestCallback;
import com.ixneren.readerapi.network.ErrorInfo;
import com.cysanor.common.utils.DateUtil;
import com.cysanor.common.utils.ReaderLogger;
import com.cysanor.common.utils.SharedPrefsUtil;
import com.cysanor.common.utils.TimeFormatUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedDelete;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

public class UploadDataThread extends HandlerThread {
    private static final String TAG = UploadDataThread.class.getSimpleName();
    private ChapterNumHandler handler;
    /**
     * Guards start(), which a Thread allows only once.
     */
    private boolean started;
    private Dao<UploadData, Integer> uploadDao;

    private UploadDataThread() {
        super("post_chapter_num_thread");
        this.uploadDao = GlobalApp.getInstance().getDatabaseHelper().getUploadDataDao();
        // The constructor starts the worker, so getInstance always hands back a thread that has
        // been started.
        startWorker();
    }

    /**
     * Synchronized so that concurrent first calls create only one thread.
     */
    public static synchronized UploadDataThread getInstance() {
        if (instance == null) {
            instance = new UploadDataThread();
        }
        return instance;
    }


    private static UploadDataThread instance;

    public void startWorker() {
        if (!this.started) {
            this.started = true;
            start();
            ReaderLogger.logErrorTag(TAG, "start  thread>>>>>");
            // getLooper waits until the started thread has prepared its looper and gives null only
            // if the thread is not alive; without a handler both send methods drop their messages.
            if (getLooper() != null) {
                this.handler = new ChapterNumHandler(this);
            }
        }
    }

    public void stopThread() {
        if (this.started) {
            try {
                quit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.handler != null) {
            // A null token removes every queued save and upload message.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.uploadDao != null) {
            this.uploadDao = null;
        }
        instance = null;
    }

    public void saveUploadData(UploadData uploadData) {
        // Reading the field once keeps the same Dao for the whole method even if stopThread clears
        // the field meanwhile.
        Dao<UploadData, Integer> dao = this.uploadDao;
        // Records with a save time of 0 are never written.
        if (dao == null || uploadData == null || 0 == uploadData.getSaveTime()) {
            return;
        }
        try {
            // Inserts a new row, or updates the row whose id already exists.
            dao.createOrUpdate(uploadData);
            ReaderLogger.logErrorTag(TAG, "CreateOrUpdate >>>> success");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<UploadData> queryUploadData(String uploadType) {
        List<UploadData> uploadDatas = null;
        Dao<UploadData, Integer> dao = this.uploadDao;
        if (dao != null && !TextUtils.isEmpty(uploadType)) {
            try {
                // Returns null rather than an empty list when there is no Dao, the type is empty,
                // or the query fails, so callers must check for null as countUploadData does.
                uploadDatas = dao.query(dao.queryBuilder().where().eq("uploadtype", uploadType).prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return uploadDatas;
    }

    /**
     * Deletes the rows of this type with an id up to maxId. Returns the number of rows deleted, or
     * 0 when none matched or the delete failed.
     */
    public int deleteUploadData(String uploadType, long maxId) {
        Dao<UploadData, Integer> dao = this.uploadDao;
        if (dao != null) {
            try {
                // Matches rows where uploadtype equals the type and id is at most maxId, so rows
                // added after maxId was read survive.
                int deleted = dao.delete((PreparedDelete) dao.deleteBuilder().where().eq("uploadtype", uploadType).and().le("id", maxId).prepare());
                if (deleted > 0) {
                    ReaderLogger.logErrorTag(TAG, "delete >>>> success");
                    return deleted;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The time is formatted to a string for DateUtil.isToday; a null, non-positive or unparseable
     * time counts as not today.
     */
    private boolean isSaveTimeToday(Long saveTime) {
        if (saveTime != null) {
            if (saveTime > 0) {
                String saveTimeStr = TimeFormatUtil.formatTime(saveTime, null);
                try {
                    if (DateUtil.isToday(saveTimeStr)) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // 273: store the record on the worker thread
    public void sendSaveMessage(UploadData uploadData) {
        // Checks the same positive save time as saveIfValid; the record is dropped silently when
        // the handler is gone.
        if (uploadData != null && uploadData.getSaveTime() > 0 && this.handler != null) {
            Message message = Message.obtain();
            message.obj = uploadData;
            message.what = 273;
            this.handler.sendMessage(message);
        }
    }

    // 546: report the stored records of this type on the worker thread
    public void sendUploadMessage(String uploadType) {
        if (!TextUtils.isEmpty(uploadType) && this.handler != null) {
            Message message = Message.obtain();
            message.obj = uploadType;
            message.what = 546;
            this.handler.sendMessage(message);
        }
    }

    private void saveIfValid(UploadData update) {
        // Records saved on an earlier day are discarded instead of stored.
        if (update != null && update.getSaveTime() > 0 && isSaveTimeToday(update.getSaveTime())) {
            saveUploadData(update);
        }
    }

    private void uploadReaderTime(final String uploadType) {
        if (!TextUtils.isEmpty(uploadType)) {
            // Example: with five stored rows of this type, three of them saved today, chapterNum
            // is 3; maxId covers all five.
            int chapterNum = countUploadData(uploadType);
            final long maxId = lastUploadDataId(uploadType);
            // The start time comes from preferences and is cleared to an empty string on success;
            // the end time is the current time in milliseconds.
            TaskApi.addReaderTimeTask(SharedPrefsUtil.getInstance().getString("add_reader_timer_task"), String.valueOf(System.currentTimeMillis()), String.valueOf(chapterNum), new BaseRequestCallback() {
                @Override
                public void onSuccess(ApiResult apiResult) {
                    // Rows are deleted only after the server accepts them, so a failure keeps them
                    // for the next report; rows stored after the count wait for the next one too.
                    UploadDataThread.this.deleteUploadData(uploadType, maxId);
                    UserPrefs.getInstance().setReaderTimeUploadState(0);
                    SharedPrefsUtil.getInstance().putString("add_reader_timer_task", "");
                }

                @Override
                public void onFailure(ErrorInfo reason, Object addition) {
                    // State 1 makes isUploadIdle return false until a later upload succeeds.
                    UserPrefs.getInstance().setReaderTimeUploadState(1);
                }
            });
        }
    }

    /**
     * The newest row id of this type, or 0 when there is none or the query fails.
     */
    private long lastUploadDataId(String uploadType) {
        Dao<UploadData, Integer> dao = this.uploadDao;
        if (dao != null) {
            try {
                return dao.queryRawValue("select max(id) from t_upload_data where uploadtype = ?", uploadType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public Integer countUploadData(String uploadType) {
        // Rows from earlier days are not counted, yet a successful upload still deletes them
        // because the delete goes only by id.
        Integer chapterNum = 0;
        List<UploadData> list = queryUploadData(uploadType);
        if (list != null && !list.isEmpty()) {
            ReaderLogger.logErrorTag(TAG, "item count>>>" + list.size());
            for (int i = 0; i < list.size(); i++) {
                UploadData uploadData = list.get(i);
                if (uploadData != null && uploadData.getSaveTime() > 0 && isSaveTimeToday(uploadData.getSaveTime())) {
                    chapterNum = chapterNum + 1;
                }
            }
        }
        return chapterNum;
    }

    public boolean isUploadIdle() {
        // 0 is written after a successful upload and 1 after a failed one.
        return UserPrefs.getInstance().getReaderTimeUploadState() == 0;
    }

    static class ChapterNumHandler extends Handler {
        /**
         * The handler keeps only a soft reference to the thread, so it does not keep the thread
         * reachable by itself.
         */
        private SoftReference<UploadDataThread> threadRef;

        private ChapterNumHandler(UploadDataThread thread) {
            super(thread.getLooper());
            this.threadRef = new SoftReference<UploadDataThread>(thread);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the reference is cleared, and any unknown codes, are
            // dropped.
            if (this.threadRef != null) {
                if (this.threadRef.get() != null) {
                    UploadDataThread thread = this.threadRef.get();
                    if (thread != null) {
                        switch (msg.what) {
                            case 273:
                                thread.saveIfValid((UploadData) msg.obj);
                                return;
                            case 546:
                                thread.uploadReaderTime((String) msg.obj);
                                return;
                            default:
                                return;
                        }
                    }
                }
            }
        }
    }
}
