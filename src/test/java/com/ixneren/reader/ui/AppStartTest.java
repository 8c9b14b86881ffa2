/*
 * Checks the first launch of the app under Robolectric with FreshStartApp as the application,
 * against one BackendServer that is started before both tests and stopped after them. Before each
 * test a folder holding one text file and a second text file at the top level are written into
 * external storage. Name order makes a_ run first: it lists the storage root, prints the visible
 * screen and then waits for the login worker to register an account on the server. b_ opens the
 * folder and checks that back climbs to the root and then finishes the activity.
 */
package com.ixneren.reader.ui;

import static com.ixneren.readerapi.account.FreshStartApp.fetchDone;
import static com.ixneren.readerapi.account.FreshStartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.ixneren.file.ScannedFile;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.FreshStartApp;
import com.mmole.mfxsqb.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Issue 2 (J0): the app's start. GlobalApp (as on a fresh install) and the launcher activity run
 * against the backend stand-in; the launcher lists the external storage root.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApp.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {
    /**
     * Static so both tests talk to the same server, and so the server started in startServer is
     * the one whose users a_ checks.
     */
    private static BackendServer server;
    private File root;
    private File folder;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server keeps its data in a fresh temporary directory, so no state is carried over
        // from an earlier run.
        server = BackendServer.start(Files.createTempDirectory("backend").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before each test; mkdirs does nothing when the folder exists and Files.write
     * overwrites, so b_ sees the same two files as a_.
     */
    @Before
    public void storage() throws Exception {
        root = Environment.getExternalStorageDirectory();
        folder = new File(root, "小说");
        folder.mkdirs();
        Files.write(new File(folder, "三国演义.txt").toPath(), "滚滚长江东逝水".getBytes("utf-8"));
        Files.write(new File(root, "红楼梦.txt").toPath(), "满纸荒唐言".getBytes("utf-8"));
    }

    @Test
    public void a_startShowsStorageRootAndLogsIn() throws Exception {
        // setup() takes the activity through create, start, resume and visible, but the file
        // listing fills in later, so it is awaited next.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = waitForListing(activity, root);

        System.out.println("\n==== " + activity.getString(R.string.app_name) + " · "
                + activity.getClass().getSimpleName() + " ====");
        // Dumps the screen text to the test log; no assertion depends on what it prints.
        printVisible(activity.getWindow().getDecorView());
        assertTrue(names(list).contains("小说"));
        assertTrue(names(list).contains("红楼梦.txt"));

        // GlobalApp.onCreate started the login worker: a device account registered on the stand-in.
        assertSame(RuntimeEnvironment.getApplication(), GlobalApp.getInstance());
        // Blocks until the login worker has signalled the account fetch as done, which fetchDone
        // counts as 1.
        waitFor("MSG_FETCH_ACCOUNT_DONE", () -> fetchDone.get() == 1);
        int uid = AccountManager.getInstance().getUserId();
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // The uid must be one the server itself created, which shows the login reached this server
        // and not some other backend.
        assertTrue(server.userIds().contains(uid));
        System.out.println("==== 账号：uid " + uid + "，已登录（后台替身服务器已注册）====\n");
    }

    @Test
    public void b_backClimbsToParentThenFinishesAtRoot() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = waitForListing(activity, root);

        int position = names(list).indexOf("小说");
        // The clicked row is a view built by the adapter, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The folder holds exactly the one file written in storage(), so the listing must be that
        // single name.
        assertEquals(Arrays.asList("三国演义.txt"), names(waitForListing(activity, folder)));

        // The first back goes up to the storage root, and the activity must stay open.
        activity.onBackPressed();
        waitForListing(activity, root);
        assertFalse(activity.isFinishing());

        // At the root there is no parent left, so a second back must finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Waits until the page shows dir's path and its list holds dir's entries. */
    private static ListView waitForListing(Activity activity, File dir) throws Exception {
        TextView path = (TextView) activity.findViewById(R.id.txt_tip);
        ListView list = (ListView) activity.findViewById(R.id.v_content_list);
        // All three conditions must hold together. A matching path label alone can be stale, and
        // the first item's parent is what proves the list already shows dir's entries and not the
        // previous folder's; an empty dir would time out.
        waitFor("listing of " + dir, () -> dir.getPath().equals(path.getText().toString())
                && list.getAdapter().getCount() > 0
                && dir.equals(((ScannedFile) list.getAdapter().getItem(0)).getFile().getParentFile()));
        return list;
    }

    /**
     * Collects each row's name in adapter order; every item must be a ScannedFile, or the cast
     * throws.
     */
    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ScannedFile) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** Prints each visible text (a list row on one line, images by resource name). */
    private static void printVisible(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A direct child of a ListView is a row, so its texts are joined by rowText and printed on
        // one line instead of being walked one by one.
        if (view.getParent() instanceof ListView) {
            System.out.println("  " + rowText(view).trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisible(((ViewGroup) view).getChildAt(i));
            }
        } else if (rowText(view).length() > 0) {
            System.out.println(rowText(view).trim());
        }
    }

    /**
     * Builds one line from a view subtree: each TextView's text followed by two spaces, and each
     * ImageView with a drawable as a bracketed label, in child order; hidden views add nothing.
     */
    private static String rowText(View view) {
        String text = "";
        if (view.getVisibility() != View.VISIBLE) {
            return text;
        } else if (view instanceof TextView) {
            text = ((TextView) view).getText() + "  ";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Robolectric records the resource a drawable was loaded from; only a positive id can
            // be turned into a resource entry name, otherwise a fixed label is used.
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            text = "[" + (id > 0 ? view.getResources().getResourceEntryName(id) : "图片") + "] ";
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += rowText(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }
}
