/*
 * Each instance owns one HandlerThread, named after the subclass, which is started in the
 * constructor and stopped by release. sendTask and sendEmptyTask queue work to that thread, and
 * postResult queues to the main looper. The task handler and thread are guarded by the instance
 * lock, and the listeners by the list's own lock.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 带监听者的异步管理器：任务在自己的后台线程中由 handleMessage 处理，结果经 postResult 回到主线程由
 * handleResult 处理。监听者加入 listeners 时需持有其锁。
 */
public abstract class AsyncListenerManager<L> {
    /**
     * ArrayList is not thread-safe, so reads and iteration need the list's lock as well as adds.
     */
    public final List<L> listeners = new ArrayList<L>();

    private HandlerThread taskThread;
    private Handler taskHandler;
    private final Handler resultHandler;

    protected AsyncListenerManager() {
        taskThread = new HandlerThread(getClass().getSimpleName());
        taskThread.start();
        taskHandler = new Handler(taskThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AsyncListenerManager.this.handleMessage(msg);
            }
        };
        resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleResult(msg);
            }
        };
    }

    /**
     * 后台线程中处理任务
     */
    protected abstract void handleMessage(Message msg);

    /**
     * 主线程中处理结果
     */
    protected abstract void handleResult(Message msg);

    /**
     * 停止后台线程并清空监听者；之后发送的任务被丢弃
     */
    public void release() {
        // Shares the instance lock with the send methods, so a send either reaches the handler
        // before the thread quits or finds it null and drops the task.
        synchronized (this) {
            if (taskThread != null)
                taskThread.quit();
            taskThread = null;
            taskHandler = null;
        }
        resultHandler.removeCallbacksAndMessages(null);
        synchronized (listeners) {
            listeners.clear();
        }
    }

    protected synchronized void sendTask(Message msg) {
        if (taskHandler != null)
            taskHandler.sendMessage(msg);
    }

    protected synchronized void sendEmptyTask(int what) {
        if (taskHandler != null)
            taskHandler.sendEmptyMessage(what);
    }

    protected void postResult(Message msg) {
        resultHandler.sendMessage(msg);
    }
}
