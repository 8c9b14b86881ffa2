/*
 * Shows text toasts through a single Toast that is built on first use and reused for every later
 * message. Callers on any thread write the text and duration into static fields, then post one
 * shared Runnable to the main looper, which reads those fields only when it runs. If several calls
 * land before it runs, each queued run shows the latest text.
 */
package com.cysanor.common.utils;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;

public class ToastUtil {

    private static Toast toast;
    private static TextView toastView;
    private static String message;
    private static boolean longDuration;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Runnable showRunnable = new Runnable() {

        @Override
        public void run() {

            if (toast == null) {
                toast = new Toast(CommonApp.getContext());
                toastView = (TextView) LayoutInflater.from(CommonApp.getContext()).inflate(
                        ResourceIds.LayoutRes.common_toast_layout, null);
                // Caps the toast width at 80% of the screen width, e.g. a 1080 px screen gives 864
                // px.
                toastView.setMaxWidth(Math.round(((CommonApp) CommonApp.getContext()).getScreenWidth() * 0.8f));

                toast.setView(toastView);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }

            // Text is drawn white at alpha 120 of 255 while logged in, and opaque white otherwise,
            // on every show.
            if (((CommonApp)CommonApp.getContext()).isLoggedIn()) {
                toastView.setTextColor(Color.argb(120, 255, 255, 255));
            } else {
                toastView.setTextColor(Color.argb(255, 255, 255, 255));
            }

            toastView.setText(message);
            toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

            // An IllegalStateException from show() is printed and dropped, so it never propagates
            // out of the runnable.
            try {
                toast.show();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    public static void showLong(String msg) {
        displayToast(msg, true);
    }

    public static void showShortRes(int msgResId) {
        // The string is resolved on the calling thread, before anything is posted.
        showShort(CommonApp.getContext().getResources().getString(msgResId));
    }

    public static void showShort(String msg) {
        displayToast(msg, false);
    }

    private static void displayToast(String msg, boolean longDuration) {

        ToastUtil.message = msg;
        ToastUtil.longDuration = longDuration;

        mainHandler.post(showRunnable);
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
