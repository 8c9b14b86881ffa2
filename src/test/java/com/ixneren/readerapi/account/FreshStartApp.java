package com.ixneren.readerapi.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import backend.BackendServer;

import com.cysanor.common.CommonApp;
import com.cysanor.common.CommonPaths;
import com.cysanor.common.db.DatabaseHelper;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.NovicePackManager;
import com.ixneren.reader.ui.util.GlobalApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Test application: every test starts like a new process on a fresh install (the statics an earlier
 * test left are cleared, the account and image folders emptied; the first test has none) before
 * GlobalApp starts the login worker. It counts MSG_FETCH_ACCOUNT_DONE (4221) sent through MessageCenter.
 */
public class FreshStartApp extends GlobalApp {
	public static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
	public static final AtomicInteger fetchDone = new AtomicInteger();
	private static Handler doneCounter;

	@Override
	public void onCreate() {
		// A context that is already set means an earlier test's app ran in this JVM, so its
		// statics, threads and files go first.
		if (CommonApp.getContext() != null) {
			try {
				endProcess();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			clear(new File(CommonPaths.U_CACHE_DIR));
			clear(new File(CommonPaths.IMAGE_CACHE_DIR));
		}
		fetchDone.set(0);
		if (doneCounter == null) {
			// The handler is created once for the whole run and registered again by each test's
			// start.
			doneCounter = new Handler(Looper.getMainLooper()) {
				@Override
				public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
					if (msg.what == 4221)
						fetchDone.incrementAndGet();
					return true;
				}
			};
		}
		// Registration comes before super.onCreate, which starts the login worker, so the first
		// done message cannot be missed.
		MessageCenter.register(doneCounter);
		super.onCreate();
	}

	/**
	 * Drops what a process end drops: the account singletons, worker threads and cached params,
	 * once the old threads have finished their work (which would else reach the new process).
	 */
	public static void endProcess() throws Exception {
		// The old threads are drained before the singletons are released. Otherwise queued work
		// would run against the next test's state.
		drainWorker();
		drain(ExitAlertThread.getInstance().getLooper());
		AccountLoginWorker.release();
		ExitAlertThread.getInstance().release();
		NovicePackManager.getInstance().release();
		setStatic(AccountManager.class, "instance", null);
		AccountManager.fromServer = false;
		setStatic(DatabaseHelper.class, "sInstance", null);
		setStatic(CommonParams.class, "sAccountLoaded", false);
	}

	/** Starts the backend stand-in on a data folder holding the exit image and one book. */
	public static BackendServer startServer() throws Exception {
		File data = Files.createTempDirectory("backend").toFile();
		new File(data, "images").mkdirs();
		Files.write(new File(data, "images/exit_remind.png").toPath(), IMAGE);
		new File(data, "books/1001").mkdirs();
		Files.write(new File(data, "books/1001/1.txt").toPath(), "第一章".getBytes("utf-8"));
		return BackendServer.start(data);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls for at most 15 s, then fails with the awaited event's name.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Runs what is queued on the main looper, so results posted there can satisfy the
			// condition.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Returns once the login worker has handled every request sent before this call. */
	public static void drainWorker() throws Exception {
		Field field = AccountLoginWorker.class.getDeclaredField("handler");
		field.setAccessible(true);
		// The field is null while the worker has not been started, and then there is nothing to
		// drain.
		Handler handler = (Handler) field.get(AccountLoginWorker.getInstance());
		if (handler != null)
			drain(handler.getLooper());
	}

	private static void drain(Looper looper) throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		// post returns false once the looper has quit; a quit looper has nothing left to wait for.
		if (new Handler(looper).post(latch::countDown))
			assertTrue(latch.await(15, TimeUnit.SECONDS));
	}

	private static void setStatic(Class<?> cls, String name, Object value) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			// A null target is used because the field is static.
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void clear(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing folder. Only plain files are deleted, since delete
		// fails on a folder that is not empty.
		if (files != null)
			for (File f : files)
				f.delete();
	}

	/** Starts with no network, so the start's device login fails; goOnline brings it back. */
	public static class Offline extends FreshStartApp {
		private static NetworkInfo network;

		@Override
		public void onCreate() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// The network is kept in a static field because goOnline is static and restores it.
			network = cm.getActiveNetworkInfo();
			// Cleared before super.onCreate, so the login that onCreate starts finds no network.
			shadowOf(cm).setActiveNetworkInfo(null);
			super.onCreate();
		}

		public static void goOnline() {
			ConnectivityManager cm = (ConnectivityManager) GlobalApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}
}
