/*
 * Lays out a fixed-height title bar as a FrameLayout that spans the screen width, optionally
 * pushed down by a status-bar placeholder. It holds either a centred title or a search box, plus
 * one left and up to two right action buttons. Child views are created lazily by the ensure
 * methods the first time a setter needs them, and each child sits below the status bar through its
 * top margin. After any change to an action's content or visibility, relayoutActions recomputes
 * widths so the title stays centred against the wider side and the search box fills the gap
 * between the two sides. Taps on the actions and on the search box are forwarded to a single
 * OnTitleBarClickListener.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.utils.ApkUtils;

/**
 * 标题栏组件
 */
public class TitleBarView extends FrameLayout implements View.OnClickListener {
    private FrameLayout.LayoutParams titleParams;//标题布局参数
    private TitleBarActionView leftAction;//左边按钮
    private TitleBarActionView rightAction;//右边按钮1
    private TitleBarActionView right2Action;//右边按钮2
    private TextView titleView;//标题栏标题
    private ImageView tipView;//消息提示标示
    private SearchInputView searchView;//搜索输入框
    private SearchInputListener inputListener;//搜索输入监听器，重建搜索框时沿用

    private int barHeight;//标题栏高度
    private int statusBarHeight;//状态栏的高度
    private int screenWidth;//屏幕宽度
    private int searchPadding;//搜索输入框的左右间距
    private int titleSize;//标题文字的大小
    private int titleColor;//标题文字的颜色

    private OnTitleBarClickListener clickListener;

    public interface OnTitleBarClickListener {
        /**
         * 点击左侧按钮
         */
        void onLeftClick();

        /**
         * 点击右侧按钮
         */
        void onRightClick();

        void onRight2Click();

