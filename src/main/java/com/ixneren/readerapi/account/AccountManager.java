/*
 * Holds the single current UserInfo, persisted as a cipher-encrypted JSON file named by uid under
 * the cache directory and mirrored into UserPrefs as the last user id. The constructor reconciles
 * that file with UserPrefs and an older SharedPreferences store. After construction, every change
 * from server fetch, fast registration, code login or saveAccount goes through updateAccount,
 * which merges fields, refreshes CommonParams and rewrites the file. The static fromServer flag
 * marks that the server confirmed the account, and isLoggedIn needs both it and a held account.
 * Account merges and file writes are serialized on the static lock.
 */
package com.ixneren.readerapi.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixneren.reader.crypto.Cipher;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.UserPrefs;
import com.ixneren.readerapi.beans.BookNoteLoadState;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.network.AccountApi;
import com.ixneren.readerapi.network.JsonParser;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.CommonPaths;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.utils.ReaderLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

public class AccountManager {
	public static final String TAG = AccountManager.class.getSimpleName();
	/**
	 * Within this file it is only ever set to true, by fetchAccountFromServer after it receives a
	 * uid above 0.
	 */
	public static boolean fromServer = false;

	private static AccountManager instance;
	private static final String accountDir = CommonPaths.U_CACHE_DIR;

	/**
	 * Guards merges and file writes; saveAccountToDisk takes it again while updateAccount already
	 * holds it, which Java's reentrant monitors allow.
	 */
	private static Object lock = new Object();
	private UserInfo account;
	private Cipher cipher = new Cipher("ACCOUNT_FILE_KEY_PLACEHOLDER");

	public static synchronized AccountManager getInstance() {
		if (instance == null)
			instance = new AccountManager();
		return instance;
	}

	private AccountManager() {
		int uid = UserPrefs.getInstance().getLastUserId();
		UserInfo userInfo = loadAccountFromDisk();
		// A last user id of 0 means none was recorded; then nothing is built here and userInfo may
		// stay null for the fallback below.
		if (userInfo == null) {
			// 读不到则直接新建一个
			if (uid != 0) {
				userInfo = new UserInfo();
				userInfo.setUid(uid);
			}
		} else {
			// 读到，则判断id相同否，不同则直接新建一个
			if (uid != 0 && userInfo.getUid() != uid) {
				// UserPrefs wins over the file: with last user id 42 and a file holding uid 7, the
				// file's data is dropped and a bare UserInfo with uid 42 is used instead.
				userInfo = new UserInfo();
				userInfo.setUid(uid);
			}
		}

		if (userInfo == null) {
			// 没有存储过用户信息
			userInfo = UserPrefs.getInstance().getSavedUserInfo();

			SharedPreferences sp = GlobalApp.getInstance().getSharedPreferences("SAVED_USER_INFO", 0);
			// The legacy SAVED_USER_INFO values override the UserPrefs copy whenever their uid is
			// above 0, and a fresh object is made if the two uids differ.
			int legacyUid = sp.getInt("uid", 0);
			if (legacyUid > 0) {
				if (userInfo == null || userInfo.getUid() != legacyUid)
					userInfo = new UserInfo();
				userInfo.setUid(legacyUid);
				userInfo.setUserName(sp.getString("name", null));
				userInfo.setPassword(sp.getString("password", null));
				userInfo.setTel(sp.getString("telephone", null));
			}
			if (userInfo != null) {
				saveAccountToDisk();
			}
		}

		// 保证偏好一致
		if (userInfo != null) {
			// Keeps UserPrefs pointing at whichever uid was finally chosen, including one taken
			// from the legacy store.
			UserPrefs.getInstance().setLastUserId(userInfo.getUid());
		}

		account = userInfo;
	}


	public UserInfo getAccount() {
		// Callers get account.copy() rather than the held instance, or null when there is no
		// account.
		return account == null ? null : account.copy();
	}

	public int getUserId() {
		// Returns -1 with no account; AccountLoginWorker treats any value above 0 as a known user.
		return account == null ? -1 : account.getUid();
	}

	public String getUserName() {
		// Returns the id sign field rather than the user name, or an empty string when there is no
		// account.
		return account == null ? "" : account.getIdSign();
	}

	public boolean isLoggedIn() {
		return account != null && fromServer;
	}

