/*
 * A vertical layout that pairs a row of tab titles with a pager of pages, both built from one list
 * of BaseTitleItem. initView reads styled attributes to build a header holding the tab row, an
 * indicator strip (the cursor) and a divider, with a CommCustomViewPager below. It also registers
 * a main-thread handler with MessageCenter that forwards each message to all items. setViews or
 * setViewsAndSelect fills the item list, creates one TextView tab per item and hands the same list
 * to the adapter, whose pages come from each item's createView. A page selection, whether from a
 * swipe or a tab click, moves the cursor one tab width per step, recolours the old and new tabs,
 * and calls onStop on the newly selected item.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ReaderLogger;

import java.util.ArrayList;
import java.util.List;

public class TabIndicateViewPage extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Divider colour used when no tipDivider drawable resolves.
     */
    private static final int dividerColor = Color.parseColor("#d9d9d9");

    /**
     * Reads the outer items list directly, so it must be notified after that list changes. Each
     * page is the view returned by createView, and isViewFromObject matches it back by identity.
     */
    class TabPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            // createView is called again here to get the view to remove, so removal depends on it
            // returning the same view that instantiateItem added. The item is then told to
            // release.
            BaseTitleItem item = items.get(position);
            ((ViewPager) container).removeView(item.createView());
            item.onRelease();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The support PagerAdapter routes this ViewGroup overload to the View overload above,
            // which does the actual work.
            super.destroyItem(container, position, object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            BaseTitleItem item = items.get(position);

            // The item's view is added to the pager, the item is started, and that view is handed
            // back as the page key.
            View view = item.createView();
            ((ViewPager) container).addView(view);
            item.onStart();
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores whatever is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    private TabPagerAdapter adapter;

    /**
     * Owned by this view: setViews and setViewsAndSelect add the caller's items, and clearTabs
     * empties it. The adapter, the tabs, getCurrView and onPageSelected all index into it.
     */
    private List<BaseTitleItem> items;

    /**
     * Tab padding and text size in pixels, read from styled attributes, each defaulting to 16 px.
     */
    private int tipPaddingTop;
    private int tipPaddingBottom;
    private int tipPaddingLeft;
    private int tipPaddingRight;
    private int tipTextSize;
    /**
     * When null, tabs use fixed colours: the common_color_53c4ff resource for the selected tab and
     * black for the rest.
     */
    private ColorStateList tipTextColor;

    /**
     * cursorWidth is the total width the indicator row spans, itemWidth the width of one tab slot,
     * and cursorOffset the value onPageSelected uses to derive the step; all three are set in
     * updateCursor.
     */
    private int cursorWidth;
    private int itemWidth;
    private int cursorOffset;

    /**
     * Index of the selected page; it is the start point of the cursor animation and identifies the
     * tab to deselect.
     */
    private int currentPosition;

    private Handler messageHandler;

    /**
     * Lets setCursorWidth lay out the cursor only on its first call.
     */
    private boolean cursorReady;

    public int getCursorWidth() {
        return cursorWidth;
    }

    public void setCursorWidth(int cursorWidth) {
        this.cursorWidth = cursorWidth;
        // Later widths are only stored; they take effect on the next updateCursor run from
        // setViews or setViewsAndSelect.
        if (!cursorReady) {
            updateCursor();
            cursorReady = true;
        }
    }

    public TabIndicateViewPage(Context context) {
        super(context);
        initView(context, null);
    }

    public TabIndicateViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TabIndicateViewPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private Context context;

    private LinearLayout tabContainer;

    private ImageView cursor;

    private CommCustomViewPager viewPager;


    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        setOrientation(VERTICAL);
        items = new ArrayList<>();

        // The finally block recycles the TypedArray even when building fails. Any exception is
        // printed and leaves the view only partly built, for example without a pager or handler.
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableRes.TabIndicateViewPage);
            LinearLayout topLayout = new LinearLayout(context);
            topLayout.setOrientation(LinearLayout.VERTICAL);
            // The header goes first in this vertical layout, so it sits above the pager.
            addView(topLayout, getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            Drawable headTabDrawable = null;
            // A tipBackground that resolves to null falls back to white, the same as when the
            // attribute is unset.
            if (a.hasValue(ResourceIds.StyleableRes.TabIndicateViewPage_tipBackground)) {
                headTabDrawable = a.getDrawable(ResourceIds.StyleableRes.TabIndicateViewPage_tipBackground);
                if (headTabDrawable != null) {
                    topLayout.setBackgroundDrawable(headTabDrawable);
                } else {
                    topLayout.setBackgroundColor(Color.WHITE);
                }
            } else {
                topLayout.setBackgroundColor(Color.WHITE);
            }

            tabContainer = new LinearLayout(context);
            tabContainer.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.addView(tabContainer, topLayout.getChildCount());
            tipPaddingTop = a.getDimensionPixelSize(ResourceIds.StyleableRes.TabIndicateViewPage_tipPaddingTop, 16);
            tipPaddingBottom = a.getDimensionPixelSize(ResourceIds.StyleableRes.TabIndicateViewPage_tipPaddingBottom, 16);
            tipPaddingLeft = a.getDimensionPixelSize(ResourceIds.StyleableRes.TabIndicateViewPage_tipPaddingLeft, 16);
            tipPaddingRight = a.getDimensionPixelSize(ResourceIds.StyleableRes.TabIndicateViewPage_tipPaddingRight, 16);
            tipTextSize = a.getDimensionPixelSize(ResourceIds.StyleableRes.TabIndicateViewPage_tipTextSize, 16);

            if (a.hasValue(ResourceIds.StyleableRes.TabIndicateViewPage_tipTextColor)) {
                tipTextColor = a.getColorStateList(ResourceIds.StyleableRes.TabIndicateViewPage_tipTextColor);
            }
            // The indicator height defaults to 5 px; its width is set later, per tab slot, by
            // updateCursor.
            int indicateHeight = a.getDimensionPixelSize(ResourceIds.StyleableRes.TabIndicateViewPage_tipIndicateHeight,
                    5);
            cursor = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, indicateHeight);
            cursor.setLayoutParams(params);
            if (a.hasValue(ResourceIds.StyleableRes.TabIndicateViewPage_tipIndicate)) {
                Drawable drawable = a.getDrawable(ResourceIds.StyleableRes.TabIndicateViewPage_tipIndicate);
                if (drawable != null) {
                    cursor.setBackgroundDrawable(drawable);
                } else {
                    cursor.setBackgroundColor(Color.GREEN);
                }
            } else {
                // Green is the indicator colour when no tipIndicate drawable resolves.
                cursor.setBackgroundColor(Color.GREEN);
            }

            topLayout.addView(cursor, topLayout.getChildCount());

            // The divider, 1 px high by default, is added below the cursor and closes the header.
            int dividerHeight = a.getDimensionPixelSize(ResourceIds.StyleableRes.TabIndicateViewPage_tipDividerHeight, 1);
            View view = new View(context);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
            topLayout.addView(view, topLayout.getChildCount());
            if (a.hasValue(ResourceIds.StyleableRes.TabIndicateViewPage_tipDivider)) {
                Drawable drawable = a.getDrawable(ResourceIds.StyleableRes.TabIndicateViewPage_tipDivider);
                if (drawable != null) {
                    view.setBackgroundDrawable(drawable);
                } else {
                    view.setBackgroundColor(dividerColor);
                }
            } else {
                view.setBackgroundColor(dividerColor);
            }

            viewPager = new CommCustomViewPager(context);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            addView(viewPager, getChildCount());

            // The page listener drives onPageSelected; onDetachedFromWindow removes it and
            // onAttachedToWindow adds it back.
            viewPager.addOnPageChangeListener(this);

            // Runs on the main looper, so items receive messages on the UI thread whichever thread
            // sent them. With no items, messages are dropped.
            messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (items == null || items.isEmpty()) {
                        return;
                    }

                    for (BaseTitleItem item : items) {
                        item.handleMessage(msg);
                    }
                }
            };
            // Registered here and again on each attach; unregistered on detach.
            MessageCenter.register(messageHandler);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts back what detach released; the page listener is removed first so it is never
        // added twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        MessageCenter.register(messageHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewPager.removeOnPageChangeListener(this);
        // Pending messages are dropped so that none reach items after detach.
        messageHandler.removeCallbacksAndMessages(null);
        MessageCenter.unregister(messageHandler);
    }

    public BaseTitleItem getCurrView() {
        int index = viewPager.getCurrentItem();
        // Returns null when items has no entry at the pager's current index, e.g. before any
        // setViews.
        if (items != null && items.size() > index) {
            return items.get(viewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * Earlier pages are dropped while items still holds them, and earlier tabs are removed, so a
     * new list starts again at its first page.
     */
    private void clearTabs() {
        viewPager.setAdapter(null);
        tabContainer.removeAllViews();
        currentPosition = 0;
        cursor.clearAnimation();
        items.clear();
    }

    public void setViews(List<BaseTitleItem> views) {
        // Tabs, items and the selected position are reset before the new list is applied.
        clearTabs();

        // A null or empty list leaves items empty, giving no tabs and no pages.
        if (views != null && !views.isEmpty()) {
            items.addAll(views);
        }

        int index = 0;
        for (BaseTitleItem item : items) {
            TextView view = createTab(index, item);
            tabContainer.addView(view, tabContainer.getChildCount());
            // Each item gets its own tab and the shared message handler.
            item.setTextView(view);
            item.setHandler(messageHandler);
            index++;
        }

        // The header is shown only with two or more items; a single page or none hides both the
        // tab row and the cursor.
        if (items != null && !items.isEmpty() && items.size() > 1) {
            updateCursor();
            cursor.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            cursor.setVisibility(View.GONE);
            tabContainer.setVisibility(View.GONE);
        }

        // The adapter is created once and reused. Setting it again after clearTabs set null makes
        // the pager reload its pages from the new items.
        if (adapter == null) {
            adapter = new TabPagerAdapter();
        }
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setViewsAndSelect(List<BaseTitleItem> views, int position) {
        clearTabs();

        if (views != null && !views.isEmpty()) {
            items.addAll(views);
        }

        int index = 0;
        for (BaseTitleItem item : items) {
            TextView view = createTab(index, item);
            tabContainer.addView(view, tabContainer.getChildCount());
            item.setTextView(view);
            item.setHandler(messageHandler);
            index++;
        }

        // Unlike setViews, this lays out the cursor even for zero or one item and leaves the
        // header's visibility as it was.
        updateCursor();

        if (adapter == null) {
            adapter = new TabPagerAdapter();
        }
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // position must lie in [0, items.size()). Only onStop is called on that item; the pager
        // itself is not moved to it.
        if (!items.isEmpty()) {
            ReaderLogger.logErrorTag("onMineSelected==",position+"===");
            items.get(position).onStop();
        }
    }

    /**
     * The tab's tag is its item, which is how onPageSelected finds it again. Zero width with
     * weight 1 splits the row evenly among tabs.
     */
    private TextView createTab(final int index, BaseTitleItem item) {
        TextView target = new TextView(context);
        target.setPadding(tipPaddingLeft, tipPaddingTop, tipPaddingRight, tipPaddingBottom);
        target.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize);
        target.setText(item.getContentText());
        target.setTag(item);
        if (tipTextColor != null) {
            target.setTextColor(tipTextColor);
        } else {
            // Without a colour list, the first tab starts highlighted to match the pager starting
            // on page 0.
            if (index == 0) {
                target.setTextColor(getResources().getColor(ResourceIds.ColorRes.common_color_53c4ff));
            } else {
                target.setTextColor(Color.BLACK);
            }
        }
        target.setGravity(Gravity.CENTER);
        target.setSingleLine();
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        target.setLayoutParams(params);
        target.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A smooth scroll to the tab's page, which leads to onPageSelected.
                viewPager.setCurrentItem(index, true);
            }
        });
        return target;
    }

    private void updateCursor() {
        int itemCount = items.size();
        // 没有标签时按一个计算，避免除零
        itemCount = itemCount <= 0 ? 1 : itemCount;
        // A width set earlier is kept; otherwise the screen width is used. For example, a 1080 px
        // screen with 3 items gives itemWidth 360.
        cursorWidth = getCursorWidth() > 0 ? getCursorWidth() : ((CommonApp) CommonApp.getContext()).getScreenWidth();
        itemWidth = cursorWidth / itemCount;
        LayoutParams layoutParams = (LayoutParams) cursor.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        layoutParams.width = itemWidth;
        cursor.setLayoutParams(layoutParams);

        cursorOffset = (cursorWidth - cursorWidth) / 2;

        // The offset is half of one slot minus the whole width: (360 - 1080) / 2 = -360 in the
        // example. onPageSelected adds back twice the offset plus the width, giving a step of one
        // slot.
        cursorOffset = (cursorWidth > 0 ? cursorWidth / itemCount - cursorWidth : ((CommonApp) CommonApp.getContext()).getScreenWidth()
                / itemCount - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        // The offset is applied as a translation on the cursor's image matrix.
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Equals itemWidth up to integer rounding. With 3 tabs on 1080 px the step is 360, so
        // moving from page 0 to page 2 animates the cursor from 0 to 720.
        int tabStep = cursorOffset * 2 + cursorWidth;

        Animation animation = new TranslateAnimation(currentPosition * tabStep, tabStep * position, 0, 0);
        // fillAfter keeps the cursor where the animation ends, since its layout position never
        // moves.
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);

        // Tabs are found by their item tag; without a colour list the previous tab is reset to
        // black.
        View view = findViewWithTag(items.get(currentPosition));
        if (view != null) {
            view.setSelected(false);
            if (tipTextColor == null) {
                ((TextView) view).setTextColor(Color.BLACK);
            }
        }
        // Updated only after the old tab is reset, so the next selection animates from this page.
        currentPosition = position;
        BaseTitleItem item = items.get(currentPosition);
        // The newly selected item gets onStop, the same call setViewsAndSelect makes for its
        // chosen item.
        item.onStop();

        view = findViewWithTag(item);
        if (view != null) {
            view.setSelected(true);
            if (tipTextColor == null) {
                ((TextView) view).setTextColor(getResources().getColor(ResourceIds.ColorRes.common_color_53c4ff));
            }
        }
    }

}
