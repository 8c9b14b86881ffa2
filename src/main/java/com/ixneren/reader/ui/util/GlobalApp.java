/*
 * The app's Application subclass. It records itself as the static instance, lets CommonApp start
 * up, then kicks off the account login. It also answers CommonApp's hooks for intents, version,
 * channel, app name, login state and user agent, mostly by delegating to the package manager,
 * ApkUtils, AccountManager or CommonParams.
 */
package com.ixneren.reader.ui.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.db.DatabaseHelper;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.ApkUtils;
import com.ixneren.readerapi.account.AccountLoginWorker;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.entity.Chapter;
import com.mmole.mfxsqb.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The reader's application: the app-side answers CommonApp asks for, the common database, and the
 * account login started with the process.
 */
public class GlobalApp extends CommonApp {

    /**
     * Set in onCreate and null until then, so callers such as UserPrefs need onCreate to have run.
     */
    private static GlobalApp instance;

    // 同步配置下发的两个时间间隔
    private long launchTime;
    /**
     * launchTime and splashTime are only written here, by the two setters.
     */
    private long splashTime;

    public static GlobalApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that anything CommonApp starts there can already reach
        // getInstance.
        instance = this;
        super.onCreate();

        // Login is requested only after the worker has been started.
        AccountLoginWorker.start();
        AccountLoginWorker.getInstance().requestLogin();
    }

    public DatabaseHelper getDatabaseHelper() {
        return DatabaseHelper.getInstance(this);
    }

    /**
     * A chapter bundled with the app lives in assets at Chapter.getBuiltInPath.
     */
    public boolean hasChapterContent(String bookId, String chapterId) {
        InputStream in = null;
        try {
            in = getAssets().open(Chapter.getBuiltInPath(bookId, chapterId));
            // Opening the asset proves it exists; the stream is closed in finally without being
            // read.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Intent createIntent(String cls, String packagename) {
        Intent intent = new Intent();
        // An empty or null package name falls back to this app's own package, so cls "a.B" with
        // null resolves inside this app.
        intent.setClassName(TextUtils.isEmpty(packagename) ? getPackageName() : packagename, cls);
        return intent;
    }

    @Override
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public String getChannelId() {
        return String.valueOf(ApkUtils.getAppChannel(this));
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public void setLaunchTime(long time) {
        launchTime = time;
    }

    @Override
    public void setSplashTime(long time) {
        splashTime = time;
    }

    @Override
    public boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    @Override
    public void onLogout() {
        CommonParams.refreshUserParams();
    }

    @Override
    public String getUserAgent() {
        // App name, a slash, then the version name, such as "Reader/2.1".
        return getAppName() + "/" + CommonParams.getParam(CommonParams.ParamType.VERSION_NAME);
    }
}
