/*
 * A frame layout that lets the user drag its content to the right to dismiss it, using a support
 * ViewDragHelper. Touches reach the helper through onInterceptTouchEvent and onTouchEvent only
 * while sliding is enabled, a SlidingListener is set and that listener reports no lock. The
 * helper's callback keeps the drag between zero and the layout width. On release the content
 * either settles back or settles fully right. computeScroll drives the settle animation and, after
 * a full-right release, calls onSlideFinished once settling stops.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.utils.ReaderLogger;

public class SlidingBackLayout extends FrameLayout {
    private static final String TAG = SlidingBackLayout.class.getSimpleName();

    /**
     * onSlideStart fires when a child is captured, and onSlideFinished fires after a dismissing
     * settle ends. isSlideLocked is checked on every touch and blocks sliding while it returns
     * true.
     */
    public interface SlidingListener {
        void onSlideStart();
        void onSlideFinished();
        boolean isSlideLocked();
    }

    private ViewDragHelper dragHelper;
    private int viewWidth;
    /**
     * Set to true only when a release settles the view fully right; computeScroll reads it once
     * settling stops.
     */
    private boolean finished;

    private SlidingListener listener;

    /**
     * The top at which the child is held during a drag while ApkUtils.isFullScreen() is true.
     */
    private int topOffset = 0;

    private boolean slideEnabled = true;

    public void setSlideEnabled(final boolean enabled) {
        slideEnabled = enabled;
    }

    public SlidingBackLayout(Context context) {
        this(context, null, 0);
        // The delegated constructor already builds a helper; this call replaces it with a fresh
        // one.
        initDragHelper();
    }

    public SlidingBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initDragHelper();
    }

    public SlidingBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The helper dropped on detach is made again, so a reattached layout still slides.
        initDragHelper();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The helper is dropped on detach and made again on attach; the listener is kept.
        dragHelper = null;
    }

    private float lastTouchY = 0;

    private void initDragHelper() {
        finished = false;
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View view, int pointerId) {
                // Any child can be captured. Capture clears the finished flag and reports the
                // start of a slide to the listener.
                finished = false;
                ApkUtils.attachToView(getContext(), SlidingBackLayout.this);
                if (listener != null) {
                    listener.onSlideStart();
                }
                return true;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero horizontal range lets the helper treat horizontal moves as drags;
                // viewWidth comes from onSizeChanged, so it is 0 until the first layout.
                return viewWidth;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return 0;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                ReaderLogger.logInfoThread(TAG, "Vertical left: " + left + ", dx: " + dx);
                int newLeft = left;
                // Keeps the left edge between 0 and the layout width, so the content only moves
                // right and never beyond its own width.
                if (left < 0) {
                    newLeft = 0;
                } else if (left > viewWidth) {
                    newLeft = viewWidth;
                }
                return newLeft;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Vertical movement is disabled: top is pinned to topOffset in fullscreen and to 0
                // otherwise.
                int newTop = 0;
                ReaderLogger.logDebugTag(TAG, "Vertical top: " + top + ", dy: " + dy);
                if (ApkUtils.isFullScreen()) {
                    newTop = topOffset;
                }
                return newTop;
            }

            @Override
            public void onViewReleased(View capturedChild, float xvel, float yvel) {
                super.onViewReleased(capturedChild, xvel, yvel);
                // The content goes back only when the fling is under 1000 px/s and the left edge
                // is short of half the width. With a width of 1080, left 400 at 200 px/s returns
                // to 0. Left 600, or any fling of 1000 px/s or more, settles at 1080 and marks the
                // slide finished.
                if (xvel < 1000f && capturedChild.getLeft() < viewWidth * 0.5) {
                    finished = false;
                    if (ApkUtils.isFullScreen()) {
                        dragHelper.settleCapturedViewAt(0, topOffset);
                    } else {
                        dragHelper.settleCapturedViewAt(0, 0);
                    }
                    invalidate();
                } else {
                    finished = true;
                    if (ApkUtils.isFullScreen()) {
                        dragHelper.settleCapturedViewAt(viewWidth, topOffset);
                    } else {
                        dragHelper.settleCapturedViewAt(viewWidth, 0);
                    }
                    invalidate();
                }
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                super.onEdgeDragStarted(edgeFlags, pointerId);
            }
        });
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the view one step, and invalidating requests the next frame
        // until it reports that settling is done.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        } else if (finished) {
            if (listener != null) {
                listener.onSlideFinished();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // A vertical move of 10 px or more from the last down point cancels the drag and
                // refuses the intercept, so vertical scrolling in children takes over. For
                // example, a down at y 300 followed by a move to 312 cancels.
                if (Math.abs(lastTouchY - ev.getRawY()) >= 10) {
                    dragHelper.cancel();
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // The raw Y on down is the reference point for the vertical-move test.
                lastTouchY = ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Up and cancel reset the reference to the last raw Y, so the next gesture is not
                // judged against an old point.
                lastTouchY = ev.getRawY();
                break;
            }
        }

        // Exceptions thrown by the helper are printed and treated as no intercept.
        if (slideEnabled && listener != null && !listener.isSlideLocked()) {
            try {
                return dragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While sliding is allowed, every event is fed to the helper and reported as consumed;
        // otherwise default handling applies.
        if (slideEnabled && listener != null && !listener.isSlideLocked()) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This width is both the horizontal drag range and the clamp and settle limit.
        viewWidth = getMeasuredWidth();
    }

    public void setSlidingListener(SlidingListener listener) {
        this.listener = listener;
    }

}
