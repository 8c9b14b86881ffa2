/*
 * Singleton variant of UpdateChecker for mandatory updates. It reuses the inherited check flow,
 * but fetches version data from the force-version URL and shows a ForceUpdateDialog in place of
 * UpdateDialog. The registered Callback hears true from showUpdate once that dialog has been
 * shown, and false from onNoUpdate.
 */
package com.cysanor.common.upgrade;

import android.app.Activity;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ForceUpdateChecker extends UpdateChecker {

    private static ForceUpdateChecker instance;
    /**
     * Held by the singleton, so it stays registered across checks until replaced.
     */
    private Callback callback;

    public static synchronized ForceUpdateChecker getInstance() {
        if (instance == null) {
            instance = new ForceUpdateChecker();
        }
        return instance;
    }

    private ForceUpdateChecker() {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected VersionInfo fetchVersionInfo() throws Exception {
        try {
            // Each failure below becomes an ErrorMsgException carrying a localized string, which
            // CheckTask keeps as its error message.
            String upgradeStr = HttpUtil.get(CommUrlManager.getForceVersionInfoUrl());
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

    @Override
    public void showUpdate(Activity activity, VersionInfo versionInfo) {
        // A null or finishing activity gets no dialog and no callback.
        if (activity != null && versionInfo != null && !activity.isFinishing()) {
            ForceUpdateDialog dialog = ForceUpdateDialog.newInstance(versionInfo);
            dialog.show(activity);
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    @Override
    protected void onNoUpdate() {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    public interface Callback {
        void onResult(boolean updateShown);
    }
}
