/*
 * Drives LoadingTask on a real activity. Task blocks doWork on a latch, so the loading dialog can
 * be seen while work is pending. runToEnd then releases the latch and pumps the main looper until
 * onSuccess or onFailure records an outcome. A failing task throws ErrorMsgException; its message
 * must reach onFailure and be stored once as a log item.
 */
package com.cysanor.common.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.db.DatabaseHelper;
import com.cysanor.common.network.ErrorMsgException;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingTaskTest {

    static class Task extends LoadingTask {
        /**
         * Holds doWork on the worker thread until runToEnd counts down, so execute() returns while
         * the dialog is still showing.
         */
        final CountDownLatch release = new CountDownLatch(1);
        final String error;
        String outcome;

        Task(AnalyticsSupportedActivity activity, String error) {
            super(activity, "加载中");
            this.error = error;
        }

        protected boolean doWork(Object... params) throws ErrorMsgException {
            try {
                release.await();
            } catch (InterruptedException e) {
                return false;
            }
            // A non-null error makes doWork throw, and the task must turn that into onFailure with
            // the same message.
            if (error != null) {
                throw new ErrorMsgException(error);
            }
            return true;
        }

        protected void onSuccess() { outcome = "ok"; }

        protected void onFailure(String msg) { outcome = msg; }

        String runToEnd() throws Exception {
            long end = System.currentTimeMillis() + 10000;
            release.countDown();
            // Waits up to 10 s and idles the main looper each round, because the outcome callbacks
            // are delivered there; returns null if neither callback ran in time.
            while (outcome == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return outcome;
        }
    }

    @Test
    public void workRunsBehindTheLoadingDialogAndReportsItsOutcome() throws Exception {
        AnalyticsSupportedActivity activity = Robolectric.buildActivity(AnalyticsSupportedActivity.class).setup().get();
        Task ok = new Task(activity, null);
        ok.execute();
        assertTrue(activity.isShowingLoading());
        assertEquals("ok", ok.runToEnd());
        assertFalse(activity.isShowingLoading());

        Task failing = new Task(activity, "书籍不存在");
        failing.execute();
        assertTrue(activity.isShowingLoading());
        assertEquals("书籍不存在", failing.runToEnd());
        assertFalse(activity.isShowingLoading());
        // The failure must have been logged exactly once, with type "11" and the same message.
        assertEquals(1, DatabaseHelper.getInstance(activity).getLogItemDao().queryBuilder()
                .where().eq("type", "11").and().eq("msg", "书籍不存在").countOf());
    }
}
