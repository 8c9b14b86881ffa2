/*
 * Stateless helpers over Android services for process, channel, network, screen and package
 * queries, plus one piece of shared state: attachToView records a fullscreen flag that
 * isFullScreen later returns, so the answer reflects whichever view was attached last.
 */
package com.cysanor.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cysanor.common.CommonApp;

import java.util.List;
import java.util.Locale;

/**
 * 应用、设备相关的工具方法
 */
public class ApkUtils {

    /**
     * 最近一次 attachToView 时所在窗口是否全屏
     */
    private static boolean sFullScreen = false;

    /**
     * 当前进程是否为应用的主进程（进程名与包名相同）；查不到本进程时按主进程处理
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, in which case the loop is skipped.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    // A secondary process has a name like package:suffix, which fails this
                    // equality.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    /**
     * 清单中 meta-data UMENG_CHANNEL 给出的渠道号，没有或不是数字时为0
     */
    public static int getAppChannel(Context context) {
        try {
            Object channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL");
            // One catch covers every failure. Null metaData throws a NullPointerException, and an
            // absent key gives the text null, which fails to parse. A numeric meta-data value of
            // 1003 returns 1003.
            return Integer.parseInt(String.valueOf(channel));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void hideInputMethodWindow(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 例如 512 得 "512B"，1536 得 "1.50KB"，3145728 得 "3.00MB"
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            // Negative sizes also land here; for example, -5 gives -5B.
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // GB is the largest unit, so 1099511627776 bytes stops at 1024.00GB instead of moving to a
        // larger unit.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    public static void installApk(Context context, Uri apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return first：屏幕宽，second：屏幕高（像素）
     */
    public static Pair<Integer, Integer> getScreenSize() {
        // Uses the application's resources, so the size comes from its display metrics, not from a
        // particular window.
        DisplayMetrics dm = CommonApp.getContext().getResources().getDisplayMetrics();
        return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of zero or below means the platform resource was not found, so 0 is returned.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 记下 view 所在的窗口是否全屏，之后由 isFullScreen 读取
     */
    public static void attachToView(Context context, View view) {
        // The window counts as fullscreen if the view's system UI flags or, for an Activity, the
        // window flags request it.
        boolean full = (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        if (context instanceof Activity) {
            full |= (((Activity) context).getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        }
        sFullScreen = full;
    }

    public static boolean isFullScreen() {
        return sFullScreen;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any installed package resolves; NameNotFoundException means it is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
