/*
 * Robolectric tests of shared screen parts, mostly on DownloadManagerActivity: the TitleBarView
 * title, back button and SearchInputView, listeners surviving detach and reattach, the loading
 * dialog and its cancel callback, ToastUtil, the night-mode overlay, and SlidingBackLayout's drag
 * to close on SlidingBackActivity. Views without ids are found by child index or by type and
 * clickability, so the tests depend on the child order those views build. Main-looper idles before
 * assertions let posted work such as dialog display run first.
 */
package com.cysanor.common.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.utils.ToastUtil;
import com.cysanor.common.view.SearchInputListener;
import com.cysanor.common.view.SearchInputView;
import com.cysanor.common.view.SlidingBackLayout;
import com.cysanor.common.view.TitleBarView;
import com.mmole.mfxsqb.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J2 on the download manager screen (an AnalyticsSupportedActivity): title bar, search input,
 * loading dialog, toast, night overlay; and SlidingBackActivity's slide to close.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFurnitureTest {

    private static DownloadManagerActivity start() {
        DownloadManagerActivity act = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // One idle after setup, so work posted during creation has run before a test inspects
        // views.
        idle();
        return act;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog d) {
        // Both loading-dialog variants are read through this same message view id.
        return ((TextView) d.findViewById(ResourceIds.IdRes.dlg_loading_message)).getText().toString();
    }

    @Test
    public void titleBarBackAndSearchInput() {
        DownloadManagerActivity act = start();
        TitleBarView bar = (TitleBarView) act.findViewById(ResourceIds.IdRes.title_bar);
        assertEquals(act.getString(ResourceIds.StringRes.txt_download_manager), bar.getTitle().toString());

        // The search input is turned on before the listener is set, so only later text changes are
        // recorded.
        bar.showSearch(null, true);
        final List<String> seen = new ArrayList<>();
        bar.setInputListener(new SearchInputListener() {
            public void onInputChanged(String text) {
                seen.add("changed:" + text);
            }

            public void onInputSubmit(String text) {
                seen.add("submit:" + text);
            }
        });
        SearchInputView search = null;
        View back = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            // The bar's children are scanned once: the SearchInputView is picked by type, and the
            // first clickable child is kept as back.
            search = v instanceof SearchInputView ? (SearchInputView) v : search;
            back = v.isClickable() && back == null ? v : back; // the only button: back
        }
        // Child 1 of a SearchInputView is its EditText and child 2 its clear button, the indexes
        // used throughout these tests.
        EditText input = (EditText) search.getChildAt(1);
        input.setText("  三国演义 ");
        // The expected events show the listener receives trimmed text. This appended space leaves
        // the trimmed value unchanged, so it adds no second changed event.
        input.append(" ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View clear = search.getChildAt(2);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", input.getText().toString());
        // Exactly three events: one change to the trimmed text, one submit, and one change to
        // empty caused by clear.
        assertEquals("[changed:三国演义, submit:三国演义, changed:]", seen.toString());

        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void searchBoxAndTitleBarKeepListenersAfterReattach() {
        // A plain Activity hosts the boxes, so only the views' own attach and detach handling is
        // exercised.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> seen = new ArrayList<>();
        SearchInputView box = new SearchInputView(act, true);
        box.setInputListener(new SearchInputListener() {
            public void onInputChanged(String text) {
                seen.add("changed:" + text);
            }

            public void onInputSubmit(String text) {
                seen.add("submit:" + text);
            }
        });
        act.setContentView(box);
        act.setContentView(new View(act)); // detached
        act.setContentView(box); // attached again
        EditText input = (EditText) box.getChildAt(1);
        input.setText("水浒传");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The clear button shows after typing, so the text watcher still works after reattach.
        assertEquals(View.VISIBLE, box.getChildAt(2).getVisibility());

        // With false, a click on child 1 must reach the box's own click listener, as the final
        // list shows.
        SearchInputView textOnly = new SearchInputView(act, false);
        act.setContentView(textOnly);
        // A click before any listener exists must add nothing and must not throw.
        textOnly.getChildAt(1).performClick(); // no listener yet
        textOnly.setOnClickListener(v -> seen.add("tap"));
        act.setContentView(new View(act));
        act.setContentView(textOnly);
        textOnly.performClick();
        textOnly.getChildAt(1).performClick();
        // Two taps, one from the box and one from child 1; the earlier click added none.
        assertEquals("[changed:水浒传, submit:水浒传, tap, tap]", seen.toString());

        DownloadManagerActivity dm = start();
        TitleBarView bar = (TitleBarView) dm.findViewById(ResourceIds.IdRes.title_bar);
        ViewGroup barParent = (ViewGroup) bar.getParent();
        int at = barParent.indexOfChild(bar);
        barParent.removeView(bar);
        // Re-adding at the old index reattaches the bar without moving it; back must still finish
        // the activity.
        barParent.addView(bar, at);
        View back = null;
        for (int i = 0; i < bar.getChildCount() && back == null; i++) {
            // The loop condition stops at the first clickable child, so later children do not
            // overwrite it.
            back = bar.getChildAt(i).isClickable() ? bar.getChildAt(i) : null; // the only button
        }
        back.performClick();
        assertTrue(dm.isFinishing());
    }

    @Test
    public void loadingDialogShowsDismissesAndReportsCancel() {
        DownloadManagerActivity act = start();
        act.showLoading();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(act.isShowingLoading() && dialog.isShowing());
        assertEquals(act.getString(ResourceIds.StringRes.txt_loading), text(dialog));
        act.dismissLoading();
        idle();
        assertFalse(act.isShowingLoading() || dialog.isShowing());

        final List<String> cancels = new ArrayList<>();
        // false makes the dialog non-cancelable, so back is ignored and the callback is not
        // called.
        act.showLoading("请稍候", false, d -> cancels.add("cancel"));
        idle();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("请稍候", text(dialog));
        dialog.onBackPressed(); // not cancelable: stays
        idle();
        assertTrue(dialog.isShowing() && cancels.isEmpty());
        act.showLoading("请稍候", true, d -> cancels.add("cancel"));
        // Back is sent to the dialog reference taken earlier, so the second showLoading call must
        // reuse that dialog and make it cancelable.
        dialog.onBackPressed();
        idle();
        // Exactly one cancel, from the cancelable call; the ignored back added none.
        assertEquals(1, cancels.size());
        assertFalse(act.isShowingLoading() || dialog.isShowing());

        ToastUtil.showShort("已加入书架");
        idle();
        assertEquals("已加入书架", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void nightModeOverlayCoversContentUntilFinish() {
        // commit writes synchronously, so the flag is stored before start creates the activity.
        PreferenceManager.getDefaultSharedPreferences(CommonApp.getContext()).edit()
                .putBoolean("night_mode", true).commit();
        DownloadManagerActivity act = start();
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        View overlay = null;
        // a plain full-window view laid above child 0, which holds the content
        for (int i = 1; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            // Exact class equality excludes layouts and other View subclasses; if several children
            // match, the last one wins.
            if (v.getClass() == View.class && v.getWidth() == decor.getWidth() && v.getHeight() == decor.getHeight()) {
                overlay = v;
            }
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // No idle follows, so finish must hide the overlay at once.
        act.finish();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    private static void drag(SlidingBackActivity act, SlidingBackLayout layout, float toX) {
        long t = SystemClock.uptimeMillis();
        float x = 5;
        // The drag starts near the left edge at x = 5, y = 150.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 150, 0));
        while (x < toX) {
            // Steps of 20 px that end exactly at toX. For toX 300, the moves go 25, 45 and so on
            // up to 285, then min clamps the last step to 300.
            x = Math.min(toX, x + 20);
            t += 100;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 150, 0));
        }
        // The up event keeps downTime t and is stamped 100 ms after the last move.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 150, 0));
        for (int i = 0; i < 100 && !act.isFinishing(); i++) {
            // Up to 100 frames of 16 ms each, about 1.6 s, each followed by computeScroll so the
            // settle scroll advances. It stops early once the activity is finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    @Test
    public void slidePastHalfClosesSlidingBackActivity() {
        SlidingBackActivity act = Robolectric.buildActivity(SlidingBackActivity.class).setup().get();
        act.setContentView(R.layout.wgt_local_import_layout);
        idle();
        SlidingBackLayout layout = (SlidingBackLayout) act.findViewById(ResourceIds.IdRes.sliding_layout);
        int width = layout.getWidth();
        // 30% of the width is under half, so the content springs back to left 0 and the activity
        // stays open.
        drag(act, layout, width * 0.3f);
        assertFalse(act.isFinishing());
        assertEquals(0, layout.getChildAt(0).getLeft());
        // detached and attached again, the layout still slides
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
        parent.addView(layout);
        idle();
        // 70% is past half, so the release finishes the activity, even after detach and reattach.
        drag(act, layout, width * 0.7f);
        assertTrue(act.isFinishing());
    }
}
