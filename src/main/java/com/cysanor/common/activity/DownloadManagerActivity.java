/*
 * Screen that lists every download task in two groups kept open, unfinished and finished, and lets
 * the user pause, start, resume or delete them. A background task reads all tasks from
 * DownloadManager and splits them by finished state. That load is cancelled on stop and run again
 * on start until one load has completed. Live changes arrive through onDownloadChanged. They are
 * applied only after the data has loaded and while the list is not scrolling; a change that
 * arrives mid-scroll is held and applied when scrolling stops.
 */
package com.cysanor.common.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.adapter.DownloadGroupAdapter;
import com.cysanor.common.dialog.ChoiceDialog;
import com.cysanor.common.dialog.ConfirmDialog;
import com.cysanor.common.download.DownloadListener;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.download.DownloadTask;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends AnalyticsSupportedActivity
		implements
			AbsListView.OnScrollListener,
			DownloadListener {

	private ExpandableListView mListView;
	private DownloadGroupAdapter mAdapter;

	private DownloadManager mDownloadManager;

	private LoadDownloadsTask mLoadTask;

	private boolean mScrolling = false;
	private boolean mDataLoaded = false;
	private DownloadTask mPendingDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.LayoutRes.common_act_download_manager_layout);
		setTitle(ResourceIds.StringRes.txt_download_manager);
		mDownloadManager = DownloadManager.getInstance();

		mListView = (ExpandableListView) findViewById(ResourceIds.IdRes.act_download_listview);
		mListView.setGroupIndicator(null);
		mListView.setDivider(null);
		mListView.setOnScrollListener(this);
		// Consuming group clicks stops groups from collapsing, so both lists stay open.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
				return true;
			}
		});

		mAdapter = new DownloadGroupAdapter(this, mItemListener, mListView);

		mListView.setAdapter(mAdapter);

		mLoadTask = new LoadDownloadsTask();
		TaskExecutor.getInstance().execute(mLoadTask, new Void[]{null});

		// Changes that arrive before the first load completes are dropped by onDownloadChanged,
		// because mDataLoaded is still false.
		mDownloadManager.addListener(this);
	}

	/**
	 * A load that a stop cancelled before it finished runs again here.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (!mDataLoaded && mLoadTask.isCancelled()) {
			mLoadTask = new LoadDownloadsTask();
			TaskExecutor.getInstance().execute(mLoadTask, new Void[]{null});
		}
	}

	/**
	 * Cancelling the load on stop means onPostExecute skips its work; onStart loads again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mDownloadManager.removeListener(this);
		mAdapter.release();
	}

	private DownloadGroupAdapter.DownloadItemListener mItemListener = new DownloadGroupAdapter.DownloadItemListener() {

		// A downloading task pauses at once, with no network check. Stopped, interrupted or failed
		// tasks need a network and a confirmation that shows the file size, left out when the size
		// is 0 or less. Paused tasks resume and waiting tasks pause directly.
		@Override
		public void onItemClick(final DownloadTask task) {
			if (task != null) {
				final int taskId = task.getId();
				if (task.isDownloading()) {
					mDownloadManager.pause(taskId);
				} else if (ApkUtils.isNetworkAvailable(DownloadManagerActivity.this)) {
					if (task.isStopped() || task.isInterrupted() || task.isFailed()) {
						ChoiceDialog.ChoiceCallback callback = new ChoiceDialog.ChoiceCallback() {
							@Override
							public void onConfirm() {
								// The state is checked again on confirm because it can change
								// while the dialog is open; a task that is downloading or finished
								// by then is left alone.
								if (task.isWaiting() || task.isStopped() || task.isInterrupted() || task.isFailed()) {
									mDownloadManager.start(taskId);

								} else if (task.isPaused()) {
									mDownloadManager.resume(taskId);
								}
							}
						};

						String extraInfo;
						if (task.getFileSize() <= 0) {
							extraInfo = null;
						} else {
							extraInfo = ApkUtils.formatFileSize(task.getFileSize());
						}
						ChoiceDialog.newInstance(callback, extraInfo).show(DownloadManagerActivity.this);
					} else {
						if (task.isPaused()) {
							mDownloadManager.resume(taskId);
						} else if (task.isWaiting()) {
							mDownloadManager.pause(taskId);
						}
					}
				} else {
					ToastUtil.showShort(getString(ResourceIds.StringRes.txt_no_network_for_download));
				}

			}
		}

		@Override
		public void onDeleteClick(DownloadTask task) {
			if (task != null) {
				final int taskId = task.getId();
				ConfirmDialog.newInstance(new ConfirmDialog.OnButtonClickListener() {

					@Override
					public void onClick(ConfirmDialog.ConfirmDialogClickedBtn clickedBtn) {
						// Only the right button deletes; the other closes the dialog without
						// change.
						if (clickedBtn == ConfirmDialog.ConfirmDialogClickedBtn.RIGHT) {
							mDownloadManager.delete(taskId);
						}
					}
				}, null, getString(ResourceIds.StringRes.cancel), getString(ResourceIds.StringRes.confirm),
						getString(ResourceIds.StringRes.cmmn_download_delete), ConfirmDialog.HopeBtn.RIGHT)
						.show(DownloadManagerActivity.this);
			}
		}
	};

	class LoadDownloadsTask extends AsyncTask<Void, Void, Pair<List<DownloadTask>, List<DownloadTask>>> {

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		/**
		 * Runs off the main thread; a null task list yields two empty lists. The pair holds
		 * unfinished tasks first and finished second, the order setData takes them in.
		 */
		@Override
		protected Pair<List<DownloadTask>, List<DownloadTask>> doInBackground(Void... params) {
			List<DownloadTask> downloads = mDownloadManager.getAllTasks();

			List<DownloadTask> downloadsFinished = new ArrayList<DownloadTask>();
			List<DownloadTask> downloadsOnGoing = new ArrayList<DownloadTask>();
			if (downloads != null) {
				for (DownloadTask task : downloads) {
					if (task.isFinished()) {
						// 完成
						downloadsFinished.add(task);
					} else {
						downloadsOnGoing.add(task);
					}
				}

				downloads.clear();
			}

			return new Pair<List<DownloadTask>, List<DownloadTask>>(downloadsOnGoing, downloadsFinished);
		}

		@Override
		protected void onPostExecute(Pair<List<DownloadTask>, List<DownloadTask>> pairLists) {
			// A load cancelled in onStop leaves mDataLoaded false, so onStart starts a new one.
			if (!isCancelled()) {
				dismissLoading();
				mAdapter.setData(pairLists.first, pairLists.second);

				mDataLoaded = true;
				int count = mAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mListView.expandGroup(i);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * When scrolling stops, the one held change is applied and the groups are opened again; if
	 * several tasks changed during the scroll, only the last is held.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			mScrolling = false;
			if (mPendingDownload != null) {
				mAdapter.updateTask(mPendingDownload);
				mPendingDownload = null;

				int count = mAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mListView.expandGroup(i);
				}
			}
		} else {
			mScrolling = true;
		}
	}

	/**
	 * Every group is opened again after each update, so both groups stay expanded after the
	 * adapter's data changes.
	 */
	@Override
	public void onDownloadChanged(DownloadTask task) {
		if (mDataLoaded) {
			if (!mScrolling) {
				mAdapter.updateTask(task);
				mPendingDownload = null;

				int count = mAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mListView.expandGroup(i);
				}
			} else {
				mPendingDownload = task;
			}
		}
	}

}
