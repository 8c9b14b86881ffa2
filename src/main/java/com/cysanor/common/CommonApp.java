/*
 * Application base class that holds the process-wide context, keeps a stack of open activities,
 * and times foreground and background spells for usage reports. onCreate must run before
 * getContext, CommonPaths or the static fields are used. AnalyticsSupportedActivity pushes each
 * screen on create and pops it on destroy. It also calls onAppResumed and onAppStopped on resume
 * and stop, which move the state field between initial, background and foreground and send a
 * duration report on each switch. Subclasses supply app-specific data such as version, channel,
 * login state and user agent.
 */
package com.cysanor.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cysanor.common.dns.AppManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.UsageReportManager;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.utils.ReaderLogger;
import com.cysanor.common.utils.ServiceManager;
import com.cysanor.common.utils.TempObjectStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public abstract class CommonApp extends Application {

	/**
	 * Set once in onCreate and null until then, so static callers such as CommonPaths depend on
	 * onCreate having run.
	 */
	private static Context sContext = null;

	/**
	 * Start of the open foreground or background spell in epoch milliseconds, or -1 when none is
	 * open; each report method resets its own field to -1 after sending.
	 */
	private static long mForegroundStartTime = -1;
	private static long mBackgroundStartTime = -1;
	// -1：初始状态，1：后台，2：前台
	private static int mActivityState = -1;

	private static int mAppChannel = 0;

	private Display mDisplay;
	private DisplayMetrics mDisplayMetrics;
	private Stack<Activity> mActivityStack = new Stack<Activity>();

	private String mReaderName;
	private String mReaderDirSuffix;

	private boolean mEnabled = false;

	public CommonApp() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sContext = this;
		ReaderLogger.setEnabled(CommonParams.isDebug());
		// Usage reporting is initialised only in the main process; other processes of the app skip
		// it.
		if (ApkUtils.isMainProcess(this)) {
			UsageReportManager.getInstance().init(this);
		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();

		AppManager.getInstance().init(1);
		if (!isDebugMode()) {
			ServiceManager.getInstance().start(getApplicationContext());
		}

		mAppChannel = ApkUtils.getAppChannel(sContext);
	}

	/**
	 * Builds the name from the package. For "com.foo.bar" this gives "fooReader" and suffix
	 * ".fooReader". If the second segment is "ixneren", the third is used instead. If there is
	 * no usable segment, it falls back to "Reader" plus the package hash.
	 */
	private void initReaderNames() {
		if ("com.ixneren.singlebook".equals(getPackageName())
				|| "com.coolpad.singlebook".equals(getPackageName())) {
			mReaderName = "IxnerenReader";
			mReaderDirSuffix = ".ixneren";
		} else {
			String[] comparts = getPackageName().split("\\.");
			if (comparts.length >= 2) {
				mReaderName = comparts[1];
			}

			if ("ixneren".equals(mReaderName)) {
				mReaderName = null;
			}

			if (TextUtils.isEmpty(mReaderName)) {
				if (comparts.length >= 3) {
					mReaderName = comparts[2];
				}
			}

			if (TextUtils.isEmpty(mReaderName)) {
				mReaderName = "Reader" + getPackageName().hashCode();
			} else {
				mReaderName += "Reader";
			}

			mReaderDirSuffix = "." + mReaderName;
		}
	}

	/**
	 * Built lazily on the first call; initReaderNames sets both name and suffix, so either getter
	 * fills both.
	 */
	public String getReaderName() {
		if (TextUtils.isEmpty(mReaderName)) {
			initReaderNames();
		}
		return mReaderName;
	}

	public String getReaderDirSuffix() {
		if (TextUtils.isEmpty(mReaderDirSuffix)) {
			initReaderNames();
		}
		return mReaderDirSuffix;
	}

	public boolean isDebugMode() {
		return CommonParams.isDebug();
	}

	public abstract Intent createIntent(String cls, String packagename);

	public static Context getContext() {
		return sContext;
	}

	/**
	 * A push onto an empty stack reports the first-screen event, so it fires again if every
	 * activity has been popped and a new one opens.
	 */
	public void pushActivity(Activity activity) {
		// 应用的首屏
		if (mActivityStack.isEmpty()) {
			UsageReportManager.report(new LogItem("2003", "3-6"));
		}
		mActivityStack.push(activity);
	}

	/**
	 * When the last activity leaves while foreground timing is open, that spell is reported, and
	 * the state returns to initial so the next resume starts new timing. The contains check makes
	 * a second pop of the same activity harmless, as when SlidingBackActivity pops early and
	 * onDestroy pops again.
	 */
	public void popActivity(Activity activity) {
		if (mActivityStack.contains(activity)) {
			mActivityStack.remove(activity);
		}

		if (mActivityStack.size() == 0) {
			if (mActivityState == 2) {
				if (mForegroundStartTime != -1) {
					reportForegroundDuration();
				}
			}

			mActivityState = -1;
		}
	}

	public List<Activity> getActivities() {
		List<Activity> list = new ArrayList<Activity>();
		list.addAll(mActivityStack);
		return list;
	}

	public Activity getTopActivity() {
		if (!mActivityStack.isEmpty()) {
			return mActivityStack.lastElement();
		}
		return null;
	}

	/**
	 * Finishes activities newest first; the stack is emptied here, so each activity's later
	 * popActivity finds nothing to remove.
	 */
	public void exitApp() {
		UsageReportManager.report(new LogItem("2003", "3-7"));

		while (!mActivityStack.isEmpty()) {
			mActivityStack.pop().finish();
		}
		TempObjectStore.clear();
		AppManager.getInstance().release();
	}

	public abstract int getVersionCode();

	public abstract String getChannelId();

	public abstract String getAppName();

	public int getScreenWidth() {
		// Metrics are refreshed on every call, so the result follows the current rotation.
		mDisplay.getMetrics(mDisplayMetrics);
		return mDisplayMetrics.widthPixels;
	}

	public int getScreenHeight() {
		mDisplay.getMetrics(mDisplayMetrics);
		return mDisplayMetrics.heightPixels;
	}

	/**
	 * Runs on every activity resume. Timing starts only from the initial or background state, so
	 * moving between screens in the foreground keeps the first start time. Example: a stop at
	 * 10000 ms and a resume at 16000 ms report a background range of 10000 to 16000.
	 */
	public void onAppResumed() {
		if (mActivityState == -1
				|| mActivityState == 1) {
			mForegroundStartTime = System.currentTimeMillis();
		}

		if (mActivityState == 1) {
			reportBackgroundDuration();
		}

		mActivityState = 2;

	}

	/**
	 * Runs on every activity stop. If another screen of this app is on top, the state stays
	 * foreground. Otherwise a background spell starts and the foreground spell is reported.
	 */
	public void onAppStopped() {
		if (!isAppInForeground()) {
			mActivityState = 1;

			mBackgroundStartTime = System.currentTimeMillis();

			reportForegroundDuration();

		} else {
			mActivityState = 2;
		}
	}

	private void reportBackgroundDuration() {
		LogItem item = new LogItem("2003", "3-13");

		item.setDid(buildTimeRangeJson(mBackgroundStartTime,
				System.currentTimeMillis()));

		UsageReportManager.report(item);

		mBackgroundStartTime = -1;
	}

	private void reportForegroundDuration() {
		LogItem item = new LogItem("2003", "3-12");

		item.setDid(buildTimeRangeJson(mForegroundStartTime,
				System.currentTimeMillis()));

		UsageReportManager.report(item);

		mForegroundStartTime = -1;

	}

	/**
	 * Compares the package of the top running task with this app's own; an exception, an empty
	 * list or another package all give false, which onAppStopped treats as leaving the foreground.
	 */
	public boolean isAppInForeground() {
		try {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<RunningTaskInfo> taskList = am.getRunningTasks(1);
			if (taskList != null && !taskList.isEmpty()) {
				ComponentName topActivity = taskList.get(0).topActivity;
				if (getPackageName().equals(topActivity.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Example: 1000 and 5000 give {"begintime":"1000","endtime":"5000"}, both as strings; if a put
	 * fails, the object built so far is still returned.
	 */
	private String buildTimeRangeJson(long beginTime, long endTime) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("begintime", Long.toString(beginTime));
			obj.put("endtime", Long.toString(endTime));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return obj.toString();
	}

	public abstract void setLaunchTime(long time);

	public abstract void setSplashTime(long time);

	public abstract boolean isLoggedIn();

	public abstract void onLogout();

	public abstract String getUserAgent();

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}

	public void resetEnabled() {
		this.mEnabled = false;
	}
}
