/*
 * Runs account login work on a private HandlerThread built by start(), handling one message at a
 * time so requests posted here never overlap. The public request methods only enqueue messages,
 * and they do nothing until start() has created the handler. Results go out through MessageCenter
 * as show-fetching, hide-fetching and fetch-done messages. A login that succeeds here, or an
 * account-login request made while already logged in, queues a follow-up message that refreshes
 * MiguSession on the same thread. release() stops the looper and drops the singleton, so start()
 * must run again before new requests take effect.
 */
package com.ixneren.readerapi.account;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixneren.migu.MiguSession;
import com.ixneren.reader.ui.util.GlobalApp;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ReaderLogger;

public class AccountLoginWorker {
	private static final String TAG = AccountLoginWorker.class.getSimpleName();

	private static AccountLoginWorker instance;

	private HandlerThread thread;
	private Handler handler;

	private AccountLoginWorker() {
		instance = this;
	}

	private void createHandler() {
		// Calling start() a second time quits the old looper, which discards any messages still
		// queued on it, before the replacement thread starts.
		if (thread != null && thread.isAlive()) {
			thread.quit();
		}
		thread = null;
		thread = new HandlerThread("t_account_work", 1);
		thread.start();
		handler = new Handler(thread.getLooper()) {

			@Override
			public void handleMessage(Message message) {
				ReaderLogger.logInfoThread(TAG, "MSG_ACCOUNT_LOGIN " + (message.what == MSG_ACCOUNT_LOGIN));

				if (message.what == MSG_ACCOUNT_LOGIN) {
					// 没有preference值，则读remote，没有userInfo，则注册一个并设置preference

					if (AccountManager.getInstance().isLoggedIn()) {
						// arg1 is the notify flag from requestLoginWithNotify: 1 means the UI
						// asked to be told about fetching, and 0 keeps the work silent.
						if (message.arg1 == 1)
							MessageCenter.sendMessage(Message.obtain(null, MSG_SHOW_ACCOUNT_FETCHING));
						handler.sendEmptyMessage(MSG_MISC_WORK);
					} else {
						try {
							// getUserId() is -1 with no account and the stored uid otherwise, so a
							// known uid is refreshed from the server while a missing one triggers
							// fast registration.
							if (AccountManager.getInstance().getUserId() > 0)
								AccountManager.getInstance().fetchAccountFromServer();
							else
								AccountManager.getInstance().registerFastAccount();
						} catch (ErrorMsgException e) {
							e.printStackTrace();
							if (message.arg1 == 1)
								MessageCenter.sendMessage(Message.obtain(null, MSG_HIDE_ACCOUNT_FETCHING));
						}

						// This is checked again because the calls above can fail quietly:
						// fetchAccountFromServer swallows its own errors and registerFastAccount
						// can return false without throwing, so success is judged only by the
						// logged-in state afterwards. The fetch-done message is sent whatever the
						// notify flag.
						if (AccountManager.getInstance().isLoggedIn()) {
							if (message.arg1 == 1)
								MessageCenter.sendMessage(Message.obtain(null, MSG_SHOW_ACCOUNT_FETCHING));
							Message msg = Message.obtain();
							msg.what = MSG_FETCH_ACCOUNT_DONE;
							MessageCenter.sendMessage(msg);
							handler.sendEmptyMessage(MSG_MISC_WORK);
						}
					}
				} else if (message.what == MSG_BOOKSTORE_LOGIN) {
					if (AccountManager.getInstance().isLoggedIn()) {
						// requestLoginWithData never sets arg1, and Message.obtain hands out
						// messages with arg1 at 0, so its requests never send the show-fetching
						// notice. The hide notice on a failed code login is sent without checking
						// arg1.
						if (message.arg1 == 1)
							MessageCenter.sendMessage(Message.obtain(null, MSG_SHOW_ACCOUNT_FETCHING));
					} else {
						String code = message.obj.toString();
						if (code != null) {
							try {
								AccountManager.getInstance().loginWithCode(GlobalApp.getInstance(), code);
							} catch (ErrorMsgException e) {
								e.printStackTrace();
								MessageCenter.sendMessage(Message.obtain(null, MSG_HIDE_ACCOUNT_FETCHING));
							}
						}
						if (AccountManager.getInstance().isLoggedIn()) {
							if (message.arg1 == 1)
								MessageCenter.sendMessage(Message.obtain(null, MSG_SHOW_ACCOUNT_FETCHING));
							Message msg = Message.obtain();
							msg.what = MSG_FETCH_ACCOUNT_DONE;
							MessageCenter.sendMessage(msg);
							handler.sendEmptyMessage(MSG_MISC_WORK);
						}
					}
				} else if (message.what == MSG_MISC_WORK) {
					// This message is queued by the login branches above once an account is in
					// place.
					MiguSession.getInstance().refreshIfNeeded();
				}
			}
		};
	}

	private static final int MSG_ACCOUNT_LOGIN = 256;
	private static final int MSG_BOOKSTORE_LOGIN = 257;
	private static final int MSG_MISC_WORK = 258;
	private static final int MSG_SHOW_ACCOUNT_FETCHING = 4219;
	private static final int MSG_HIDE_ACCOUNT_FETCHING = 4220;
	private static final int MSG_FETCH_ACCOUNT_DONE = 4221;

	public void requestLogin() {
		requestLoginWithNotify(false);
	}

	/**
	 * Returns false when start() has not run yet, or after release() replaced the instance,
	 * because there is then no handler to post to.
	 */
	public boolean requestLoginWithNotify(boolean notify) {
		boolean requested = false;
		if (handler != null) {
			Message message = Message.obtain();
			message.arg1 = notify ? 1 : 0;
			message.what = MSG_ACCOUNT_LOGIN;
			handler.sendMessage(message);
			ReaderLogger.logInfoThread(TAG, "send  logIn" + (message.what == MSG_ACCOUNT_LOGIN));
			requested = true;
		}
		return requested;
	}

	public void requestLoginWithData(String code) {
		if (handler != null) {
			Message message = Message.obtain();
			message.what = MSG_BOOKSTORE_LOGIN;
			message.obj = code;
			handler.sendMessage(message);
		}
	}

	/**
	 * A login message already being handled still runs to completion; quit() only stops the loop
	 * after it.
	 */
	private void stopThread() {
		if (handler != null) {
			handler.removeMessages(MSG_ACCOUNT_LOGIN);
			handler.removeMessages(MSG_BOOKSTORE_LOGIN);
		}

		if (thread != null)
			thread.quit();
		thread = null;
	}


	public static synchronized AccountLoginWorker getInstance() {
		if (instance == null)
			instance = new AccountLoginWorker();
		return instance;
	}

	/**
	 * If no instance exists, getInstance() builds one first, so releasing a worker that was never
	 * started just creates and discards an idle instance.
	 */
	public static synchronized void release() {
		getInstance().stopThread();
		instance = null;
	}

	public static void start() {
		ReaderLogger.logInfoThread(TAG, "start " + TAG);
		getInstance().createHandler();
	}
}
