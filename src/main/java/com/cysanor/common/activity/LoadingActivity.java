package com.cysanor.common.activity;

import android.content.DialogInterface.OnCancelListener;

/**
 * A screen that can show the shared loading dialog; tasks and checkers show and hide it through
 * this when their context is such a screen.
 */
public interface LoadingActivity {

	void showLoading();

	void showLoading(String msg);

	/**
	 * Shows msg. cancelListener is called if the user cancels the dialog.
	 */
	void showLoading(String msg, boolean cancelable, OnCancelListener cancelListener);

	void dismissLoading();

	boolean isShowingLoading();
}