	private UserInfo loadAccountFromDisk() {
		UserInfo userInfo = null;
		File cacheDir = new File(accountDir);

		if (cacheDir.exists() && cacheDir.isDirectory()) {
			File[] caches = cacheDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					// .tmp files are writes from saveAccountToDisk that have not been renamed yet,
					// so they are never read as accounts.
					return pathname.isFile() && !pathname.getName().endsWith(".tmp");
				}
			});
			if (caches != null && caches.length > 0) {
				File newest = caches[0];
				if (caches.length > 1) {
					// 选择最新的账号
					for (int i = 1; i < caches.length; i++) {
						// The newest file by lastModified is tried first; for example, files 7 and
						// 42 with 42 written last give 42.
						if (caches[i].lastModified() > newest.lastModified())
							newest = caches[i];
					}
				}

				// 读文件，失败则获取其他
				userInfo = readAccountFile(newest);
				if (userInfo == null) {
					// The fallback follows the order listFiles returned, and the first file that
					// parses wins. The method returns null if none parses or the directory is
					// missing or empty.
					for (int i = 0; i < caches.length; i++) {
						if (caches[i] == newest)
							continue;

						// 读文件
						userInfo = readAccountFile(caches[i]);
						if (userInfo != null)
							break;
					}
				}
			}
		}


		return userInfo;
	}

	private void saveAccountToDisk() {
		synchronized (lock) {
			if (account != null) {
				// 设置最后一次登录用户id
				UserPrefs.getInstance().setLastUserId(account.getUid());
				// Runs before the file write, so the parameters are refreshed even when the write
				// is skipped or fails.
				CommonParams.refreshUserParams();
				CommonParams.refreshSessionParams();

				// 保存偏好及文件
				FileOutputStream fos = null;
				try {
					String accountJson = account.toJson();
					ReaderLogger.logDebugTag(TAG, "saveAccount2File");

					// An empty JSON string skips the write entirely and leaves any older file in
					// place.
					if (TextUtils.isEmpty(accountJson))
						return;

					File dirFile = new File(accountDir);
					if (!dirFile.exists() && !dirFile.isDirectory())
						dirFile.mkdirs();

					// Writing to "<uid>.tmp" first and renaming it to "<uid>" means readers, which
					// skip .tmp names, only ever see a finished file; for uid 42 the file goes
					// from 42.tmp to 42.
					File file = new File(dirFile, account.getUid() + ".tmp");
					if (!file.exists() && !file.isFile())
						file.createNewFile();

					String encrypted = cipher.encrypt(accountJson);

					fos = new FileOutputStream(file);
					fos.write(encrypted.getBytes("utf-8"));
					fos.flush();

					file.renameTo(new File(dirFile, "" + account.getUid()));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private UserInfo readAccountFile(File file) {
		UserInfo userInfo = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The buffer is sized from available() and filled with one read, then the UTF-8 text
			// is decrypted and parsed; an IOException yields null.
			byte[] encrypted = new byte[fis.available()];
			fis.read(encrypted);
			String json = cipher.decrypt(new String(encrypted, "utf-8"));
			ReaderLogger.logDebugTag(TAG, "file2Account");
			userInfo = UserInfo.fromJson(json);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return userInfo;
	}

	public void saveAccount(UserInfo userInfo) {
		// Accounts with uid 0 or below are ignored.
		if (userInfo != null && userInfo.getUid() > 0)
			updateAccount(userInfo);
	}

	private void updateAccount(UserInfo userInfo) {
		if (userInfo == null || userInfo.getUid() <= 0)
			return;

		synchronized (lock) {
			if (account == null)
				account = new UserInfo();

			boolean uidChanged = account.getUid() != userInfo.getUid();
			// A new uid means a different user, so all BookNoteLoadState rows are deleted, and a
			// failure there is swallowed so the switch still happens. Profile fields are copied
			// even when empty so none of the old user's values remain.
			if (uidChanged) {
				// 与历史账户uid不一致，部分字段重置
				try {
					List<BookNoteLoadState> list = GlobalApp.getInstance().getDatabaseHelper().getBookNoteLoadStateDao().queryForAll();
					GlobalApp.getInstance().getDatabaseHelper().getBookNoteLoadStateDao().delete(list);
				} catch (Exception e) {
				}

				account.setPassword(userInfo.getPassword());
				account.setNickName(userInfo.getNickName());
				account.setHead(userInfo.getHead());
				account.setLevel(userInfo.getLevel());
				account.setVip(userInfo.getVip());
				account.setIdSign(userInfo.getIdSign());
			} else {
				// 与历史一致，则只补充非空字段
				if (!TextUtils.isEmpty(userInfo.getPassword()))
					account.setPassword(userInfo.getPassword());
				// With the same uid, only non-empty strings, a level above 0 and a vip other than
				// -1 replace stored values, so a partial response does not erase known data.
				if (!TextUtils.isEmpty(userInfo.getNickName()))
					account.setNickName(userInfo.getNickName());
				if (!TextUtils.isEmpty(userInfo.getHead()))
					account.setHead(userInfo.getHead());
				if (userInfo.getLevel() > 0)
					account.setLevel(userInfo.getLevel());
				if (userInfo.getVip() != -1)
					account.setVip(userInfo.getVip());
				if (!TextUtils.isEmpty(userInfo.getIdSign()))
					account.setIdSign(userInfo.getIdSign());
			}
			// These fields are always overwritten whatever branch ran, including vip, which
			// overrides the merge rule above.
			account.setUid(userInfo.getUid());
			account.setUserName(userInfo.getUserName());
			account.setTel(userInfo.getTel());
			account.setMail(userInfo.getMail());
			account.setVip(userInfo.getVip());

			// 更新CommonParams
			CommonParams.refreshUserParams();
			CommonParams.refreshSessionParams();
			UserPrefs.getInstance().setLastUserId(userInfo.getUid());

			// 保存
			saveAccountToDisk();
			// 新uid及其请求参数就绪后再预取退出提示
			if (uidChanged)
				ExitAlertThread.getInstance().requestPrefetch();
		}
	}

	/**
	 * 拉取个人信息
	 */
	protected UserInfo fetchAccountFromServer() {
		UserInfo userInfo = null;
		try {
			// Any exception, network ones included, is swallowed and null is returned. A null or
			// uid-0 response leaves the account untouched because updateAccount ignores it.
			userInfo = AccountApi.fetchAccount();
			// fromServer becomes true before updateAccount, and only for an account it accepts (uid > 0).
			if (userInfo != null && userInfo.getUid() > 0)
				AccountManager.fromServer = true;
			updateAccount(userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * 根据设备注册账号
	 */
	protected boolean registerFastAccount() throws ErrorMsgException {
		boolean result = false;
		try {
			String json = HttpUtil.get(UrlManager.getFastRegister());
			// The array holds user name, password, uid and id sign at indexes 0 to 3. A
			// non-numeric uid makes Integer.valueOf throw, and the generic catch turns that into a
			// false result.
			String[] registerResult = JsonParser.parseUserInfo(json);
			// Index 3 is read below, so all four slots must be there.
			if (registerResult != null && registerResult.length >= 4) {
				if (registerResult[2] != null) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUserName(registerResult[0]);
					userInfo.setPassword(registerResult[1]);
					userInfo.setUid(Integer.valueOf(registerResult[2]));
					userInfo.setIdSign(registerResult[3]);

					// The registered credentials are stored first, then fetchAccountFromServer
					// runs; that call is what sets fromServer, and its non-null result decides the
					// return value.
					updateAccount(userInfo);
					userInfo = fetchAccountFromServer();
					result = userInfo != null;
				}
			}
		} catch (UnknownHostException e) {
			// UnknownHostException is an IOException, so it has to be caught before the broader
			// clause; both reach the caller as the same ErrorMsgException.
			e.printStackTrace();
			throw new ErrorMsgException("网络错误、稍后重试");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorMsgException("网络错误、稍后重试");
		} catch (JSONException e) {
			// JSON failures also become ErrorMsgException, while any other exception only makes
			// the method return false.
			throw new ErrorMsgException("网络错误、稍后重试");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通过授权code从服务获取账号
	 * @param context 用于检查网络
	 * @param code 授权code
	 * @return 网络不可用时为false
	 * @throws ErrorMsgException
	 */
	protected boolean loginWithCode(Context context, String code) throws ErrorMsgException {
		boolean result = false;
		if (ApkUtils.isNetworkAvailable(context)) {
			UserInfo userInfo = AccountApi.loginWithCode(code);
			if (userInfo != null) {
				updateAccount(userInfo);
			}
			// True only reports that the network was available, even if the API returned no
			// account; an ErrorMsgException from the API call passes to the caller.
			result = true;
		}

		return result;
	}

	public boolean isVip() {
		// Only a vip value of 1 counts; any other value, including -1, does not.
		return getAccount().getVip() == 1;
	}
}
