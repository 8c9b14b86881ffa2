/*
 * Drives MainActivity through Robolectric lifecycle steps and reads back the LogItem rows recorded
 * in the app's database, filtered by type 2003 and an action string. It first checks that setup
 * writes one 3-6 row. It then checks that stopping while the task list still shows MainActivity on
 * top writes no 3-12 row. Finally, stopping with an empty task list and coming back must write
 * exactly one 3-12 and one 3-13 row, each with ordered begintime and endtime values in its did
 * JSON.
 */
package com.cysanor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.cysanor.common.report.LogItem;
import com.ixneren.reader.ui.MainActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.account.FreshStartApp;
import com.j256.ormlite.dao.Dao;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * J1: the app's first screen reports the launch; leaving for another app and coming back reports
 * the foreground and background intervals as LogItems in common.db.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApp.class)
public class AppLifecycleReportTest {

    /**
     * queryRaw returns each row as a String array whose element 0 is did. action is double-quoted
     * as an identifier because ACTION is an SQLite keyword.
     */
    private static List<String[]> dids(String action) throws Exception {
        Dao<LogItem, Integer> dao = GlobalApp.getInstance().getDatabaseHelper().getLogItemDao();
        return dao.queryRaw("select did from log_item where type = ? and \"action\" = ?", "2003", action).getResults();
    }

    @Test
    public void launchThenBackgroundAndBackAreReported() throws Exception {
        // Taken before launch, so the first foreground interval's begintime can be checked against
        // it.
        long start = System.currentTimeMillis();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, dids("3-6").size());

        // our own task still on top (another of our screens): the foreground interval goes on
        ActivityManager am = (ActivityManager) GlobalApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        ours.topActivity = new ComponentName(GlobalApp.getInstance(), MainActivity.class);
        // The shadow ActivityManager returns this list from getRunningTasks, putting the app's own
        // MainActivity at the top of the task.
        shadowOf(am).setTasks(Collections.singletonList(ours));
        launcher.pause().stop();
        assertEquals(0, dids("3-12").size());
        launcher.restart().start().resume();

        // another app on top: foreground closes, background opens, and closes on return
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        launcher.pause().stop();
        // This 30 ms pause between stop and restart is what the later check, background endtime
        // minus begintime of at least 30, depends on.
        Thread.sleep(30);
        launcher.restart().start().resume();
        List<String[]> fg = dids("3-12");
        List<String[]> bg = dids("3-13");
        assertEquals(1, fg.size());
        assertEquals(1, bg.size());
        JSONObject f = new JSONObject(fg.get(0)[0]);
        JSONObject b = new JSONObject(bg.get(0)[0]);
        assertTrue(f.getLong("begintime") >= start);
        assertTrue(f.getLong("endtime") >= f.getLong("begintime"));
        // The background interval begins no later than the foreground one ends, so the two leave
        // no gap between them.
        assertTrue(b.getLong("begintime") <= f.getLong("endtime"));
        assertTrue(b.getLong("endtime") - b.getLong("begintime") >= 30);
        // Still exactly one 3-6 row, so coming back from the background is not recorded as a new
        // launch.
        assertEquals(1, dids("3-6").size());
    }
}
