/*
 * Checks a server for a newer app version and offers it through a dialog, as a singleton with
 * overridable steps. checkNewVersion notes the top activity's class name, may show a cancelable
 * loading dialog, and starts a CheckTask unless one is already running. The task refreshes sync
 * intervals and then calls fetchVersionInfo. Back on the main thread, onCheckFinished compares the
 * server's version code with the installed one and may call showUpdate or onNoUpdate. checkTask,
 * activityName and silent are shared by both sides and reset at the end of onCheckFinished;
 * ForceUpdateChecker overrides fetchVersionInfo, showUpdate and onNoUpdate.
 */
package com.cysanor.common.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.CommonPaths;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ReaderLogger;
import com.cysanor.common.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();
    private static UpdateChecker instance;
    /**
     * Class name of the activity on top when the check began. Results are shown only if the same
     * class is still on top.
     */
    private String activityName;
    /**
     * Non-null while a check runs; it also serves as the guard against starting a second check.
     */
    private CheckTask checkTask;
    /**
     * Starts true and goes back to true after each check, so toasts appear only for a call that
     * asked for a visible check.
     */
    private boolean silent = true;

    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * For example, cnid "c1" and version "12" give DOWNLOAD_DIR + "/c1_12.apk", and the temp path
     * appends ".tmp".
     */
    public static String getApkPath(String version, String cnid) {
        return CommonPaths.DOWNLOAD_DIR + "/" + cnid + "_" + version + ".apk";
    }

    public static String getTempApkPath(String version, String cnid) {
        return getApkPath(version, cnid) + ".tmp";
    }

    UpdateChecker() {
    }

    public void checkNewVersion(boolean silentFlag) {
        // A second call while a check is running still overwrites silent, so the running task uses
        // the latest flag.
        silent = silentFlag;
        ReaderLogger.logDebugTag(TAG, "checkNewVersion silence:" + silent);

        Activity act = ((CommonApp) CommonApp.getContext()).getTopActivity();
        if (act != null) {
            activityName = act.getLocalClassName();
        }
        if (!silent) {
            ReaderLogger.logDebugTag(TAG, "checkNewVersion act:" + act);
            // The loading dialog needs a LoadingActivity with the app in the foreground; otherwise
            // the check runs without one.
            if (act != null && act instanceof LoadingActivity && ((CommonApp) CommonApp.getContext()).isAppInForeground()) {
                LoadingActivity activity = (LoadingActivity) act;
                activity.showLoading(
                        act.getString(ResourceIds.StringRes.cmmn_check_upgrade),
                        true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                // Clearing checkTask lets the next checkNewVersion start a fresh
                                // task.
                                if (checkTask != null) {
                                    checkTask.cancel(true);
                                    checkTask = null;
                                }
                            }
                        });
            }
        }
        // Repeated calls while a check runs do not start a second request.
        if (checkTask == null) {
            checkTask = new CheckTask();
            checkTask.execute();
        }
    }

    class CheckTask extends AsyncTask<Void, Integer, VersionInfo> {

        private String errorMessage;


        protected VersionInfo doCheck(Void... params) {
            VersionInfo upgradeInfo = null;
            File apkFile = new File(getApkPath(CommonParams.getParam(CommonParams.ParamType.VERSION_NAME),
                    CommonParams.getParam(CommonParams.ParamType.CNID)));

            // Removes a file saved under the running version's name and CNID before the check
            // starts.
            if (apkFile.exists() && apkFile.isFile()) {
                apkFile.delete();
            }
            try {
                // isCancelled is checked again between the two network requests, so a cancel skips
                // the version request.
                if (!isCancelled()) {
                    loadSyncConfig();
                    if (!isCancelled()) {
                        upgradeInfo = fetchVersionInfo();
                    }

                }
            } catch (Exception e) {
                // Any exception, including an ErrorMsgException from parseVersionInfo, leaves the
                // result null and keeps its message for the toast.
                errorMessage = e.getMessage();
                e.printStackTrace();
            }

            return upgradeInfo;
        }

        protected void onCheckFinished(VersionInfo result) {

            final CommonApp app = (CommonApp) CommonApp.getContext();
            final Activity act = app.getTopActivity();
            if (act != null && act instanceof LoadingActivity) {
                ((LoadingActivity) act).dismissLoading();
            }
            // Reported on every check that reaches this method, before any outcome branch.
            reportCheck(app);

            if (isCancelled()) {
                checkTask = null;
                activityName = null;
                silent = true;
                onNoUpdate();
            } else if (act != null && act.getLocalClassName().equals(activityName) && app.isAppInForeground()) {
                if (result == null) {
                    if (!silent) {
                        if (TextUtils.isEmpty(errorMessage)) {
                            // An empty message falls back to the generic check-failed string.
                            errorMessage = act.getString(ResourceIds.StringRes.cmmn_check_version_fail);
                        }
                        ToastUtil.showShort(errorMessage);
                    }
                    app.resetEnabled();
                    Message msg = Message.obtain();
                    msg.what = 4098;
                    MessageCenter.sendMessage(msg);
                    onNoUpdate();
                } else {
                    // VERSION must parse as an int. For example, server code 12 against installed
                    // 12 counts as up to date, while 13 against 12 takes the update branch.
                    if (result.getVersionCode() <= Integer.parseInt(
                            CommonParams.getParam(CommonParams.ParamType.VERSION))) {
                        if (!silent) {
                            ToastUtil.showShort(act.getString(ResourceIds.StringRes.cmmn_is_new_version));
                        }
                        app.resetEnabled();
                        Message msg = Message.obtain();
                        msg.what = 4098;
                        MessageCenter.sendMessage(msg);
                        onNoUpdate();
                    } else {
                        app.setEnabled(true);
                        Message msg = Message.obtain();
                        msg.what = 4097;
                        MessageCenter.sendMessage(msg);
                        Activity activity = app.getTopActivity();
                        if (activity != null && activity.getLocalClassName().equals(activityName) && app.isAppInForeground()) {
                            showUpdate(activity, result);
                        }
                    }
                }
            }
            // Runs on every path, so the next checkNewVersion starts with no task, no activity
            // name and silent back to true.
            checkTask = null;
            activityName = null;
            silent = true;

        }

        @Override
        protected VersionInfo doInBackground(Void... params) {
            return doCheck(params);
        }

        @Override
        protected void onPostExecute(VersionInfo result) {
            onCheckFinished(result);
        }

        private void reportCheck(CommonApp app) {
            ReportManager.getInstance(app).report("1");
        }
    }


    protected VersionInfo parseVersionInfo(String json)
            throws JSONException, ErrorMsgException {
        ReaderLogger.logDebugTag(TAG, "getJSONVersionInfo JStr = " + json);
        VersionInfo upgradeInfo = new VersionInfo();

        JSONObject versionObj = new JSONObject(json);

        String errorCode = versionObj.optString("error_code");

        // Only error_code "0" counts as success. A missing code reads as "" and throws with
        // error_msg, and absent data fields fall back to 0 or "" through the opt getters.
        if ("0".equals(errorCode)) {
            JSONObject jdata = versionObj.getJSONObject("data");
            if (jdata != null) {
                upgradeInfo.setVersionCode(jdata.optInt("versionCode"));
                upgradeInfo.setType(jdata.optInt("type"));
                upgradeInfo.setDescription(jdata.optString("description"));
                upgradeInfo.setVersionName(jdata.optString("versionName"));
                upgradeInfo.setUrl(jdata.optString("url"));
            }
        } else {
            throw new ErrorMsgException(versionObj.optString("error_msg"));
        }

        return upgradeInfo;

    }

    protected VersionInfo fetchVersionInfo() throws Exception {
        try {
            String upgradeStr = HttpUtil.get(CommUrlManager.getVersionInfoUrl());
            return parseVersionInfo(upgradeStr);
        } catch (UnknownHostException e) {
            throw new ErrorMsgException(CommonApp.getContext().getString(ResourceIds.StringRes.txt_server_no_use));
        } catch (IOException e) {
            throw new ErrorMsgException(CommonApp.getContext().getString(ResourceIds.StringRes.txt_io_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(CommonApp.getContext().getString(ResourceIds.StringRes.txt_data_format_error));
        }
    }

    /**
     * Hook for subclasses, called when a check ends without an update.
     */
    protected void onNoUpdate() {

    }

    /**
     * An IOException in fetchSyncConfig yields null and an ErrorMsgException is only logged, so
     * neither stops the version check.
     */
    private void loadSyncConfig() {
        try {
            SyncConfig config = fetchSyncConfig();
            if (config != null) {
                ((CommonApp) CommonApp.getContext()).setSplashTime(config.shelfSyncInterval);
                ((CommonApp) CommonApp.getContext()).setLaunchTime(config.expiredDataSyncInterval);
            }
        } catch (ErrorMsgException e) {
            e.printStackTrace();
        }
    }

    public SyncConfig fetchSyncConfig() throws ErrorMsgException {
        SyncConfig config = null;
        try {
            String res = HttpUtil.get(CommUrlManager.getSyncConfigUrl());
            config = parseSyncConfig(res);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    public void showUpdate(Activity activity, VersionInfo versionInfo) {
        if (activity != null && versionInfo != null && !activity.isFinishing()) {
            UpdateDialog dialog = UpdateDialog.newInstance(versionInfo);
            dialog.show(activity);
        }
    }

    private SyncConfig parseSyncConfig(String json) throws ErrorMsgException {
        SyncConfig config = null;
        try {
            JSONObject jobj = new JSONObject(json);
            String error = jobj.optString("error_code");
            if ("0".equals(error)) {
                config = new SyncConfig();
                // 1440 is used when a key is missing. A non-zero error_code returns null and
                // leaves the app's values unchanged.
                config.shelfSyncInterval = jobj.optLong("shelf_sync_interval", 1440);
                config.expiredDataSyncInterval = jobj.optLong("expired_data_sync_interval", 1440);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
        return config;
    }

    private static class SyncConfig {
        public long shelfSyncInterval;
        public long expiredDataSyncInterval;
    }
}
