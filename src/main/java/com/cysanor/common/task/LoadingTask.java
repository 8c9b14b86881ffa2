/*
 * Runs a subclass's doWork on a background thread and routes the outcome to one of three
 * callbacks. Unless the task is silent, a LoadingActivity context shows a loading dialog during
 * the work. runInBackground turns an ErrorMsgException into a false result and keeps its localized
 * message in errorMessage. handleResult then dismisses the dialog and calls onUserCancel if the
 * dialog was cancelled, or else onSuccess or onFailure(errorMessage). Along the way it reports
 * "11" through ReportManager, with the error text on failure.
 */
package com.cysanor.common.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.report.ReportManager;

public abstract class LoadingTask extends AsyncTask<Object, Boolean, Boolean> {

    private Context context;
    /**
     * When true, or when the context is not a LoadingActivity, no loading dialog is shown or
     * dismissed.
     */
    private boolean silent;
    private boolean cancelable;
    private String message;

    protected String errorMessage;

    protected boolean cancelled = false;

    public LoadingTask(Context context, String message) {
        this.context = context;
        this.silent = false;
        this.cancelable = true;
        this.message = message;
    }

    public LoadingTask(Context context, String message, boolean silent, boolean cancelable) {
        this.context = context;
        this.silent = silent;
        this.cancelable = cancelable;
        this.message = message;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (!silent && context instanceof LoadingActivity) {
            LoadingActivity activity = (LoadingActivity) context;
            activity.showLoading(message, cancelable, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    // Only marks the task: doInBackground is not interrupted, and handleResult
                    // checks this flag before it looks at the result.
                    cancelled = true;
                }
            });
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }


    // Called instead of onSuccess/onFailure when the user cancelled the loading dialog.
    protected void onUserCancel() {
    }

    protected final void handleResult(Boolean result) {
        super.onPostExecute(result);
        if (!silent && context instanceof LoadingActivity) {
            LoadingActivity activity = (LoadingActivity) context;
            activity.dismissLoading();
        }

        // A cancel wins over the result, so a task that succeeded after the user cancelled still
        // reaches onUserCancel and not onSuccess.
        if (cancelled) {
            onUserCancel();
        } else if (result) {
            ReportManager.getInstance(context).report("11");
            onSuccess();
        } else {
            ReportManager.getInstance(context).report("11", errorMessage);
            onFailure(errorMessage);
        }
    }

    protected final Boolean runInBackground(Object... params) {
        Boolean res;
        try {
            res = doWork(params);
        } catch (ErrorMsgException e) {
            e.printStackTrace();
            // Kept for onFailure. Other exception types are not caught here and propagate out of
            // doInBackground.
            errorMessage = e.getLocalizedMessage();
            res = false;
        }
        return res;
    }

    protected abstract void onSuccess();

    protected abstract void onFailure(String msg);

    protected abstract boolean doWork(Object... params) throws ErrorMsgException;

    public Context getContext() {
        return context;
    }
}
