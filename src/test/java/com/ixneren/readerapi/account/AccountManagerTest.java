/*
 * Checks the account start-up end to end under Robolectric against a local BackendServer, with
 * FreshStartApp as the application so each test begins with cleared account statics and emptied
 * account and image folders. One server is shared by the whole class: it is started before the
 * first test and stopped after the last, so users registered by earlier tests stay in it. Login
 * runs on worker threads, so tests wait on fetchDone or on files and singletons through waitFor,
 * which idles the main looper between polls and fails after 15 seconds.
 */
package com.ixneren.readerapi.account;

import static com.ixneren.readerapi.account.FreshStartApp.fetchDone;
import static com.ixneren.readerapi.account.FreshStartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.cysanor.common.CommonPaths;
import com.ixneren.reader.ui.util.UserPrefs;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 9 (J8): the account from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApp.class)
public class AccountManagerTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = FreshStartApp.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void freshInstallRegistersFetchesProfileAndSavesEncrypted() throws Exception {
		waitFor("MSG_FETCH_ACCOUNT_DONE", () -> fetchDone.get() == 1);
		UserInfo account = AccountManager.getInstance().getAccount();
		assertTrue(AccountManager.getInstance().isLoggedIn());
		assertTrue(server.userIds().contains(account.getUid()));
		assertEquals("书友" + account.getUid(), account.getNickName());
		String file = new String(Files.readAllBytes(new File(CommonPaths.U_CACHE_DIR, "" + account.getUid()).toPath()), "utf-8");
		// Neither a JSON brace nor the plain password may appear, so the file is not stored as
		// readable JSON.
		assertFalse(file.contains("{"));
		assertFalse(file.contains(account.getPassword()));
	}

	@Test
	public void sameUserUpdateWithoutIdSignKeepsTheStoredOne() throws Exception {
		waitFor("MSG_FETCH_ACCOUNT_DONE", () -> fetchDone.get() == 1);
		UserInfo first = AccountManager.getInstance().getAccount();
		UserInfo update = new UserInfo();
		update.setUid(first.getUid());
		update.setNickName("新昵称");
		// The update has the same uid but no idSign, so saveAccount has to keep the stored idSign
		// while taking the new nickname.
		AccountManager.getInstance().saveAccount(update);
		// Without this, an empty stored idSign would let the next equality pass for the wrong
		// reason.
		assertFalse(first.getIdSign().isEmpty());
		assertEquals(first.getIdSign(), AccountManager.getInstance().getAccount().getIdSign());
		assertEquals("新昵称", AccountManager.getInstance().getAccount().getNickName());
	}

	@Test
	public void secondStartRestoresUidFromFileWithoutRegistering() throws Exception {
		waitFor("MSG_FETCH_ACCOUNT_DONE", () -> fetchDone.get() == 1);
		UserInfo first = AccountManager.getInstance().getAccount();
		int users = server.userIds().size();

		FreshStartApp.endProcess();
		// Clearing the saved last user id means the uid checked next cannot come from that
		// preference.
		UserPrefs.getInstance().setLastUserId(0);
		assertEquals(first.getUid(), AccountManager.getInstance().getUserId());
		assertEquals(first.getPassword(), AccountManager.getInstance().getAccount().getPassword());
		// endProcess released the worker and no new onCreate follows, so the worker is started
		// again by hand.
		AccountLoginWorker.start();
		AccountLoginWorker.getInstance().requestLogin();
		waitFor("second MSG_FETCH_ACCOUNT_DONE", () -> fetchDone.get() == 2);
		assertEquals(first.getUid(), AccountManager.getInstance().getUserId());
		// An unchanged user count shows the second login reused the restored account instead of
		// registering.
		assertEquals(users, server.userIds().size());
	}

	@Test
	@Config(application = FreshStartApp.Offline.class)
	public void codeLoginBeforeDeviceLoginSignsInAsCodeUser() throws Exception {
		// Offline start: the device login fails, and once the worker is drained no account exists,
		// hence -1.
		FreshStartApp.drainWorker();
		assertEquals(-1, AccountManager.getInstance().getUserId());
		Properties settings = new Properties();
		settings.load(getClass().getClassLoader().getResourceAsStream("servers.properties"));
		// Registers a second user straight on the server under another imei, so only the code
		// login can bring it to the client.
		InputStream in = new URL(settings.getProperty("root.zwsccread") + "/interface/register?pckName=x&imei=another-phone").openStream();
		final int uid = new JSONObject(new Scanner(in, "utf-8").useDelimiter("\\A").next()).getJSONObject("userInfo").getInt("id");
		in.close();

		FreshStartApp.Offline.goOnline();
		AccountLoginWorker.getInstance().requestLoginWithData(server.issueLoginCode(uid));
		waitFor("code login saved", () -> new File(CommonPaths.U_CACHE_DIR, "" + uid).isFile());
		assertEquals(uid, AccountManager.getInstance().getUserId());
		assertEquals("u" + uid, AccountManager.getInstance().getAccount().getUserName());
	}

	@Test
	public void uidChangePrefetchesExitAlertAndCachesItsImage() throws Exception {
		waitFor("exit alert", () -> ExitAlertThread.getInstance().getAlertItem() != null);
		final ExitAlertItem item = ExitAlertThread.getInstance().getAlertItem();
		waitFor("image cached", () -> ImageLoader.getInstance().isDiskCached(item.getContentUrl(), 0, 0));
		File[] cached = new File(CommonPaths.IMAGE_CACHE_DIR).listFiles();
		// Exactly one cached file, byte-equal to the image startServer wrote, shows the exit image
		// was fetched and cached.
		assertEquals(1, cached.length);
		assertArrayEquals(FreshStartApp.IMAGE, Files.readAllBytes(cached[0].toPath()));
	}
}
