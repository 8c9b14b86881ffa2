/*
 * Progress dialog for a mandatory update that starts downloading the APK as soon as its views
 * exist. newInstance stores the VersionInfo in the arguments Bundle, and onInitViews reads it back
 * from there, so a dialog restored by the system still has it. A DownloadTask then feeds its
 * percentages into the progress bar and text, writes a failure message on error and dismisses the
 * dialog on success.
 */
package com.cysanor.common.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.dialog.BaseDialog;

public class ForceUpdateDialog extends BaseDialog {

    private VersionInfo versionInfo;

    private ProgressBar progressBar;

    private TextView progressText;

    public ForceUpdateDialog() {
    }

    public static ForceUpdateDialog newInstance(VersionInfo versionInfo) {
        ForceUpdateDialog dialog = new ForceUpdateDialog();
        dialog.cancelable = true;
        dialog.cancelOnTouchOutside = false;
        dialog.showTitle = false;
        Bundle args = new Bundle();
        args.putBoolean("android:cancelable", false);
        args.putSerializable("versionInfo", versionInfo);
        dialog.setArguments(args);
        dialog.setVersionInfo(versionInfo);
        return dialog;
    }

    private void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.common_update_app_force_dialog_layout;
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        progressText = (TextView) findViewById(ResourceIds.IdRes.tv_update);
        progressBar = (ProgressBar) findViewById(ResourceIds.IdRes.pb_update_progress);
        // Matches DownloadTask's percentages, which run from 0 to 100.
        progressBar.setMax(100);
        versionInfo = (VersionInfo) getArguments().getSerializable("versionInfo");
        // Without a URL nothing is downloaded, and the dialog stays at 0%.
        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getUrl())) {
            startDownload();
        }
        progressText.setText(getActivity().getResources().getString(ResourceIds.StringRes.update_force_app, "0") + "%");
    }

    private void startDownload() {
        // The version code as a string names the downloaded file, so a later dialog for the same
        // code reuses an already completed APK.
        DownloadTask task = new DownloadTask(getActivity(), "" + versionInfo.getVersionCode());
        task.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void onSuccess() {
                // after a recreation this dialog is gone, and the one in its place downloads again
                if (isAdded()) {
                    ForceUpdateDialog.this.dismiss();
                }
            }

            @Override
            public void onProgress(int progress) {
                // Views are only touched while the app's top activity is a LoadingActivity;
                // otherwise that single update is dropped.
                final Activity activity = ((CommonApp) CommonApp.getContext()).getTopActivity();
                if (activity != null && activity instanceof LoadingActivity) {
                    progressBar.setProgress(progress);
                    progressText.setText(activity.getResources().getString(ResourceIds.StringRes.update_force_app, "" + progress) + "%");
                }
            }

            @Override
            public void onFailure() {
                final Activity activity = ((CommonApp) CommonApp.getContext()).getTopActivity();
                if (activity != null && activity instanceof LoadingActivity) {
                    // The progress bar keeps its last value; only the text changes.
                    progressText.setText(activity.getResources().getString(ResourceIds.StringRes.cmmn_upgrade_fail));
                }
            }
        });
        task.execute(versionInfo.getUrl());
    }
}
