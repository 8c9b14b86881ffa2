/*
 * Snapshots this app's own running processes and stores them as one ProcessCheckLog row. start
 * asks ActivityManager for the running processes and keeps those whose name begins with the app's
 * package name. It joins them as name:pid pairs separated by commas, such as
 * "pkg:1234,pkg:push:1250", and writes the result through the common DatabaseHelper.
 */
package com.cysanor.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.cysanor.common.db.DatabaseHelper;
import com.cysanor.common.report.ProcessCheckLog;

import java.util.List;

/**
 * 应用的后台工作：启动时检查一次应用正在运行的进程，记为 ProcessCheckLog
 */
public class ServiceManager {

    private static ServiceManager sInstance;

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls build only
     * one.
     */
    public static synchronized ServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceManager();
        }
        return sInstance;
    }

    public void start(Context context) {
        StringBuilder processes = new StringBuilder();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; the row is then still written, holding an empty
        // string.
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.processName != null && info.processName.startsWith(context.getPackageName())) {
                    if (processes.length() > 0) {
                        processes.append(',');
                    }
                    processes.append(info.processName).append(':').append(info.pid);
                }
            }
        }
        try {
            DatabaseHelper.getInstance(context).getProcessCheckLogDao()
                    .create(new ProcessCheckLog(processes.toString()));
        } catch (Exception e) {
            Log.e(ServiceManager.class.getSimpleName(), "process check failed", e);
        }
    }
}
