/*
 * Base activity for the app's screens. It sets up a transparent status bar, registers with
 * CommonApp's activity stack and foreground timing, and forwards lifecycle events to the night
 * mode helper and the analytics agent. It binds an optional title bar whose buttons call
 * overridable hooks. It owns one reusable loading dialog, which every showLoading overload feeds
 * and which is dismissed on stop and on destroy.
 */
package com.cysanor.common.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.dialog.LoadingDialog;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsSupportedActivity extends FragmentActivity
		implements
			LoadingActivity {

	private LoadingDialog mLoadingDialog;
	protected TitleBarView mTitleBar;
	protected NightModeHelper mNightHelper;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API 19 gets a translucent status bar. From API 21 that flag is cleared again, the window
		// draws a transparent status bar, content is laid out under it, and the light status bar
		// flag is set.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if(Build.VERSION.SDK_INT >=21){
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
		
		((CommonApp) CommonApp.getContext()).pushActivity(this);
		mNightHelper = NightModeHelper.create(this, allowNightMode());
	}

	/**
	 * The title bar is bound only after a layout id is set; a subclass that sets its content
	 * another way must call initTitleLayout itself, as SlidingBackActivity does.
	 */
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		initTitleLayout();
	}

	protected void initTitleLayout(){
		// If the layout has no title bar view, the null result fails on the next call and the
		// error is caught, leaving mTitleBar null so the title setters below do nothing.
		try {
			mTitleBar = (TitleBarView) findViewById(ResourceIds.IdRes.title_bar);
			mTitleBar.setLeftDrawable(ResourceIds.DrawableRes.common_selector_icon_back);
			mTitleBar.setOnTitleBarClickListener(new TitleBarView.OnTitleBarClickListener() {
				
				@Override
				public void onSearchConfirm() {
					
				}
				
				@Override
				public void onRightClick() {
					onTitleRightBtn1Clicked();
				}
				
				@Override
				public void onRight2Click() {
					onTitleRightBtn2Clicked();
				}
				
				@Override
				public void onLeftClick() {
					onTitleLeftBtnClicked();
				}
			});
		} catch (Exception e) {}
		
	}
	
	@Override
	public void setTitle(CharSequence title) {
		if(mTitleBar!=null){
			mTitleBar.setTitle(title);
		}
	}
	
	@Override
	public void setTitle(int titleId) {
		if(mTitleBar!=null){
			mTitleBar.setTitle(titleId);
		}
	}
	
	protected void setTitleLeftText(String title){
		if(mTitleBar!=null){
			mTitleBar.setLeftText(title);
		}
	}
	
	protected void setTitleLeftText(int title){
		if(mTitleBar!=null){
			mTitleBar.setLeftText(title);
		}
	}
	
	protected void setTitleRightBtn1Image(int resId){
		if(mTitleBar!=null){
			mTitleBar.setRightDrawable(resId);
		}
	}
	
	protected void setTitleRightBtn2Image(int resId){
		if(mTitleBar!=null){
			mTitleBar.setRight2Drawable(resId);
		}
	}

	protected void onTitleLeftBtnClicked(){
		this.onBackPressed();
	}

	protected void onTitleRightBtn1Clicked(){}

	protected void onTitleRightBtn2Clicked() {}

	protected void onTitleClicked(){}
	
	protected boolean allowNightMode() {
		return true;
	}
	
	/**
	 * The screen leaves CommonApp's stack before teardown, and the loading dialog is dismissed
	 * before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		((CommonApp) CommonApp.getContext()).popActivity(this);
		
		if (mNightHelper != null) {
			mNightHelper.onDestroy();
			mNightHelper = null;
		}
		dismissLoading();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mNightHelper != null) {
			mNightHelper.onPause();
		}
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
	}

	/**
	 * onAppStopped runs after super.onStop, when the next screen may already be on top, and
	 * decides from that whether the whole app has left the foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		((CommonApp) CommonApp.getContext()).onAppStopped();
		dismissLoading();
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mNightHelper!=null){
			mNightHelper.onResume();
		}
		MobclickAgent.onResume(this);
		((CommonApp) CommonApp.getContext()).onAppResumed();
	}

	/**
	 * The soft keyboard is hidden while the decor view is still available, before finishing.
	 */
	@Override
	public void finish() {
		ApkUtils.hideInputMethodWindow(this, getWindow().getDecorView());
		if(mNightHelper != null) {
			mNightHelper.onFinish();
		}
		super.finish();
	}

	@Override
	public final void showLoading() {
		showLoading(null);
	}

	@Override
	public final void showLoading(String msg) {
		showLoading(msg, true);
	}

	public final void showLoading(String msg, boolean cancelable) {
		showLoading(msg, cancelable, (OnCancelListener) null);
	}

	@Override
	public final void showLoading(String msg, boolean cancelable, OnCancelListener cancelListener) {
		showLoading(msg, cancelable, cancelListener, null);
	}
	
	public final void showLoading(String msg, boolean cancelable, OnKeyListener keyListener) {
		showLoading(msg, cancelable, null,keyListener);
	}

	/**
	 * Every overload ends here, passing null listeners, true cancelability or an empty message
	 * where none is given; an empty message becomes the default loading text. The one dialog is
	 * reused, with its listeners, cancelability and message replaced on each call. It is shown
	 * only if it is not already visible and the activity is not finishing.
	 */
	public final void showLoading(String msg, boolean cancelable, OnCancelListener cancelListener,
			OnKeyListener keyListener) {
		if (!isFinishing()) {

			if (TextUtils.isEmpty(msg)) {
				msg = getString(ResourceIds.StringRes.txt_loading);
			}

			if (mLoadingDialog == null) {
				mLoadingDialog = LoadingDialog.newInstance();
			}
			
			mLoadingDialog.setOnKeyListener(keyListener);
			mLoadingDialog.setOnCancelListener(cancelListener);
			mLoadingDialog.setCancelable(cancelable);

			mLoadingDialog.setMessage(msg);

			if (!mLoadingDialog.isShowing() && !isFinishing()) {
				mLoadingDialog.show(this);
			}
		}
	}

	@Override
	public final void dismissLoading() {
		// Runs from onStop and onDestroy, so any failure while dismissing is printed and ignored.
		try{
			if (isShowingLoading()) {
				mLoadingDialog.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final boolean isShowingLoading() {
		return (mLoadingDialog != null && mLoadingDialog.isShowing());
	}

	public final void setLoadingMessage(String msg) {
		if (mLoadingDialog != null) {
			mLoadingDialog.setMessage(msg);
		}
	}


}
