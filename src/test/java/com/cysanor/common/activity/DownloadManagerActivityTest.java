/*
 * Robolectric tests of DownloadManagerActivity over DownloadTask rows in the shared database. A
 * BackendServer serves a 300 KB random book.bin from a temporary folder. Each test inserts tasks
 * with put, opens the screen, then clicks rows and dialog buttons, polling with waitFor while the
 * main looper idles until background work shows up in the adapter. The cases cover grouping,
 * retrying a failed task to completion, deleting, the no-network toast, pausing and resuming
 * through a throttling proxy that must see a Range request, and a list load held back by the
 * manager's lock while the screen stopped.
 */
package com.cysanor.common.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.BackendServer;
import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.adapter.DownloadGroupAdapter;
import com.cysanor.common.db.DatabaseHelper;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.download.DownloadTask;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J3: the download manager screen over tasks in common.db, downloading from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    private int port;
    /**
     * 300 * 1024 = 307200 bytes. A byte-for-byte comparison against this array catches truncated,
     * duplicated or misordered parts after a resume.
     */
    private final byte[] data = new byte[300 * 1024];
    private Dao<DownloadTask, Integer> dao;
    private DownloadManagerActivity activity;
    private ExpandableListView listView;
    private DownloadGroupAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // A fixed seed of 5 makes the served content the same on every run.
        new Random(5).nextBytes(data);
        // The folder's parent goes to BackendServer, and put's URL asks for /files/book.bin,
        // matching this file's place under it.
        File files = tmp.newFolder("data", "files");
        Files.write(new File(files, "book.bin").toPath(), data);
        server = BackendServer.start(files.getParentFile());
        Properties settings = new Properties();
        settings.load(getClass().getClassLoader().getResourceAsStream("servers.properties"));
        // The port is read from servers.properties rather than asked of the server, so both must
        // use the same value. trim tolerates stray spaces in the file.
        port = Integer.parseInt(settings.getProperty("server.port").trim());
        dao = DatabaseHelper.getInstance(CommonApp.getContext()).getDownloadDao();
        // the helper (and so common.db) outlives a test in this sandbox
        TableUtils.clearTable(dao.getConnectionSource(), DownloadTask.class);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start a server again on the same
        // configured port.
        server.stop();
    }

    /** A task in common.db whose url is book.bin behind the given port. */
    private DownloadTask put(String name, int port, int state) throws Exception {
        // Each task saves to a file named after it under the temporary root, so its getPath can be
        // read back after downloading.
        DownloadTask task = new DownloadTask(name, "http://127.0.0.1:" + port + "/files/book.bin",
                new File(tmp.getRoot(), name).getPath(), state);
        // create returns the number of inserted rows. Anything but 1 yields null, and the test
        // then fails on its first use of the task.
        return dao.create(task) == 1 ? task : null;
    }

    private void open() throws Exception {
        // setup drives the activity through create, start and resume, and makes it visible.
        activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        listView = (ExpandableListView) activity.findViewById(ResourceIds.IdRes.act_download_listview);
        adapter = (DownloadGroupAdapter) listView.getExpandableListAdapter();
        // The list fills after creation, so this waits until at least one group exists before any
        // test reads the adapter.
        waitFor(() -> adapter.getGroupCount() > 0);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 2000 rounds of a 10 ms sleep plus a main-looper idle, about 20 s in all, so
        // callbacks posted from worker threads get to run. The final assert turns a timeout into a
        // failure.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    private View row(int group, int child) {
        // A fresh view from getChildView with no convertView. Clicks on it reach whatever
        // listeners the adapter attaches, without any list layout pass.
        return adapter.getChildView(group, child, false, null, listView);
    }

    private View dialogButton(String tag, int id) {
        // Idling first lets a just-shown DialogFragment commit, so findFragmentByTag finds it and
        // its dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    @Test
    public void groupsRetryFinishesAndDeleteAsks() throws Exception {
        DownloadTask finished = put("done.txt", port, DownloadTask.STATE_FINISHED);
        DownloadTask failed = put("book.bin", port, DownloadTask.STATE_FAILED);
        open();
        // Two groups, with the failed task's group ahead of the finished one, as the child checks
        // below confirm.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(failed.getId(), adapter.getChild(0, 0).getId());
        assertEquals(finished.getId(), adapter.getChild(1, 0).getId());

        // a failed task asks first; its size is unknown, so the dialog leaves it off
        row(0, 0).performClick();
        assertEquals(View.GONE, dialogButton("ChoiceDialog", ResourceIds.IdRes.dlg_choice_extra).getVisibility());
        dialogButton("ChoiceDialog", ResourceIds.IdRes.dlg_choice_right_btn).performClick();
        // Once the retry completes, the failed group disappears and one group remains holding both
        // tasks.
        waitFor(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 2);
        assertTrue(adapter.getChild(0, 0).isFinished());
        // A full byte match with the served data shows the whole file reached the task's path.
        assertArrayEquals(data, Files.readAllBytes(new File(failed.getPath()).toPath()));
        // The row in the database is updated too, not only the task object held by the adapter.
        assertTrue(dao.queryForId(failed.getId()).isFinished());

        // delete asks; its right button removes the task and its file
        row(0, 0).findViewById(ResourceIds.IdRes.dl_item_delete).performClick();
        dialogButton("ConfirmDialog", ResourceIds.IdRes.dlg_confirm_right_btn).performClick();
        // After the confirm, the entry leaves the adapter, its row leaves the database and its
        // file is deleted, as the checks below require.
        waitFor(() -> adapter.getChildrenCount(0) == 1);
        assertEquals(finished.getId(), adapter.getChild(0, 0).getId());
        assertNull(dao.queryForId(failed.getId()));
        assertFalse(new File(failed.getPath()).exists());
    }

    @Test
    public void tapWithoutNetworkSaysSo() throws Exception {
        put("done.txt", port, DownloadTask.STATE_FINISHED);
        open();
        row(0, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric starts with an active network, so the first tap on a finished task shows no
        // toast.
        assertNull(ShadowToast.getLatestToast());

        // With no active network info, the second tap must produce the no-network toast instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(0, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast's text is read from its view, which must be a TextView.
        assertEquals(activity.getString(ResourceIds.StringRes.txt_no_network_for_download),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** A proxy to the stand-in holds its first answer after 64 KB, so the download is caught running. */
    @Test
    public void runningDownloadPausesAndResumes() throws Exception {
        // Released after the pause, letting the held first exchange finish so the proxy can accept
        // the resume request.
        CountDownLatch gate = new CountDownLatch(1);
        // Written by the proxy thread and read by the test thread, hence a thread-safe list.
        List<String> requests = new CopyOnWriteArrayList<String>();
        // Port 0 picks a free port, with a backlog of 5, bound to loopback only.
        ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!proxy.isClosed()) {
                // Each accepted client gets its own connection to the real server port.
                // try-with-resources closes both sockets when one exchange ends or fails.
                try (Socket client = proxy.accept(); Socket upstream = new Socket("127.0.0.1", port)) {
                    InputStream in = client.getInputStream();
                    String head = "";
                    // Reads the request head one byte at a time up to the blank line; a GET has no
                    // body, so nothing else needs forwarding.
                    while (!head.endsWith("\r\n\r\n")) {
                        head += (char) in.read();
                    }
                    requests.add(head);
                    // Turning keep-alive into close makes the server end its reply by closing,
                    // which ends the forwarding loop below. ISO-8859-1 maps each char back to the
                    // byte it was read from.
                    upstream.getOutputStream().write(head.replace("keep-alive", "close").getBytes("ISO-8859-1"));
                    DataInputStream answer = new DataInputStream(upstream.getInputStream());
                    byte[] buffer = new byte[64 * 1024];
                    // Only the first request is held. readFully forwards exactly 65536 bytes,
                    // response headers included, and the thread then blocks on the gate.
                    if (requests.size() == 1) {
                        answer.readFully(buffer);
                        client.getOutputStream().write(buffer);
                        gate.await();
                    }
                    // Forwards the remaining bytes until the server closes. On the held connection
                    // the writes fail once the paused client has gone, which lands in the catch.
                    for (int len; (len = answer.read(buffer)) > 0; ) {
                        client.getOutputStream().write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    // the paused download hung up, or the proxy is closed
                }
            }
        });
        // A daemon thread, so a blocked accept cannot keep the JVM alive after the test.
        thread.setDaemon(true);
        thread.start();
        try {
            // The URL points at the proxy's port, not the server's, and the stopped state makes
            // the first tap open the ChoiceDialog clicked next.
            put("book.bin", proxy.getLocalPort(), DownloadTask.STATE_STOPPED);
            open();
            row(0, 0).performClick();
            dialogButton("ChoiceDialog", ResourceIds.IdRes.dlg_choice_right_btn).performClick();
            DownloadTask task = adapter.getChild(0, 0);
            // Holds until some bytes have arrived but before the gate opens, so the download is
            // caught mid-transfer.
            waitFor(() -> task.isDownloading() && task.getCurrentSize() > 0);
            row(0, 0).performClick();
            // Checked without waiting, so the pause must take effect during the click itself.
            assertTrue(task.isPaused());
            gate.countDown();

            row(0, 0).performClick();
            waitFor(() -> adapter.getChild(0, 0).isFinished());
            assertArrayEquals(data, Files.readAllBytes(new File(task.getPath()).toPath()));
            // A second request is required. Together with the full byte match above, this shows
            // the resume continued from the partial file instead of starting over.
            assertEquals(2, requests.size());
            // (?s) lets .* span the CRLF-separated header lines, and [1-9]\d* rejects a Range that
            // starts at byte 0.
            assertTrue(requests.get(1).matches("(?s).*Range: bytes=[1-9]\\d*-.*"));
        } finally {
            // Closing the server socket makes accept throw, and the loop then exits on isClosed.
            proxy.close();
        }
    }

    /** The manager's lock holds the first load back until the screen has stopped. */
    @Test
    public void loadStoppedEarlyRunsAgainOnReturn() throws Exception {
        put("done.txt", port, DownloadTask.STATE_FINISHED);
        // Reflection reaches the private mLock field of the DownloadManager singleton.
        Field lock = DownloadManager.class.getDeclaredField("mLock");
        lock.setAccessible(true);
        ActivityController<DownloadManagerActivity> controller;
        // The test thread owns this monitor while the activity is created, paused and stopped.
        // Work synchronized on it elsewhere cannot proceed until the block exits.
        synchronized (lock.get(DownloadManager.getInstance())) {
            controller = Robolectric.buildActivity(DownloadManagerActivity.class).setup().pause().stop();
        }
        // Restarted only after the lock is released. The list must still fill, so the load is
        // redone on return.
        activity = controller.restart().resume().get();
        listView = (ExpandableListView) activity.findViewById(ResourceIds.IdRes.act_download_listview);
        adapter = (DownloadGroupAdapter) listView.getExpandableListAdapter();
        // One group, holding the single finished task.
        waitFor(() -> adapter.getGroupCount() == 1);
        assertTrue(adapter.getChild(0, 0).isFinished());
    }
}
