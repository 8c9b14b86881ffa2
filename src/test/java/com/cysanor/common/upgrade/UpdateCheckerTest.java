/*
 * Tests UpdateChecker, ForceUpdateChecker, UpdateDialog, ForceUpdateDialog and DownloadTask. The
 * server serves a version.properties file and a random 200 KiB apk. setUp puts a
 * DownloadManagerActivity on top with storage mounted and registers a handler with MessageCenter
 * so message codes can be asserted; tearDown unregisters it and stops any server. Each test
 * triggers a check or download and polls with waitFor while idling the main looper. It then
 * verifies dialog text, the toast, or the install intent and the downloaded bytes.
 */
package com.cysanor.common.upgrade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.BackendServer;
import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.activity.DownloadManagerActivity;
import com.cysanor.common.dialog.BaseDialog;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.MessageCenter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4: update checks against the server stand-in, on a screen of the app in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    /**
     * 200 KiB, filled with seeded random bytes so that the downloaded file can be compared byte
     * for byte.
     */
    private final byte[] apk = new byte[200 * 1024];
    private DownloadManagerActivity activity;
    /**
     * The handler adds to this list on the main looper while the test thread reads it in waitFor,
     * hence the copy-on-write list.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));

    private void startServer(int versionCode, int minVersionCode) throws Exception {
        // A fixed seed gives the same bytes on every run.
        new Random(6).nextBytes(apk);
        File data = tmp.newFolder("data");
        new File(data, "files").mkdir();
        Files.write(new File(data, "files/app.apk").toPath(), apk);
        Files.write(new File(data, "version.properties").toPath(), ("versionCode=" + versionCode + "\nversionName=9.0"
                + "\nfile=app.apk\nminVersionCode=" + minVersionCode + "\ndescription=\\u4fee\\u590d\\u95ee\\u9898\n").getBytes("ISO-8859-1"));
        server = BackendServer.start(data);
        // Removes any apk left at this version's path by an earlier run, so
        // assertDownloadedAndInstalled only passes on a fresh download.
        new File(UpdateChecker.getApkPath("" + versionCode, CommonParams.getParam(CommonParams.ParamType.CNID))).delete();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // as a device would: our task on top, storage mounted
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        ours.topActivity = new ComponentName(activity, DownloadManagerActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(ours));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered before any check starts, so every message sent during a check lands in
        // messages.
        MessageCenter.register(handler);
    }

    @After
    public void tearDown() {
        MessageCenter.unregister(handler);
        if (server != null) server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 2000 rounds of 10 ms (about 20 s) and idles the main looper each round so
        // posted callbacks run; the final assert turns a timeout into a failure.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    private Fragment dialog(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String toast() {
        // Returns null until a toast has been shown, otherwise the text of the latest toast's view
        // read as a TextView.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static String text(Fragment dialog, int id) {
        return ((TextView) ((BaseDialog) dialog).findViewById(id)).getText().toString();
    }

    /** Waits for the install intent, then checks it names the downloaded apk of that version. */
    private void assertDownloadedAndInstalled(int versionCode) throws Exception {
        File file = new File(UpdateChecker.getApkPath("" + versionCode, CommonParams.getParam(CommonParams.ParamType.CNID)));
        // peek waits without consuming the intent; getNextStartedActivity then consumes it, so a
        // later check sees only newer intents.
        waitFor(() -> shadowOf((CommonApp) CommonApp.getContext()).peekNextStartedActivity() != null);
        Intent intent = shadowOf((CommonApp) CommonApp.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(file), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The file at the version's path must hold exactly the bytes the server served.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void newerVersionShowsDialogAndRightButtonDownloadsAndInstalls() throws Exception {
        startServer(100, 0);
        UpdateChecker.getInstance().checkNewVersion(false);
        waitFor(() -> dialog("UpdateDialog") != null);
        // Exactly one message, code 4097, must have arrived by the time the dialog is found.
        assertEquals(Collections.singletonList(4097), messages);
        assertEquals("修复问题", text(dialog("UpdateDialog"), ResourceIds.IdRes.dlg_upgrade_description_view));

        dialog("UpdateDialog").getView().findViewById(ResourceIds.IdRes.dlg_upgrade_right_btn).performClick();
        assertDownloadedAndInstalled(100);
        // the loading dialog shows the progress it is given
        assertEquals(activity.getString(ResourceIds.StringRes.cmmn_upgrade_downloading, "100%"),
                text(dialog("LoadingDialog"), ResourceIds.IdRes.dlg_loading_message));
    }

    @Test
    public void sameVersionSaysUpToDateOnlyWhenNotSilent() throws Exception {
        // With version 1 on the server, a silent check only sends message 4098 and shows no toast,
        // while the non-silent check shows the up-to-date string.
        startServer(1, 0);
        UpdateChecker.getInstance().checkNewVersion(true);
        waitFor(() -> messages.contains(4098));
        assertNull(toast());
        UpdateChecker.getInstance().checkNewVersion(false);
        waitFor(() -> toast() != null);
        assertEquals(activity.getString(ResourceIds.StringRes.cmmn_is_new_version), toast());
    }

    @Test
    public void serverDownGivesCheckFailedToast() throws Exception {
        // No server is started, so the check cannot reach the configured port and must toast the
        // check-failed string.
        UpdateChecker.getInstance().checkNewVersion(false);
        waitFor(() -> toast() != null);
        assertEquals(activity.getString(ResourceIds.StringRes.cmmn_check_version_fail), toast());
    }

    @Test
    public void forceUpdateDownloadsToTheEnd() throws Exception {
        startServer(200, 50);
        AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        AtomicReference<Fragment> shown = new AtomicReference<Fragment>();
        // The callback gets whether an update was shown; pending fragment transactions are run
        // first so the dialog can be found by tag right away.
        ForceUpdateChecker.getInstance().setCallback(updateShown -> {
            result.set(updateShown);
            activity.getSupportFragmentManager().executePendingTransactions();
            shown.set(dialog("ForceUpdateDialog"));
        });
        ForceUpdateChecker.getInstance().checkNewVersion(true);
        assertDownloadedAndInstalled(200);
        assertTrue(result.get());
        // At the end the force dialog's bar must read 100, and its text must be the formatted
        // string with "%" appended.
        assertEquals(100, ((ProgressBar) ((BaseDialog) shown.get()).findViewById(ResourceIds.IdRes.pb_update_progress)).getProgress());
        assertEquals(activity.getString(ResourceIds.StringRes.update_force_app, "100") + "%", text(shown.get(), ResourceIds.IdRes.tv_update));
    }

    /** An update server that ends the file early, or sends it whole with no length. */
    @Test
    public void cutShortUpdateFailsAndOneWithoutLengthInstalls() throws Exception {
        new Random(7).nextBytes(apk);
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            boolean cut = exchange.getRequestURI().getPath().equals("/cut");
            // For /cut the full length is declared but only 1000 bytes are written, so the
            // download ends short. Otherwise length 0 means chunked with no length, and the whole
            // file follows.
            exchange.sendResponseHeaders(200, cut ? apk.length : 0);
            exchange.getResponseBody().write(apk, 0, cut ? 1000 : apk.length);
            exchange.close();
        });
        files.start();
        String root = "http://127.0.0.1:" + files.getAddress().getPort();
        String cnid = CommonParams.getParam(CommonParams.ParamType.CNID);
        // Leftover apks from earlier runs are deleted, so neither the failure nor the success can
        // be mistaken for an old file.
        new File(UpdateChecker.getApkPath("301", cnid)).delete();
        new File(UpdateChecker.getApkPath("302", cnid)).delete();
        try {
            VersionInfo info = new VersionInfo();
            info.setVersionCode(301);
            info.setUrl(root + "/cut");
            UpdateDialog.newInstance(info).show(activity);
            waitFor(() -> dialog("UpdateDialog") != null);
            dialog("UpdateDialog").getView().findViewById(ResourceIds.IdRes.dlg_upgrade_right_btn).performClick();
            waitFor(() -> toast() != null);
            assertEquals(activity.getString(ResourceIds.StringRes.cmmn_upgrade_fail), toast());
            // A cut-short download must start no install activity.
            assertNull(shadowOf((CommonApp) CommonApp.getContext()).getNextStartedActivity());

            List<Integer> progress = new CopyOnWriteArrayList<Integer>();
            DownloadTask task = new DownloadTask(activity, "302");
            task.setListener(new DownloadTask.DownloadListener() {
                public void onSuccess() {}
                public void onProgress(int p) { progress.add(p); }
                public void onFailure() {}
            });
            task.execute(root + "/whole");
            assertDownloadedAndInstalled(302);
            // Every progress report must be at least 0, even though no total length was sent.
            assertTrue(progress.toString(), Collections.min(progress) >= 0);
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void forceUpdateDialogRecreatedStillDownloads() throws Exception {
        startServer(303, 0);
        VersionInfo info = new VersionInfo();
        info.setVersionCode(303);
        // Points at the apk in the server's files folder on the configured port.
        info.setUrl("http://127.0.0.1:" + CommUrlManager.SETTINGS.getProperty("server.port").trim() + "/files/app.apk");
        ActivityController<DownloadManagerActivity> controller = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        activity = controller.get();
        ForceUpdateDialog.newInstance(info).show(activity);
        // recreate destroys and rebuilds the activity while the dialog is showing; the download
        // must still finish and the dialog must then be gone.
        activity = controller.recreate().get();
        assertDownloadedAndInstalled(303);
        waitFor(() -> dialog("ForceUpdateDialog") == null);
    }
}
