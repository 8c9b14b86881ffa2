/*
 * Tests TabIndicateViewPage with Page items whose view is a plain View and whose handleMessage
 * records message codes. Tapping a tab, found by a tag that is the item itself, must make that
 * item current and mark the tab selected. MessageCenter messages must reach every page only while
 * the pager is attached to a window. setViews with a new list must drop the old tabs and views and
 * make the first new item current. Each step idles the main looper so that posted work runs before
 * the asserts.
 */
package com.cysanor.common.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cysanor.common.utils.MessageCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J2: two tabs switch pages by tap; MessageCenter messages reach each page until the view leaves
 * the window.
 */
@RunWith(RobolectricTestRunner.class)
public class TabIndicateViewPageTest {

    static class Page extends BaseTitleItem {
        final List<Integer> received = new ArrayList<>();
        final View view;
        /**
         * Incremented by onStop; the asserts expect the tab just tapped to have had exactly one
         * such call.
         */
        int selected;

        Page(Activity act) {
            super("tab");
            view = new View(act);
        }

        protected View createView() { return view; }
        protected void handleMessage(Message msg) { received.add(msg.what); }
        public boolean isReady() { return false; }
        public void refresh() { }
        protected void onStart() { }
        protected void onStop() { selected++; }
        protected void onRelease() { }
    }

    @Test
    public void tabsSwitchPagesByTapAndForwardMessages() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        TabIndicateViewPage pager = new TabIndicateViewPage(act);
        Page first = new Page(act), second = new Page(act);
        pager.setViews(Arrays.<BaseTitleItem>asList(first, second));
        act.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, pager.getCurrView());

        // The tab view's tag is the page object itself, so this finds the second page's tab.
        pager.findViewWithTag(second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, pager.getCurrView());
        // The tapped page has had onStop called once.
        assertEquals(1, second.selected);
        assertTrue(pager.findViewWithTag(second).isSelected());

        MessageCenter.sendMessage(Message.obtain(null, 4197));
        shadowOf(Looper.getMainLooper()).idle();
        // Both pages get the message, not only the current one.
        assertEquals(Arrays.asList(4197), first.received);
        assertEquals(Arrays.asList(4197), second.received);

        act.setContentView(new View(act)); // detached: unregistered
        MessageCenter.sendMessage(Message.obtain(null, 4199));
        shadowOf(Looper.getMainLooper()).idle();
        // 4199 was sent while the pager was detached, so it never arrives, even after the pager is
        // attached again.
        assertEquals(Arrays.asList(4197), second.received);

        act.setContentView(pager); // attached again: registered again
        MessageCenter.sendMessage(Message.obtain(null, 4201));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(4197, 4201), second.received);
        pager.findViewWithTag(first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, pager.getCurrView());
        // The count is still 1 even though the first page was current at the start, so showing the
        // first page initially made no such call.
        assertEquals(1, first.selected);
        assertTrue(pager.findViewWithTag(first).isSelected());
    }

    @Test
    public void newListReplacesTabsAndPages() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        TabIndicateViewPage pager = new TabIndicateViewPage(act);
        Page a = new Page(act), b = new Page(act), c = new Page(act), d = new Page(act), e = new Page(act);
        pager.setViews(Arrays.<BaseTitleItem>asList(a, b, c));
        act.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewWithTag(c).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        pager.setViews(Arrays.<BaseTitleItem>asList(d, e));
        shadowOf(Looper.getMainLooper()).idle();
        // c was current before the replacement; its tab must be gone and its view detached.
        assertNull(pager.findViewWithTag(c));
        // The first new item becomes current, although the old selected index was 2, which is out
        // of range for a list of two.
        assertSame(d, pager.getCurrView());
        assertNull(c.view.getParent());
        assertNotNull(d.view.getParent());
        pager.findViewWithTag(e).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(e, pager.getCurrView());
        assertEquals(1, e.selected);
        assertNotNull(e.view.getParent());
    }
}
