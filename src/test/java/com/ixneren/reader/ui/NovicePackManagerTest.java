/*
 * Checks NovicePackManager's novice pack request and registration gift claim for the account that
 * the app's start registers on a BackendServer shared by the class. Before each test it waits for
 * the account fetch to finish, then adds a listener to the singleton manager that appends each
 * pack and gift it receives to this test's lists. The tests then count those lists and ask the
 * server which gifts the user has claimed.
 */
package com.ixneren.reader.ui;

import static com.ixneren.readerapi.account.FreshStartApp.fetchDone;
import static com.ixneren.readerapi.account.FreshStartApp.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import backend.BackendServer;

import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.FreshStartApp;
import com.ixneren.readerapi.beans.AwardRegistGiftData;
import com.ixneren.readerapi.beans.NovicePackInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 9 (J9): the novice pack and the registration gift for the account the start made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApp.class)
public class NovicePackManagerTest {
    private static BackendServer server;
    private final List<NovicePackInfo> packs = new ArrayList<>();
    private final List<AwardRegistGiftData> gifts = new ArrayList<>();
    private NovicePackManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        // FreshStartApp starts the server, and the same server stays up for both tests until
        // stopServer.
        server = FreshStartApp.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void listen() throws Exception {
        waitFor("MSG_FETCH_ACCOUNT_DONE", () -> fetchDone.get() == 1);
        manager = NovicePackManager.getInstance();
        // Adds to the manager's listener list while holding that list's lock, since the list
        // belongs to the shared singleton.
        synchronized (manager.listeners) {
            manager.listeners.add(new NovicePackManager.NovicePackListener() {
                @Override
                public void onNovicePackLoaded(NovicePackInfo pack) {
                    packs.add(pack);
                }

                @Override
                public void onGiftReceived(AwardRegistGiftData data) {
                    gifts.add(data);
                }
            });
        }
    }

    @Test
    public void novicePackReachesListenerOnceWithinFiveSeconds() throws Exception {
        manager.requestNovicePack();
        // Two requests in a row; the test below expects the listener to receive only one pack.
        manager.requestNovicePack();
        waitFor("novice pack", () -> packs.size() == 1);
        // The sleep and a waitFor whose condition is already true give a late second delivery time
        // to arrive before the count is checked.
        Thread.sleep(500);
        waitFor("settled", () -> true);
        assertEquals(1, packs.size());
        // The pack is gift id 1 with the server's first-day message.
        assertEquals("1", packs.get(0).getGiftid());
        assertEquals("领取新手礼包第1天", packs.get(0).getMsg());
    }

    @Test
    public void registGiftIsClaimedOnceAndSecondClaimToastsServerMessage() throws Exception {
        manager.requestAwardRegist("1");
        waitFor("gift", () -> gifts.size() == 1);
        int uid = AccountManager.getInstance().getUserId();
        // The server records gift 1 as claimed for this user.
        assertEquals(Arrays.asList(1), server.claimedGifts(uid));

        // The repeat claim must bring a toast with the server's message, while the listener stays
        // at one gift and the server's record stays unchanged.
        manager.requestAwardRegist("1");
        waitFor("toast", () -> ShadowToast.getLatestToast() != null
                && "礼包已领取或不存在".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        assertEquals(1, gifts.size());
        assertEquals(Arrays.asList(1), server.claimedGifts(uid));
    }
}