        void onSearchConfirm();
    }

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        barHeight = context.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.title_bar_height);
        // The screen width is cached once; title and search widths are derived from it rather than
        // from this view's measured width.
        screenWidth = ApkUtils.getScreenSize().first;
        searchPadding = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.title_bar_search_padding_lr);
        titleColor = context.getResources().getColor(ResourceIds.ColorRes.common_title_txt_color);
        titleSize = context.getResources().getDimensionPixelSize(ResourceIds.DimenRes.title_bar_title_size);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // From KitKat on, a blank view of status-bar height fills the top and statusBarHeight
        // offsets every child. On older versions statusBarHeight stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = ApkUtils.getStatusBarHeight(context);
            View statusBar = new View(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            addView(statusBar, params);
        }
        // The bar's own params are forced to full screen width and to the bar height plus the
        // status-bar height.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(screenWidth, barHeight + statusBarHeight);
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = barHeight + statusBarHeight;
        }
        setLayoutParams(layoutParams);
        setBackgroundResource(ResourceIds.DrawableRes.common_bg_index_theme_title);
    }

    /**
     * 设置标题栏的操作回调监听器
     */
    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        clickListener = listener;
    }

    /**
     * 获取实际的标题栏高度
     * 包含状态栏的高度
     */
    public int getRealHeight() {
        // Includes the status-bar height, which is 0 below KitKat.
        return barHeight + statusBarHeight;
    }

    @Override
    public void onClick(View v) {
        // Search-box taps do not come here; showSearchInput gives the box its own listener, which
        // calls onSearchConfirm.
        if (clickListener != null) {
            if (v == leftAction) {
                clickListener.onLeftClick();
            } else if (v == rightAction) {
                clickListener.onRightClick();
            } else if (v == right2Action) {
                clickListener.onRight2Click();
            }
        }
    }

    /**
     * The title is created once and added again if it was removed. Its first width leaves one bar
     * height on each side until relayoutActions narrows it.
     */
    private void ensureTitleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            titleView.setTextColor(titleColor);
            titleView.setGravity(Gravity.CENTER);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleParams = new FrameLayout.LayoutParams(screenWidth - barHeight * 2, barHeight);
            titleParams.topMargin = statusBarHeight;
            titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        }
        if (titleView.getParent() == null) {
            addView(titleView, titleParams);
        }
    }

    private void ensureLeftAction() {
        // A new action starts INVISIBLE; the setters make it visible once it has content.
        if (leftAction == null) {
            leftAction = new TitleBarActionView(getContext());
            leftAction.setVisibility(View.INVISIBLE);
            leftAction.setOnClickListener(this);
        }
        if (leftAction.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, barHeight);
            params.gravity = Gravity.LEFT;
            params.topMargin = statusBarHeight;
            addView(leftAction, params);
        }
    }

    private void ensureRightAction(int index) {
        // Index 0 targets rightAction and any other index targets right2Action. Both use gravity
        // RIGHT, so relayoutActions shifts rightAction left by right2Action's width to set them
        // side by side.
        TitleBarActionView tarView = index == 0 ? rightAction : right2Action;
        if (tarView == null) {
            tarView = new TitleBarActionView(getContext());
            tarView.setVisibility(View.INVISIBLE);
            tarView.setOnClickListener(this);
        }
        if (tarView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, barHeight);
            params.gravity = Gravity.RIGHT;
            params.topMargin = statusBarHeight;
            addView(tarView, params);
        }
        // Writes back to the field because tarView may have just been created.
        if (index == 0) {
            rightAction = tarView;
        } else {
            right2Action = tarView;
        }
    }

    public void setTitle(CharSequence title) {
        ensureTitleView();
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    public void setTitle(int resid) {
        ensureTitleView();
        if (null != titleView) {
            titleView.setText(resid);
        }
    }

    /**
     * Returns null until a title is created, and again after the search box has replaced it.
     */
    public CharSequence getTitle() {
        CharSequence title = null;
        if (titleView != null) {
            title = titleView.getText();
        }
        return title;
    }

    public String getLeftText() {
        return leftAction == null ? null : leftAction.getLabel();
    }

    public String getRightText() {
        return rightAction == null ? null : rightAction.getLabel();
    }

    public void showSearch(String hintText, boolean allowInput) {
        showSearchInput(hintText, allowInput, false);
    }

    /**
     * 显示搜索栏
     * 1、如果初始化之后，相当于重用之前的空间
     *
     * @param hintText    提示文字
     * @param allowInput  是否允许输入，false时不是使用EditText
     * @param applyInitTxt 直接使用初始化的文本
     */
    public void showSearchInput(String hintText, boolean allowInput, boolean applyInitTxt) {
        // Title and search box exclude each other: showing the search removes the title and drops
        // it, so a later setTitle builds a new one.
        if (titleView != null && titleView.getParent() != null) {
            removeView(titleView);
            titleView = null;
        }
        // The input mode is only chosen when the box is built. Later calls reuse the existing box
        // and ignore allowInput until hideSearch discards it.
        if (searchView == null) {
            //创建新的view
            searchView = new SearchInputView(getContext(), allowInput);
            int height = getResources().getDimensionPixelSize(ResourceIds.DimenRes.title_bar_search_height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            // Centres the box vertically within the bar, below the status bar.
            params.topMargin = (barHeight - height) / 2 + statusBarHeight;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(searchView, params);
            // The stored listener is handed over so that a box rebuilt after hideSearch keeps it.
            searchView.setInputListener(inputListener);
            searchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onSearchConfirm();
                    }
                }
            });
        }
        searchView.applyText(hintText, applyInitTxt);
        relayoutActions();
    }

    /**
     * 设置监听器
     */
    public void setInputListener(SearchInputListener listener) {
        inputListener = listener;
        if (searchView != null) {
            searchView.setInputListener(listener);
        }
    }

    public String getSearchKeyword() {
        return searchView == null ? null : searchView.getText();
    }

    public void hideSearch() {
        if (searchView != null && searchView.getParent() != null) {
            removeView(searchView);
            // Dropping the reference makes the next showSearchInput build a new box, so a
            // different input mode can be chosen then.
            searchView = null;
        }
    }

    public void setLeftDrawable(int resId) {
        ensureLeftAction();
        leftAction.setImageResource(resId);
        // An empty label resets the action's width to the minimum button width.
        leftAction.setLabel("");
        leftAction.setVisibility(View.VISIBLE);
        relayoutActions();
    }

    public void setLeftRoundImage(Bitmap bitmap) {
        ensureLeftAction();
        leftAction.setRoundImage(bitmap);
        leftAction.setLabel("");
        leftAction.setVisibility(View.VISIBLE);
        relayoutActions();
    }

    public void setLeftRoundImage(int resId) {
        ensureLeftAction();
        leftAction.setRoundImageRes(resId);
        leftAction.setLabel("");
        leftAction.setVisibility(View.VISIBLE);
        relayoutActions();
    }

    public void setLeftText(String leftText) {
        ensureLeftAction();
        // Clearing the image leaves only the label, which the action draws itself.
        leftAction.setImageDrawable(null);
        leftAction.setLabel(leftText);
        leftAction.setVisibility(View.VISIBLE);
        relayoutActions();
    }

    public void setLeftText(int resId) {
        setLeftText(getContext().getString(resId));
    }

    public void setRightDrawable(int resId) {
        ensureRightAction(0);
        rightAction.setImageResource(resId);
        rightAction.setLabel("");
        rightAction.setVisibility(View.VISIBLE);
        relayoutActions();
    }

    public void setRightText(int resId) {
        ensureRightAction(0);
        rightAction.setImageDrawable(null);
        rightAction.setLabelRes(resId);
        rightAction.setVisibility(View.VISIBLE);
        relayoutActions();
    }

    public void setRight2Drawable(int resid) {
        ensureRightAction(1);
        right2Action.setImageResource(resid);
        right2Action.setLabel("");
        right2Action.setVisibility(View.VISIBLE);
        relayoutActions();
    }

    public void setRight2Text(int resId) {
        ensureRightAction(1);
        right2Action.setImageDrawable(null);
        right2Action.setLabelRes(resId);
        right2Action.setVisibility(View.VISIBLE);
        relayoutActions();
    }

    public void setLeftVisibility(int visibility) {
        // Does nothing if the action was never created.
        if (leftAction != null) {
            leftAction.setVisibility(visibility);
            relayoutActions();
        }
    }

    public void setRightVisibility(int visibility) {
        if (rightAction != null) {
            rightAction.setVisibility(visibility);
            relayoutActions();
        }
    }

    public void setRight2Visibility(int visibility) {
        if (right2Action != null) {
            right2Action.setVisibility(visibility);
            relayoutActions();
        }
    }

    /**
     * 重新布局
     */
    private void relayoutActions() {
        int leftActionWidth = 0;
        int rightActionWidth = 0;
        // 计算左侧的宽度
        if (leftAction != null && leftAction.getVisibility() != GONE) {
            leftActionWidth = leftAction.getPreferredWidth();
        }
        leftActionWidth += searchPadding;
        // 计算右侧的宽度,处理rightAction和rightAction2
        boolean rightVisible = false;
        boolean right2Visible = false;
        if (rightAction != null && rightAction.getVisibility() != GONE) {
            rightVisible = true;
            rightActionWidth = rightAction.getPreferredWidth();
        }
        if (right2Action != null && right2Action.getVisibility() != GONE) {
            right2Visible = true;
            rightActionWidth += right2Action.getPreferredWidth();
        }
        rightActionWidth += searchPadding;
        if (rightVisible) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rightAction.getLayoutParams();
            // right2Action sits at the right edge, so rightAction is moved left by right2Action's
            // width.
            params.rightMargin = right2Visible ? right2Action.getPreferredWidth() : 0;
            rightAction.setLayoutParams(params);
        }

        if (titleView != null) {
            // Example with screen 1080, searchPadding 24, left action 120 and two right actions of
            // 100: the left side is 144 and the right side 224. The title reserves 224 on both
            // sides, giving 1080-448-20 = 612 centred. The search box gets 1080-144-224-20 = 692,
            // starting at 144.
            int width = Math.max(Math.max(leftActionWidth, rightActionWidth), searchPadding);
            titleParams.width = screenWidth - width * 2 - 20;
            titleView.setLayoutParams(titleParams);
        }

        if (searchView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchView.getLayoutParams();
            params.width = screenWidth - leftActionWidth - rightActionWidth - 20;
            params.gravity = Gravity.LEFT;
            params.leftMargin = leftActionWidth;
            searchView.setLayoutParams(params);
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Only raises the stored height to at least the bar height plus the status-bar height; it
        // never lowers it.
        if (layoutParams != null && layoutParams.height < barHeight + statusBarHeight) {
            layoutParams.height = barHeight + statusBarHeight;
        }
    }

    /**
     * 展示新消息提示
     */
    public void showNewMsgTip() {
        // No tip is shown without a left action. The position is computed once, from the left
        // action's width when the tip is created: width 120 and tip size 10 give leftMargin 100
        // and topMargin 20 plus the status-bar height.
        if (leftAction != null) {
            if (tipView == null) {
                tipView = new ImageView(getContext());
                tipView.setScaleType(ImageView.ScaleType.FIT_XY);
                tipView.setImageResource(ResourceIds.DrawableRes.icon_new_msg_tip);
                int tipWidth = getResources().getDimensionPixelSize(ResourceIds.DimenRes.title_bar_tips_width);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tipWidth, tipWidth);
                params.leftMargin = leftAction.getPreferredWidth() - tipWidth * 2;
                params.topMargin = 2 * tipWidth + statusBarHeight;
                addView(tipView, params);
            }
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏消息提示
     */
    public void hideNewMsgTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is kept, so clicks still reach it after the bar is attached again.
    }
}
