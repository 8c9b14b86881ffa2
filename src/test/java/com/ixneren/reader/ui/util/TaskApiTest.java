/*
 * Tests TaskApi through NetworkManager's request queue, NetworkRequester and NetworkCache against
 * a BackendServer. The server is static and is started lazily in @Before, so one instance serves
 * the class unless a test stops it, in which case the next test starts a new one. signIn,
 * setOnline, await and the static server are also used by UploadDataThreadTest. Outcome implements
 * several callback interfaces and records the result it gets and whether it arrived on the main
 * looper. One test points the URL root at a local HttpServer that sends empty answers.
 */
package com.ixneren.reader.ui.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.cysanor.common.network.CommUrlManager;

import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.utils.SharedPrefsUtil;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.FreshStartApp;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.beans.respBody.TaskCenterRespBody;
import com.ixneren.readerapi.network.*;
import com.ixneren.readerapi.network.url.WebParameters;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** TaskApi through NetworkManager's queue, NetworkRequester and NetworkCache, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskApiTest {
    /**
     * Package-visible so UploadDataThreadTest can read the server's records.
     */
    static BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Null on the first test and after any test that called stopServer, which clears it.
        if (server == null) {
            server = BackendServer.start(Files.createTempDirectory("backend").toFile());
        }
    }

    @AfterClass
    public static void stopServer() {
        // stopServer can be called by a test and again by @AfterClass; the second call finds null
        // and does nothing.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Registers this device with the running server and adopts the account, as the login worker does.
     * The login the app started is let end first: with no device id each register makes a new user,
     * so a later one would replace this account.
     */
    static int signIn() throws Exception {
        FreshStartApp.drainWorker();
        // From the parsed user fields, index 2 holds the uid and index 3 the signature.
        String[] user = JsonParser.parseUserInfo(HttpUtil.get(UrlManager.getFastRegister()));
        UserInfo info = new UserInfo();
        info.setUid(Integer.parseInt(user[2]));
        info.setIdSign(user[3]);
        // Saving the account makes the following requests run as this user.
        AccountManager.getInstance().saveAccount(info);
        return info.getUid();
    }

    /** Off the network no request reaches the server. */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online gives a connected Wi-Fi network; offline sets no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Polls for up to 15 s, idling the main looper between checks so callbacks posted there can
     * run; a timeout fails the test with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A single recorder for several callback types; each callback passes through end, which stores
     * the data or error, notes whether it ran on the main looper, and sets done last.
     */
    static class Outcome extends BaseRequestCallback implements TaskApi.TaskCenterCallback, NetworkCache.Callback {
        Object data;
        ErrorInfo error;
        boolean done, onMain;

        void end(Object data, ErrorInfo error) {
            this.data = data;
            this.error = error;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        public void onSuccess(ApiResult result) { end(result.getData(), null); }
        public void onFailure(ErrorInfo reason, Object addition) { end(null, reason); }
        public void onSuccess(TaskCenterRespBody body) { end(body, null); }
        /**
         * This failure callback carries no data and no error, so both stay null.
         */
        public void onFailure() { end(null, null); }
        public void onResult(Object result) { end(result, null); }
    }

    @Test
    public void addBookshelfTaskRunsUntilItsFirstSuccess() throws Exception {
        int uid = signIn();
        // Resets the task's stored value to 0, so the first call below sends the request.
        SharedPrefsUtil.getInstance().putLong("add_bookshelf_task", 0);
        NetworkManager manager = NetworkManager.getInstance();
        String key = new RequestInfo(WebParameters.ADD_BOOK_SHELF_TASK).buildBaseKey();
        setOnline(false);
        TaskApi.addBookshelfTask();
        // The request is queued under its base key until it ends.
        assertTrue(manager.containsCallback(key));
        await(() -> !manager.containsCallback(key));
        // The failed request left the queue, and the task can still run.
        assertTrue("a failure leaves the task to run again", TaskApi.shouldRunTask("add_bookshelf_task"));

        setOnline(true);
        TaskApi.addBookshelfTask();
        await(() -> !manager.containsCallback(key));
        // After a success shouldRunTask reports false, and the server has logged the bookshelf
        // task for this user.
        assertFalse(TaskApi.shouldRunTask("add_bookshelf_task"));
        assertEquals(Collections.singleton("bookshelf"), server.tasksDone(uid));
        TaskApi.addBookshelfTask();
        // The third call adds nothing to the queue.
        assertFalse("never sent after its success", manager.containsCallback(key));
    }

    @Test
    public void refusedAndUnreachableRequestsReachOnFailure() throws Exception {
        signIn();
        Outcome refused = new Outcome(), ok = new Outcome(), unreachable = new Outcome();
        // The time argument is not a time, so the server refuses the call; the red dot request is
        // sent alongside it as a check that works.
        TaskApi.addReaderTimeTask("", "not a time", "1", refused);
        TaskApi.getRedDotTask(ok);
        await(() -> refused.done && ok.done);
        assertNotNull(refused.error);
        assertNull(ok.error);
        setOnline(false);
        TaskApi.getRedDotTask(unreachable);
        await(() -> unreachable.done);
        // With no network the error code is "1".
        assertEquals("1", unreachable.error.code);
    }

    @Test
    public void fetchTaskCenterCachesTheServerBody() throws Exception {
        signIn();
        // The cache file is named by the request's base key, so deleting it makes the first fetch
        // go to the server.
        new File(NetworkCache.CACHE_DIR, new RequestInfo(WebParameters.GET_TASK_CENTER).buildBaseKey()).delete();
        assertFalse(TaskApi.isTaskCenterCached());
        Outcome fetched = new Outcome(), cached = new Outcome(), loaded = new Outcome();
        TaskApi.fetchTaskCenter(fetched);
        await(() -> fetched.done);
        // The body is delivered on the main looper.
        assertTrue(fetched.data instanceof TaskCenterRespBody && fetched.onMain);
        assertTrue(TaskApi.isTaskCenterCached());

        // With the server down, both the normal fetch and the cache-only load still return the
        // body saved from the first fetch; the next test's @Before starts a new server.
        stopServer();
        TaskApi.fetchTaskCenter(cached);
        TaskApi.fetchTaskCenterCached(loaded);
        await(() -> cached.done && loaded.done);
        assertTrue(cached.data instanceof TaskCenterRespBody && loaded.data instanceof TaskCenterRespBody);
    }

    @Test
    public void emptyAnswersReachOnFailureAndFreeTheirKeys() throws Exception {
        // Port 0 lets the system pick a free port; a length of -1 sends status 200 with no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // The static root URL field is swapped by reflection so requests go to the empty server;
        // finally puts back the old value for later tests.
        Field root = CommUrlManager.class.getDeclaredField("mZwscCreadRootUrl");
        root.setAccessible(true);
        Object serverRoot = root.get(null);
        root.set(null, "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            String key = new RequestInfo(WebParameters.GET_TASK_CENTER).buildBaseKey();
            new File(NetworkCache.CACHE_DIR, key).delete();
            Outcome center = new Outcome(), redDot = new Outcome();
            TaskApi.fetchTaskCenter(center);
            TaskApi.getRedDotTask(redDot);
            await(() -> center.done && redDot.done);
            assertNull(center.data);
            assertNotNull(redDot.error);
            // An empty answer must also remove the request's key from the queue.
            assertFalse(NetworkManager.getInstance().containsCallback(key));
        } finally {
            root.set(null, serverRoot);
            empty.stop(0);
        }
    }

    @Test
    public void rechargeSignInResultSendsTheDateAsItsParameter() {
        // The first argument goes into the date query parameter as it is, on the signed cash
        // coupon path.
        Uri url = Uri.parse(UrlManager.getSignInResultUrl("20240501", 3));
        assertEquals("/usersign/rechargesignedcashcoupon", url.getPath());
        assertEquals("20240501", url.getQueryParameter("date"));
    }
}
