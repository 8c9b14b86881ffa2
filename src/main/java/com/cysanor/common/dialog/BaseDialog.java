package com.cysanor.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's dialogs: a support DialogFragment whose content is the layout getLayoutId
 * names. Subclasses set the fields below before the dialog is shown; a "android:cancelable"
 * argument, when given, decides over the cancelable field.
 */
public abstract class BaseDialog extends DialogFragment {

    protected boolean cancelable = true;
    protected boolean cancelOnTouchOutside = true;
    protected boolean showTitle = false;

    private View rootView;

    protected abstract int getLayoutId();

    /**
     * Called once the layout is inflated; findViewById works from here on.
     */
    protected abstract void onInitViews(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A "android:cancelable" argument wins. Without arguments, the field decides.
        setCancelable(args != null ? args.getBoolean("android:cancelable", cancelable) : cancelable);
        if (!showTitle) {
            // Must run in onCreate, before onCreateDialog builds the dialog, or the style is not
            // applied.
            setStyle(STYLE_NO_TITLE, getTheme());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Read when the dialog is built. Changing the field later has no effect on this dialog.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before onInitViews, so findViewById there can reach the layout.
        rootView = inflater.inflate(getLayoutId(), container, false);
        onInitViews(savedInstanceState);
        return rootView;
    }

    public View findViewById(int id) {
        // Returns null before onCreateView and in a dialog that has no view yet.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    public void show(Activity activity) {
        // The activity must be a FragmentActivity. The fragment tag is the subclass's simple name.
        show(((FragmentActivity) activity).getSupportFragmentManager(), getClass().getSimpleName());
    }
}
