/*
 * Tests MiguApi's chapter list, ticket balance and per-user token against BackendServer, which
 * serves a 1200-line chapter-name file from a temporary folder. The chapter list must arrive in
 * two pages, 1000 and then 200, be joined whole, and be cached under BOOK_DIR as JSON keyed page1
 * and page2 with no .tmp file left behind. A failed page, or a total the pages never reach, must
 * return what was read and leave no cache. Token tests save accounts directly after ending the
 * login worker.
 */
package com.ixneren.migu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.cysanor.common.CommonPaths;
import com.ixneren.reader.ui.util.UserPrefs;
import com.ixneren.readerapi.account.AccountLoginWorker;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.entity.Chapter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 11 (J11): the Migu book source against the backend stand-in (wap.cmread.com via the host map). */
@RunWith(RobolectricTestRunner.class)
public class MiguApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        File migu = new File(tmp.getRoot(), "migu");
        migu.mkdirs();
        StringBuilder names = new StringBuilder();
        // One chapter name per line; 1200 lines are more than a single page holds.
        for (int i = 1; i <= 1200; i++) {
            names.append("第").append(i).append("章\n");
        }
        Files.write(new File(migu, "4001.txt").toPath(), names.toString().getBytes("UTF-8"));
        server = BackendServer.start(tmp.getRoot());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void chapterListOfTwoPagesIsReadWholeAndCached() throws Exception {
        List<Chapter> list = MiguApi.getChapterList("4001");
        assertEquals(1200, list.size());
        assertEquals("第1章", list.get(0).getName());
        // Index 1000 is the first entry taken from page 2.
        assertEquals("第1001章", list.get(1000).getName());
        assertEquals("第1200章", list.get(1199).getName());
        assertEquals("4001", list.get(1199).getBookId());
        File cache = new File(CommonPaths.BOOK_DIR, "MIGU_4001");
        assertFalse(new File(CommonPaths.BOOK_DIR, "MIGU_4001.tmp").exists());
        String text = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
        assertTrue(text.startsWith("{\"page1\":["));
        assertTrue(text.contains("第1200章") && text.contains("\"page2\":["));
        assertFalse(text.contains("\"page3\""));

        // A book with no file on the server gives null and leaves no cache file.
        assertNull(MiguApi.getChapterList("4002"));
        assertFalse(new File(CommonPaths.BOOK_DIR, "MIGU_4002").exists());
    }

    @Test
    public void unfinishedChapterListEndsWithoutFinishingTheCache() throws Exception {
        File cache = new File(CommonPaths.BOOK_DIR, "MIGU_4001");
        cache.delete();
        server.setMiguFailPage(2);
        // Page 2 fails, so only the 1000 chapters of page 1 come back, and the cache must not be
        // written.
        assertEquals(1000, MiguApi.getChapterList("4001").size());
        assertFalse(cache.exists());

        // the server counts more chapters than its pages hold
        server.setMiguFailPage(0);
        // The total claims 1500 while the pages hold 1200. The fetch runs on its own thread joined
        // for 30 s, so endless paging fails the test instead of hanging it.
        Files.write(new File(tmp.getRoot(), "migu/4001.total").toPath(), "1500".getBytes("UTF-8"));
        final List<?>[] list = new List<?>[1];
        Thread fetch = new Thread(() -> list[0] = MiguApi.getChapterList("4001"));
        fetch.start();
        fetch.join(30000);
        assertFalse("still paging", fetch.isAlive());
        assertEquals(1200, list[0].size());
        assertFalse(cache.exists());
    }

    @Test
    public void ticketBalanceIsTheServersOrMinusOneWhenDown() {
        // A delta of 0 makes each comparison exact: 0 before any balance is set, 8 after, and -1
        // once the server is gone.
        assertEquals(0, MiguApi.getTicketBalance(), 0);
        server.setTicketBalance(8);
        assertEquals(8, MiguApi.getTicketBalance(), 0);
        server.stop();
        server = null;
        assertEquals(-1, MiguApi.getTicketBalance(), 0);
    }

    @Test
    public void tokenIsKeptPerUser() throws Exception {
        stopLoginWorker();
        long now = System.currentTimeMillis();
        // Tokens are stored per uid under a "migu_" key, with gotTime now and expires 3600; the
        // expired case below shows expires counts seconds.
        UserPrefs.getInstance().putString("migu_7001", "{\"token\":\"tk7001\",\"tokenType\":\"bearer\",\"expires\":3600,\"gotTime\":" + now + ",\"uid\":7001}");
        UserPrefs.getInstance().putString("migu_7003", "{\"token\":\"tk7003\",\"expires\":3600,\"gotTime\":" + now + ",\"uid\":7003}");
        login(7001);
        AccessToken token = MiguSession.getInstance().loadToken();
        assertEquals("tk7001", token.getAccessToken());
        assertEquals(7001, token.getUid());
        assertEquals("bearer", token.getTokenType());

        login(7002);
        // User 7002 has no stored token, so loading gives null instead of 7001's token.
        assertNull(MiguSession.getInstance().loadToken());

        // gotTime is 3,601,000 ms ago against expires 3600 s, which is one second past expiry.
        UserPrefs.getInstance().putString("migu_7004", "{\"token\":\"tk7004\",\"expires\":3600,\"gotTime\":" + (now - 3601000) + ",\"uid\":7004}");
        login(7004);
        assertNull("expired", MiguSession.getInstance().loadToken());
    }

    /** The login worker the app starts may still be signing in: let it end so it can't change the account. */
    private static void stopLoginWorker() throws Exception {
        // The thread is read before release, so it can still be joined once release has been
        // called.
        Field field = AccountLoginWorker.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread worker = (Thread) field.get(AccountLoginWorker.getInstance());
        AccountLoginWorker.release();
        if (worker != null) {
            // Waits up to 30 s for the worker to end, so it can't switch the account during the
            // test.
            worker.join(30000);
        }
    }

    private static void login(int uid) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        AccountManager.getInstance().saveAccount(user);
        // Confirms that the saved account is now current, so loadToken looks up this uid.
        assertEquals(uid, AccountManager.getInstance().getUserId());
    }
}
