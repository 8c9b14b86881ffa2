/*
 * A two-button confirmation dialog. newInstance keeps the title, message, button texts, listener
 * and the button to highlight in fields, and onInitViews writes them into the layout once it is
 * inflated. A tap on either button dismisses the dialog and reports which side was tapped.
 */
package com.cysanor.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;

/**
 * 两个按钮的确认框；title 为空时不显示标题，hopeBtn 是希望用户点的那个按钮（高亮）。
 * 点任一按钮都会关闭对话框并回调是哪个按钮。
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These are set only through newInstance; with the empty constructor they stay null, so the
     * title is hidden, no button is highlighted and no click is reported.
     */
    private OnButtonClickListener listener;
    private String title;
    private String leftText;
    private String rightText;
    private String message;
    private HopeBtn hopeBtn;

    public ConfirmDialog() {
    }

    public static ConfirmDialog newInstance(OnButtonClickListener listener, String title, String leftText,
                                            String rightText, String message, HopeBtn hopeBtn) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.listener = listener;
        dialog.title = title;
        dialog.leftText = leftText;
        dialog.rightText = rightText;
        dialog.message = message;
        dialog.hopeBtn = hopeBtn;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.common_dlg_confirm_layout;
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        TextView titleView = (TextView) findViewById(ResourceIds.IdRes.dlg_confirm_title);
        // A null or empty title hides the title view; the message is set as given, even when null.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(ResourceIds.IdRes.dlg_confirm_message)).setText(message);
        TextView left = (TextView) findViewById(ResourceIds.IdRes.dlg_confirm_left_btn);
        TextView right = (TextView) findViewById(ResourceIds.IdRes.dlg_confirm_right_btn);
        left.setText(leftText);
        right.setText(rightText);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        // A null hopeBtn highlights neither button. The chosen button gets the common_color_53c4ff
        // text colour, and the other keeps the colour from the layout.
        TextView hope = hopeBtn == HopeBtn.LEFT ? left : hopeBtn == HopeBtn.RIGHT ? right : null;
        if (hope != null) {
            hope.setTextColor(getResources().getColor(ResourceIds.ColorRes.common_color_53c4ff));
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap dismisses first. Only a view with the right-button id maps to RIGHT; any other
        // tapped view maps to LEFT.
        dismiss();
        if (listener != null) {
            listener.onClick(v.getId() == ResourceIds.IdRes.dlg_confirm_right_btn
                    ? ConfirmDialogClickedBtn.RIGHT : ConfirmDialogClickedBtn.LEFT);
        }
    }

    /**
     * Which button was tapped; this type is separate from HopeBtn, although the two have the same
     * values.
     */
    public enum ConfirmDialogClickedBtn {
        LEFT, RIGHT
    }

    public enum HopeBtn {
        LEFT, RIGHT
    }

    public interface OnButtonClickListener {
        void onClick(ConfirmDialogClickedBtn clickedBtn);
    }
}
