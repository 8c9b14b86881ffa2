package com.cysanor.common.activity;

import android.app.Activity;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dims a screen while night mode is on: a dark, touch-transparent overlay laid over the whole
 * window. Night mode is the app's "night_mode" preference (default preferences), read again on
 * every resume so a change made on another screen shows when coming back.
 */
public class NightModeHelper {

	private static final String PREF_NIGHT_MODE = "night_mode";

	/**
	 * Alpha 153 of 255 gives black at about 60 percent opacity.
	 */
	private static final int OVERLAY_COLOR = Color.argb(153, 0, 0, 0);

	private Activity mActivity;
	private final boolean mAllowed;
	/**
	 * Starts active, so dimming follows the preference until onFinish or setActive(false).
	 */
	private boolean mActive = true;
	private View mOverlay;

	private NightModeHelper(Activity activity, boolean allowed) {
		mActivity = activity;
		mAllowed = allowed;
	}

	/**
	 * A screen that does not allow night mode still gets a helper; it just never dims.
	 */
	public static NightModeHelper create(Activity activity, boolean allow) {
		return new NightModeHelper(activity, allow);
	}

	public void onResume() {
		update();
	}

	/**
	 * The overlay stays while paused, so the screen keeps its dimming behind other windows.
	 */
	public void onPause() {
	}

	public void onDestroy() {
		removeOverlay();
		// With the activity cleared, any later update call returns without doing anything.
		mActivity = null;
	}

	/**
	 * A closing screen drops its overlay at once, so the screen it uncovers (dimmed by its own
	 * helper) is not darkened twice during the close animation.
	 */
	public void onFinish() {
		setActive(false);
	}

	/**
	 * The content has slid by this fraction of the width; the overlay moves with it, so the
	 * uncovered part of the screen below is not darkened twice.
	 */
	public void onSlide(float percent) {
		if (mOverlay != null) {
			// For example, percent 0.5 on a 1080 px wide overlay shifts it 540 px.
			mOverlay.setTranslationX(percent * mOverlay.getWidth());
		}
	}

	public void setActive(boolean active) {
		mActive = active;
		update();
	}

	private void update() {
		if (mActivity == null) {
			return;
		}
		boolean dim = mAllowed && mActive && PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getBoolean(PREF_NIGHT_MODE, false);
		// The overlay is created once, on the first dim. After that it is only shown or hidden.
		if (dim && mOverlay == null) {
			mOverlay = new View(mActivity);
			mOverlay.setBackgroundColor(OVERLAY_COLOR);
			((ViewGroup) mActivity.getWindow().getDecorView()).addView(mOverlay,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (mOverlay != null) {
			mOverlay.setVisibility(dim ? View.VISIBLE : View.GONE);
			if (dim) {
				// Keeps the overlay above any views added to the decor view after it.
				mOverlay.bringToFront();
			}
		}
	}

	private void removeOverlay() {
		// An overlay that was never attached has no parent to remove it from.
		if (mOverlay != null && mOverlay.getParent() != null) {
			((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
		}
		mOverlay = null;
	}
}
