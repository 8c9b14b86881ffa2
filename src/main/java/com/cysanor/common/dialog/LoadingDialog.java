package com.cysanor.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;

/**
 * The shared loading dialog: a spinner and a message. One instance is reused by a screen, so the
 * message, listeners and cancelable flag may change while it shows.
 */
public class LoadingDialog extends BaseDialog {

    private String message;
    private DialogInterface.OnKeyListener keyListener;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Set as soon as show is asked for, since the fragment is only added on the next main-loop
     * turn; cleared by dismiss and by the dialog closing itself (cancel).
     */
    private boolean showing;

    public LoadingDialog() {
    }

    public static LoadingDialog newInstance() {
        LoadingDialog dialog = new LoadingDialog();
        // Touching outside never closes it. Back still cancels it unless setCancelable(false) is
        // called.
        dialog.cancelOnTouchOutside = false;
        dialog.showTitle = false;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.common_loading_dialog_layout;
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        ((TextView) findViewById(ResourceIds.IdRes.dlg_loading_message)).setText(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background, so only the layout's own box shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A key listener given before the dialog existed is applied here. Later ones go straight
        // to the dialog in setOnKeyListener.
        dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    public void setMessage(String msg) {
        message = msg;
        TextView view = (TextView) findViewById(ResourceIds.IdRes.dlg_loading_message);
        if (view != null) {
            view.setText(msg);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
        if (getDialog() != null) {
            getDialog().setOnKeyListener(listener);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Only stored. onCancel reads it at cancel time, so a new listener takes effect at once.
        cancelListener = listener;
    }

    @Override
    public void setCancelable(boolean flag) {
        // The field is kept in step so that BaseDialog.onCreate, which falls back to it, uses the
        // latest value.
        cancelable = flag;
        super.setCancelable(flag);
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show(Activity activity) {
        showing = true;
        super.show(activity);
    }

    @Override
    public void dismiss() {
        showing = false;
        // Allows state loss so dismissing after the activity has saved its state does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The superclass handles the cancel before the caller's listener runs.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dialog closed by an earlier removal reports late, maybe after the next show: skip it.
        if (dialog != getDialog()) {
            return;
        }
        showing = false;
        super.onDismiss(dialog);
    }
}
