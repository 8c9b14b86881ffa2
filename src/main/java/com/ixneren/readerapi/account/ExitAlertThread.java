/*
 * Singleton HandlerThread that, on a message with what 2, fetches an ExitAlertItem from
 * AccountApi, keeps it for getAlertItem and fills the image loader's disk cache with its content
 * image. requestPrefetch posts that message, and AccountManager calls it after a uid change. When
 * prefetching runs through the handler, listener callbacks arrive on this background thread, not
 * the main one. release() quits the looper and drops the instance, so the next getInstance()
 * builds and starts a fresh thread.
 */
package com.ixneren.readerapi.account;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.network.AccountApi;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.ApkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 阅读器退出提示的检测线程
 * <p>
 * Background thread that prefetches the exit prompt and its image so they are ready when the
 * reader closes.
 */
public class ExitAlertThread extends HandlerThread {
	private AlertHandler handler;
	private ExitAlertItem alertItem;
	
	private static ExitAlertThread instance;
	private ExitAlertListener listener;
	
	public static synchronized ExitAlertThread getInstance() {
		if (instance == null)
			instance = new ExitAlertThread();
		return instance;
	}
	
	public interface ExitAlertListener {
		public void onAlertReady();
		public void onAlertUnavailable();
	}
	
	public void setListener(ExitAlertListener listener) {
		this.listener = listener;
	}
	
	private ExitAlertThread() {
		super("exit-alert-thread");
		// start() must come before getLooper(), which returns null for a thread that is not alive.
		start();
		
		handler = new AlertHandler(this, getLooper());

		Message message = handler.obtainMessage(1);
		handler.sendMessage(message);
	}
	
	public void requestPrefetch() {
		Message message = handler.obtainMessage(2);
		handler.sendMessage(message);
	}
	
	/**
	 * 只获取，不展现
	 */
	protected void prefetchAlert() {
		// Without a network or without a uid above 0, nothing is fetched, no listener fires and
		// the previous alertItem stays. An IOException or ErrorMsgException from the fetch
		// likewise leaves it unchanged.
		if (ApkUtils.isNetworkAvailable(GlobalApp.getInstance()) && AccountManager.getInstance().getUserId() > 0) {
			try {
				alertItem = AccountApi.fetchExitAlert();
				if (alertItem != null) {
					// onAlertReady fires before image caching begins, so a listener can see the
					// item while its image is not yet on disk.
					if (listener != null)
						listener.onAlertReady();
					if (!TextUtils.isEmpty(alertItem.getContentUrl())) {
						boolean cached = ImageLoader.getInstance().isDiskCached(alertItem.getContentUrl(), 0, 0);
						if (!cached)
							ImageLoader.getInstance().tryCacheImageToDisk(alertItem.getContentUrl(), 0, 0);
					}
				} else if (listener != null) {
					listener.onAlertUnavailable();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ErrorMsgException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取item
	 */
	public ExitAlertItem getAlertItem() {
		return alertItem;
	}
	
	public void release() {
		this.quit();
		alertItem = null;
		handler = null;
		instance = null;
	}
	
	/**
	 * 消息处理
	 */
	class AlertHandler extends Handler {
		/**
		 * A soft reference to the owning thread; once it is cleared, messages are dropped.
		 */
		private SoftReference<ExitAlertThread> threadRef;

		public AlertHandler(ExitAlertThread thread, Looper looper) {
			super(looper);
			threadRef = new SoftReference<ExitAlertThread>(thread);
		}

		@Override
		public void handleMessage(Message msg) {
			final ExitAlertThread thread = threadRef == null ? null : threadRef.get();
			if (thread != null) {
				switch (msg.what) {
				case 2:
					thread.prefetchAlert();
					break;
				}
			}
		}
	}
}
