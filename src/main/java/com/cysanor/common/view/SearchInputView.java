/*
 * Builds a horizontal search box made of a search icon, a text field and a clear button, in one of
 * two modes fixed at construction. In the editable mode an EditText reports text changes and
 * submissions to a SearchInputListener. In the read-only mode a TextView forwards taps on itself
 * and on the whole box to the listener given to setOnClickListener. The view is its own
 * TextWatcher and click handler: beforeTextChanged records the trimmed text, afterTextChanged
 * compares against it and toggles the clear button, and onClick dispatches on which child was
 * tapped. getText reads the keyword back, falling back to the hint.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;

/**
 * 被搜索框
 * 支持EditText和TextView
 * 当被点击的时候处理
 */
public class SearchInputView extends LinearLayout implements TextWatcher, View.OnClickListener {

    private Context context; //环境全局
    private String hintText; //提示文字

    private TextView inputView;
    private ImageView clearButton;
    private OnClickListener clickListener;
    private String lastText;
    private SearchInputListener inputListener;

    public SearchInputView(Context context, boolean allowInput) {
        super(context);
        this.context = context;
        // The default hint is read before buildLayout because the layout shows it first and
        // getText compares against it.
        hintText = getResources().getString(ResourceIds.StringRes.txt_dft_search_hint);
        buildLayout(allowInput);
    }


    /**
     * 构建搜索布局
     */
    private void buildLayout(boolean allowInput) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(ResourceIds.DrawableRes.bg_search_input);
        int padding = getResources().getDimensionPixelSize(ResourceIds.DimenRes.title_bar_search_padding_lr);
        setPadding(padding, 0, padding, 0);

        // 初始化搜索框左侧图标
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(ResourceIds.DrawableRes.icon_search_hint);
        int size = getResources().getDimensionPixelSize(ResourceIds.DimenRes.title_bar_hint_icon_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(icon, params);

        // 搜索文字输入
        if (allowInput) {
            inputView = new EditText(getContext());
            inputView.setBackgroundColor(Color.TRANSPARENT);
            inputView.addTextChangedListener(this);
            inputView.setPadding(0, 0, 0, 0);
            // Caps typed input at 20 characters.
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A hardware Enter key arrives with an event, often once for key down and once
                    // for key up, so only key up submits. The soft keyboard's search action
                    // arrives with a null event and is matched by actionId instead.
                    if (null != event) {
                        if (event.getAction() == KeyEvent.ACTION_UP
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            if (inputListener != null) {
                                inputListener.onInputSubmit(getText());
                            }
                        }
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (inputListener != null) {
                            inputListener.onInputSubmit(getText());
                        }
                    }
                    // Returning false leaves the action unconsumed, so the system still applies
                    // its default handling.
                    return false;
                }
            });
        } else {
            inputView = new TextView(getContext());
            inputView.setOnClickListener(this);
            // This bypasses the overridden setOnClickListener, which only stores the caller's
            // listener, so taps on the whole box reach onClick and are passed on to that listener.
            super.setOnClickListener(this); //当不允许输入的时候，将自己设置为监听目标
        }
        inputView.setHint(hintText);
        inputView.setGravity(Gravity.CENTER_VERTICAL);
        inputView.setSingleLine(true);
        inputView.setHintTextColor(context.getResources().getColor(ResourceIds.ColorRes.common_title_hint_txt_color));
        inputView.setTextColor(context.getResources().getColor(ResourceIds.ColorRes.common_title_input_txt_color));
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResourceIds.DimenRes.title_bar_search_font_size));
        padding = getResources().getDimensionPixelSize(ResourceIds.DimenRes.title_bar_search_int_margin_lr);
        // Zero width with weight 1 lets the field take whatever width the icon and clear button
        // leave.
        params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.leftMargin = padding;
        params.rightMargin = padding;
        addView(inputView, params);
        // 搜索框右侧清除按钮
        clearButton = new ImageView(getContext());
        clearButton.setImageResource(ResourceIds.DrawableRes.icon_search_clear);
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(size, size);
        clearParams.gravity = Gravity.CENTER_VERTICAL;
        addView(clearButton, clearParams);
        clearButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space reserved, so the field does not
        // change width when the button appears.
        clearButton.setVisibility(INVISIBLE);
    }

    public String getText() {
        // Blank input falls back to the hint, so a keyword placed in the hint by applyText is
        // returned as the search text; only the default hint yields "". Example: with the hint set
        // to "shoes" and an empty field this returns "shoes".
        String inputStr = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(inputStr)) {
            inputStr = inputView.getHint().toString();
        }
        return hintText.equals(inputStr) ? "" : inputStr;
    }

    /**
     * 设置输入面板监听器
     */
    public void setInputListener(SearchInputListener listener) {
        inputListener = listener;
    }

    /**
     * 设置被搜索框的统一点击监听器
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        // Only the read-only layout routes taps to onClick; in the editable layout nothing in this
        // class calls the stored listener.
        clickListener = listener;
    }

    /**
     * 应用新文本
     *
     * @param text     目标文本
     * @param initText 是否使用初始化文本
     */
    public void applyText(String text, boolean initText) {
        // With an EditText, initText puts a non-empty text into the hint, where getText treats it
        // as the keyword; otherwise the field's text is replaced. A read-only TextView ignores
        // initText and only ever takes a non-empty text as its hint.
        if (inputView instanceof EditText) {
            if (initText) {
                if (!TextUtils.isEmpty(text)) {
                    inputView.setHint(text);
                }
            } else {
                inputView.setText(text);
            }
        } else if (!TextUtils.isEmpty(text)) {
            inputView.setHint(text);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts back the watcher removed on detach, without adding it twice on the first attach.
        if (inputView instanceof EditText) {
            inputView.removeTextChangedListener(this);
            inputView.addTextChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (inputView instanceof EditText) {
            inputView.removeTextChangedListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this || view == inputView) {
            if (null != clickListener) {
                clickListener.onClick(view);
            }
        } else if (view == clearButton) {
            // Hiding the button here is needed in the TextView mode, which has no text watcher. In
            // the EditText mode, setText("") also runs afterTextChanged, which hides it as well.
            inputView.setText("");
            // 将清除按钮隐藏
            clearButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Captures the trimmed text before the edit so afterTextChanged can tell whether the
        // change was more than whitespace.
        lastText = inputView.getEditableText().toString().trim();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The clear button follows the raw text, while the change callback uses trimmed text.
        // Example: turning "ab" into "ab " shows the button but does not call onInputChanged,
        // because the trimmed text is still "ab".
        String text = editable.toString();
        if (clearButton != null) {
            if (TextUtils.isEmpty(text)) {
                clearButton.setVisibility(INVISIBLE);
            } else {
                clearButton.setVisibility(VISIBLE);
            }
        }
        String curr = text.trim();
        if (!curr.equals(lastText)) {
            if (null != inputListener) {
                inputListener.onInputChanged(curr);
            }
        }
        lastText = curr;
    }
}
