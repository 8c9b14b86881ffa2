/*
 * Caches objects as JSON files under CACHE_DIR, one file per key, serialised with Gson and written
 * or read through FileStorage. Saves and loads started on the main thread go to a single worker
 * HandlerThread, and loaded results are posted back to a main-looper handler that calls the
 * callbacks. Calls from any other thread do the disk work synchronously on the caller's thread.
 * For main-thread loads, only the first request per key reaches the worker; later requests for the
 * same key wait in pendingQueue and get the same result. The singleton is created lazily, and its
 * constructor starts the worker thread.
 */
package com.ixneren.readerapi.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.readerapi.storage.FileStorage;
import com.google.gson.Gson;
import com.cysanor.common.CommonPaths;
import com.cysanor.common.network.ErrorMsgException;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class NetworkCache {
    public static final String CACHE_DIR = CommonPaths.ROOT_DIR + "/networkCache";

    private static final int MSG_WORK_SAVE = 100;
    private static final int MSG_WORK_LOAD = 101;
    private static final int MSG_UI_LOAD_COMPLETE = 102;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile NetworkCache instance = null;

    public static NetworkCache getInstance() {
        if (instance == null) {
            synchronized (NetworkCache.class) {
                if (instance == null) {
                    instance = new NetworkCache();
                }
            }
        }
        return instance;
    }

    public interface Callback {
        public void onResult(Object result);
    }

    private class PendingRequest {
        public String key;
        public Callback callback;

        public PendingRequest(String key, Callback callback) {
            this.key = key;
            this.callback = callback;
        }
    }


    /**
     * Maps a key to the callback of the load currently in flight; a present key means a worker
     * read is outstanding, so duplicates are queued instead.
     */
    private Map<String, Callback> callbacks = new ConcurrentHashMap<>();

    /**
     * Raw deque holding PendingRequest objects for duplicate loads; the handler type-checks each
     * item before use.
     */
    private LinkedBlockingDeque pendingQueue = new LinkedBlockingDeque();


    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_LOAD_COMPLETE: {
                    String key = msg.getData().getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        // Queued callbacks for this key run first and the in-flight callback last,
                        // all with the same object, which is null when the file is missing or
                        // cannot be parsed.
                        Iterator iter = pendingQueue.iterator();
                        while (iter.hasNext()) {
                            Object item = iter.next();
                            if (item instanceof PendingRequest) {
                                PendingRequest pendingRequest = (PendingRequest) item;
                                if (TextUtils.equals(pendingRequest.key, key)) {
                                    pendingRequest.callback.onResult(msg.obj);
                                    iter.remove();
                                }
                            }
                        }

                        callbacks.get(key).onResult(msg.obj);
                        // Removing the key lets the next load for it go to disk again instead of
                        // being queued.
                        callbacks.remove(key);
                    }
                    break;
                }
            }
        }
    };

    private HandlerThread workerThread = new HandlerThread("NetworkCache - thread");
    private Handler workerHandler;

    private NetworkCache() {
        // getLooper returns null for a thread that has not been started, so start() must come
        // before the worker Handler is built.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WORK_SAVE: {
                        writeToDisk(msg.getData().getString("key"), msg.obj);
                        break;
                    }
                    case MSG_WORK_LOAD: {
                        Message completeMsg = Message.obtain();
                        completeMsg.what = MSG_UI_LOAD_COMPLETE;
                        // For loads, msg.obj carries the target Class and the key travels in the
                        // Bundle; copying that Bundle into the reply lets the UI handler find the
                        // key.
                        completeMsg.obj = readFromDisk(msg.getData().getString("key"), (Class<?>) msg.obj);
                        completeMsg.setData(msg.getData());
                        uiHandler.sendMessage(completeMsg);
                        break;
                    }
                }
            }
        };
    }

    private void writeToDisk(String key, Object data) {
        if (!TextUtils.isEmpty(key) && data != null) {
            try {
                Gson gson = new Gson();
                // The key is used directly as a file name: key "rank" is stored at CACHE_DIR +
                // "/rank". A null or empty key, or null data, is silently skipped.
                FileStorage.writeFile((CACHE_DIR + "/" + key), gson.toJson(data).getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * 异步保存数据
     */
    public void saveAsync(String key, Object data) {
        // Only main-thread calls are moved to the worker; any other thread writes synchronously.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            postToWorker(MSG_WORK_SAVE, key, data);
        } else {
            writeToDisk(key, data);
        }
    }

    private void postToWorker(int what, String key, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        msg.setData(bundle);
        workerHandler.sendMessage(msg);
    }

    /*
    适合读取小文件
     */
    public void load(String key, Class<?> clazz, Callback callback) {
        // A null key or class returns without ever invoking the callback.
        if (clazz == null || key == null) {
            return;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (!callbacks.containsKey(key)) {
                callbacks.put(key, callback);
                postToWorker(MSG_WORK_LOAD, key, clazz);
            } else {
                pendingQueue.offer(new PendingRequest(key, callback));
            }
        } else {
            // Off the main thread, the read runs synchronously and the callback fires on the
            // caller's thread, bypassing the in-flight tracking.
            callback.onResult(readFromDisk(key, clazz));
        }
    }

    private Object readFromDisk(String key, Class<?> clazz) {
        Object data = null;
        try {
            String json = FileStorage.readFileAsString(CACHE_DIR + "/" + key, "utf-8");
            Gson gson = new Gson();
            // Any failure, including a missing file, is caught below and yields null.
            data = gson.fromJson(json, clazz);
        } catch (ErrorMsgException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /*
    判断数据是否已缓存
     */

    public boolean exists(String key) {
        // Checks only that the file exists, not that it parses as the expected type.
        return FileStorage.fileExists(CACHE_DIR + "/" + key);
    }
}
