/*
 * Holds callbacks in a concurrent map by string key, usable from any thread, and runs subclass
 * work on one dedicated HandlerThread started in the constructor. Messages sent with sendMessage
 * are handled one at a time, in send order.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps callbacks by key and runs messages on its own worker thread; results sent with
 * sendResultMessage are handled on the main thread.
 */
public abstract class CallbackDispatcher<T> {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why each method below screens null
     * keys first. A null key reads as absent, and a put with a null key or callback is ignored.
     */
    private final Map<String, T> callbacks = new ConcurrentHashMap<>();

    private final Handler workerHandler;

    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleResultMessage(msg);
        }
    };

    protected CallbackDispatcher() {
        // Named after the subclass, so each dispatcher's worker can be told apart in thread dumps.
        HandlerThread thread = new HandlerThread(getClass().getSimpleName() + " - worker");
        thread.start();
        workerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                CallbackDispatcher.this.handleMessage(msg);
            }
        };
    }

    /**
     * 工作线程中处理消息
     */
    protected abstract void handleMessage(Message msg);

    /**
     * 主线程中处理结果
     */
    protected void handleResultMessage(Message msg) {
    }

    public void sendMessage(Message msg) {
        workerHandler.sendMessage(msg);
    }

    public void sendResultMessage(Message msg) {
        resultHandler.sendMessage(msg);
    }

    public void putCallback(String key, T callback) {
        if (key != null && callback != null) {
            // Any existing callback under the same key is replaced.
            callbacks.put(key, callback);
        }
    }

    public T getCallback(String key) {
        return key == null ? null : callbacks.get(key);
    }

    public boolean containsCallback(String key) {
        return key != null && callbacks.containsKey(key);
    }

    public void removeCallback(String key) {
        if (key != null) {
            callbacks.remove(key);
        }
    }
}
