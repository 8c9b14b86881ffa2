/*
 * Base activity that wraps each screen in a SlidingBackLayout so that a slide gesture closes it.
 * onCreate installs the frame through the parent's setter. This class's setContentView then
 * inflates subclass layouts into that frame, so subclasses must call it after super.onCreate.
 * Subclasses can lock sliding through isSlideLocked or turn it off with setSlideEnabled.
 */
package com.cysanor.common.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.view.SlidingBackLayout;

public class SlidingBackActivity extends AnalyticsSupportedActivity{
	
	private SlidingBackLayout mSlidingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(ResourceIds.LayoutRes.common_sliding_close_layout);
		
		mSlidingLayout = (SlidingBackLayout) findViewById(ResourceIds.IdRes.sliding_layout);
		
		mSlidingLayout.setSlidingListener(new SlidingBackLayout.SlidingListener() {
			
			@Override
			public void onSlideStart() {
				mNightHelper.onSlide(0.0F);
			}
			
			// The night mode helper is deactivated before the activity finishes.
			@Override
			public void onSlideFinished() {
				mNightHelper.setActive(false);
				finish();
			}
			
			@Override
			public boolean isSlideLocked() {
				return SlidingBackActivity.this.isSlideLocked();
			}
		});
	}
	
	protected boolean isSlideLocked() {
		return false;
	}
	
	protected void setSlideEnabled(boolean enable) {
		mSlidingLayout.setSlideEnabled(enable);
	}
	
	@Override
	public void setContentView(int layoutResId) {
		LayoutInflater.from(SlidingBackActivity.this).inflate(layoutResId, mSlidingLayout);
		initTitleLayout();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * The screen leaves CommonApp's stack at once rather than only in onDestroy; the later pop
	 * there finds it gone and removes nothing.
	 */
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		((CommonApp) CommonApp.getContext()).popActivity(this);
	}
	
	public void finishAndRemoveViews(boolean isRemoveViews) {
		super.finish();
		((CommonApp) CommonApp.getContext()).popActivity(this);
		
		if (isRemoveViews) {
			try {
				ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
				decorView.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
