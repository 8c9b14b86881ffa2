/*
 * A two-button dialog asking whether to download, with an optional size line. newInstance stores
 * the callback and the size text in fields, and onInitViews fills the inflated layout from them. A
 * tap on either button dismisses the dialog; only the right button then calls onConfirm.
 */
package com.cysanor.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;

/**
 * 询问是否（重新）下载；extraInfo 为文件大小，为空时不显示。确定后回调 onConfirm。
 */
public class ChoiceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These are set only by newInstance; an instance made through the empty constructor has a null
     * callback, and the null check in onClick covers that case.
     */
    private ChoiceCallback callback;
    private String extraInfo;

    public ChoiceDialog() {
    }

    public static ChoiceDialog newInstance(ChoiceCallback callback, String extraInfo) {
        ChoiceDialog dialog = new ChoiceDialog();
        dialog.callback = callback;
        dialog.extraInfo = extraInfo;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.common_dlg_choice_layout;
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        TextView extraView = (TextView) findViewById(ResourceIds.IdRes.dlg_choice_extra);
        if (TextUtils.isEmpty(extraInfo)) {
            extraView.setVisibility(View.GONE);
        } else {
            // extraInfo is passed to the dl_choice_size format string; a null or empty value hides
            // the line instead.
            extraView.setText(getString(ResourceIds.StringRes.dl_choice_size, extraInfo));
        }
        findViewById(ResourceIds.IdRes.dlg_choice_left_btn).setOnClickListener(this);
        findViewById(ResourceIds.IdRes.dlg_choice_right_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog first; the callback runs after the dismiss call.
        dismiss();
        if (v.getId() == ResourceIds.IdRes.dlg_choice_right_btn && callback != null) {
            callback.onConfirm();
        }
    }

    public interface ChoiceCallback {
        void onConfirm();
    }
}
