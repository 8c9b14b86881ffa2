/*
 * Optional-update prompt that shows the new version's description and, when the user accepts,
 * downloads the APK through DownloadTask. Like ForceUpdateDialog, it keeps the VersionInfo in its
 * arguments and reloads it in onInitViews. Progress appears as a cancelable loading dialog on the
 * top LoadingActivity; cancelling that dialog cancels the download. A failure shows a toast.
 */
package com.cysanor.common.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.dialog.BaseDialog;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.UsageReportManager;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.utils.ReaderLogger;
import com.cysanor.common.utils.ToastUtil;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private VersionInfo versionInfo;


    public UpdateDialog() {
    }

    public static UpdateDialog newInstance(VersionInfo versionInfo) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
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
        return ResourceIds.LayoutRes.common_update_app_dialog_layout;
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        View left = findViewById(ResourceIds.IdRes.dlg_upgrade_left_btn);
        left.setOnClickListener(this);
        findViewById(ResourceIds.IdRes.dlg_upgrade_right_btn).setOnClickListener(this);
        TextView desView = (TextView) findViewById(ResourceIds.IdRes.dlg_upgrade_description_view);
        versionInfo = (VersionInfo) getArguments().getSerializable("versionInfo");
        if (versionInfo != null) {
            // An empty description is replaced by a generic new-version text.
            desView.setText(TextUtils.isEmpty(versionInfo.getDescription()) ? getActivity().getString(ResourceIds.StringRes.find_new_version_no_description) : versionInfo.getDescription());
            // A type above 1 hides the left button and its divider line, leaving only the right
            // button; for example, type 2 shows a single button.
            if (versionInfo.getType() > 1) {
                left.setVisibility(View.GONE);
                findViewById(ResourceIds.IdRes.dlg_upgrade_btn_line).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog first; only the right one goes on to download.
        dismiss();
        if (v.getId() == ResourceIds.IdRes.dlg_upgrade_right_btn && versionInfo != null) {
            String releaseVersion = CommonParams.getParam(CommonParams.ParamType.VERSION_NAME);
            LogItem logItem = new LogItem("2008", "4-4");
            // The usage message joins the running version name and the offered one with "#", for
            // example "1.2#1.3".
            logItem.setMsg(releaseVersion + "#" + versionInfo.getVersionName());
            UsageReportManager.report(logItem);

            // Without external storage the download is not attempted and only a toast is shown.
            if (!ApkUtils.isSdcardAvailable()) {
                ToastUtil.showShort(CommonApp.getContext().getString(ResourceIds.StringRes.txt_sdcard_no_use));
            } else {
                ((CommonApp) CommonApp.getContext()).resetEnabled();
                String url = versionInfo.getUrl();
                // An empty server URL falls back to the general update URL from CommUrlManager.
                if (TextUtils.isEmpty(url)) {
                    url = CommUrlManager.getUpdateUrl();
                }
                ReaderLogger.logErrorTag(UpdateDialog.class.getSimpleName(), "upgradeInfo.getVcode() ==" + versionInfo.getVersionCode() + "url" + url);
                downloadApk(url);
            }
        }
    }

    private void downloadApk(String url) {
        // The version code string names the target file, so an APK already completed for this code
        // is installed without a new download.
        final DownloadTask downloadTask = new DownloadTask(getActivity(), "" + versionInfo.getVersionCode());
        downloadTask.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void onSuccess() {
                UpdateDialog.this.dismiss();
            }

            @Override
            public void onProgress(int progress) {
                final Activity activity = ((CommonApp) CommonApp.getContext()).getTopActivity();
                // Each progress update shows the loading dialog again with the new percentage.
                if (activity != null && activity instanceof LoadingActivity) {
                    ((LoadingActivity) activity).showLoading(
                            activity.getString(ResourceIds.StringRes.cmmn_upgrade_downloading, progress + "%"),
                            true,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    // A cancelled DownloadTask deletes its temp file and calls
                                    // neither onSuccess nor onFailure.
                                    downloadTask.cancel(true);
                                }
                            });
                }
            }

            @Override
            public void onFailure() {
                UpdateDialog.this.dismiss();
                ToastUtil.showShort(CommonApp.getContext().getString(ResourceIds.StringRes.cmmn_upgrade_fail));
            }
        });
        downloadTask.execute(url);
    }
}
