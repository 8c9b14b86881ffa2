package com.cysanor.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The ViewPager that TabIndicateViewPage holds its pages in.
 */
public class CommCustomViewPager extends ViewPager {

    /**
     * Only the code constructor exists, so this view can't be inflated from an XML layout.
     */
    public CommCustomViewPager(Context context) {
        super(context);
    }
}
