/*
 * Lazily created singleton that runs AsyncTasks on its own cached pool, which creates threads on
 * demand and reuses idle ones, so tasks run concurrently with no upper thread limit.
 */
package com.cysanor.common.task;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在共用的线程池中并行执行 AsyncTask（AsyncTask.execute 默认逐个串行执行）。
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    private TaskExecutor() {
    }

    public <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(executor, params);
    }
}
