/*
 * A frame layout inflated from a layout resource, with a text label over a horizontal progress
 * bar. Progress is kept on a 0–1000 scale, and setProgress maps a current/total pair onto that
 * scale.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;

public class DownloadButton extends FrameLayout {

    private TextView label;
    private ProgressBar progressBar;

    public DownloadButton(Context context) {
        super(context);
        initView(context);
    }

    public DownloadButton(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.common_wgt_download_btn, this);
        label = (TextView) findViewById(ResourceIds.IdRes.wgt_download_button);
        progressBar = (ProgressBar) findViewById(ResourceIds.IdRes.wgt_download_progress);
        progressBar.setProgress(0);
        // A max of 1000 gives per-mille steps; setProgress must produce values on the same scale.
        progressBar.setMax(1000);
    }

    public void setText(int resId) {
        label.setText(resId);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setProgress(long current, long total) {
        int progress = 0;
        if (total > 0) {
            // 1000 is divided by total first, and 0.5 is added before Math.round. For example,
            // current 1 and total 4 give 250.5, which rounds to 251. When total is zero or
            // negative, progress stays 0.
            progress = Math.round(1000f / total * current + 0.5f);
        }
        progressBar.setProgress(progress);
    }

}
