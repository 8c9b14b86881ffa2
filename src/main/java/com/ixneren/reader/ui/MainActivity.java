/*
 * Builds a TabIndicateViewPage holding a single LocalImportView, makes it the content view, then
 * starts the update check. Back presses are routed through the page currently shown.
 */
package com.ixneren.reader.ui;

import android.os.Bundle;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.upgrade.UpdateChecker;
import com.cysanor.common.view.BaseTitleItem;
import com.cysanor.common.view.TabIndicateViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: one page, the local book import, with a silent update check at start.
 */
public class MainActivity extends AnalyticsSupportedActivity {

    private TabIndicateViewPage pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageView = new TabIndicateViewPage(this);
        pageView.setFitsSystemWindows(true);
        List<BaseTitleItem> pages = new ArrayList<BaseTitleItem>();
        pages.add(new LocalImportView(this));
        pageView.setViews(pages);
        setContentView(pageView);

        UpdateChecker.getInstance().checkNewVersion(true);
    }

    // 返回键先交给当前页面（回到上一级目录），页面不处理时才退出
    @Override
    public void onBackPressed() {
        // getCurrView may be null. If the current page returns true from isReady, the press is
        // swallowed and the activity stays; otherwise the default handling runs.
        BaseTitleItem page = pageView.getCurrView();
        if (page != null && page.isReady()) {
            return;
        }
        super.onBackPressed();
    }
}
