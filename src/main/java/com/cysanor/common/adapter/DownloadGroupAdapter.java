/*
 * Feeds an ExpandableListView with download tasks split into an ongoing list and a finished list;
 * each list shows as a group only while it is non-empty. setData replaces both lists. updateTask
 * puts a changed task, found by id, into the list its state belongs to: it redraws only the
 * on-screen row when the task stays in place and rebuilds the whole list otherwise. Each task row
 * keeps a ChildHolder as its view tag; the holder binds one task and passes taps to the
 * DownloadItemListener. release empties the lists and drops the listener and the list view.
 */
package com.cysanor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.download.DownloadTask;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.view.DownloadButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表：进行中与已完成两组，空的组不显示。进度变化只刷新可见的那一行，
 * 任务换组、新增或删除时整体刷新。
 */
public class DownloadGroupAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private DownloadItemListener mListener;
	/**
	 * Used only to find the on-screen row of a task; after release it is null and every update
	 * falls back to a full refresh.
	 */
	private ExpandableListView mListView;

	private final List<DownloadTask> mOnGoing = new ArrayList<DownloadTask>();
	private final List<DownloadTask> mFinished = new ArrayList<DownloadTask>();

	public DownloadGroupAdapter(Context context, DownloadItemListener listener, ExpandableListView listView) {
		mContext = context;
		mListener = listener;
		mListView = listView;
	}

	/**
	 * Copies the given lists, so later changes to the caller's lists do not reach the adapter; a
	 * null list counts as empty.
	 */
	public void setData(List<DownloadTask> onGoing, List<DownloadTask> finished) {
		mOnGoing.clear();
		mFinished.clear();
		if (onGoing != null) {
			mOnGoing.addAll(onGoing);
		}
		if (finished != null) {
			mFinished.addAll(finished);
		}
		notifyDataSetChanged();
	}

	public void updateTask(DownloadTask task) {
		if (task == null) {
			return;
		}
		// The list is chosen by the task's current state: finished tasks go to mFinished, and
		// every other state (waiting, downloading, paused, failed and so on) goes to mOnGoing.
		List<DownloadTask> target = task.isFinished() ? mFinished : mOnGoing;
		int index = indexOf(target, task.getId());
		// Fast path: the task is already in the list its state belongs to, for example during a
		// progress tick, so the object is swapped in place and only its row is redrawn.
		if (!task.isDeleted() && index >= 0) {
			target.set(index, task);
			// A row that is off screen has no view to rebind, so the adapter is refreshed instead.
			if (!refreshVisibleRow(task)) {
				notifyDataSetChanged();
			}
			return;
		}
		// Slow path: the task changed group, is new, or was deleted. It is removed by id from both
		// lists and, unless deleted, put first in its target list; a task that turns finished
		// leaves mOnGoing and becomes row 0 of mFinished.
		remove(mOnGoing, task.getId());
		remove(mFinished, task.getId());
		if (!task.isDeleted()) {
			target.add(0, task);
		}
		notifyDataSetChanged();
	}

	public void release() {
		mOnGoing.clear();
		mFinished.clear();
		mListener = null;
		mListView = null;
	}

	private static int indexOf(List<DownloadTask> list, int id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	private static void remove(List<DownloadTask> list, int id) {
		int index = indexOf(list, id);
		if (index >= 0) {
			list.remove(index);
		}
	}

	/**
	 * Scans the list view's current child views for a ChildHolder tag that shows the same task id
	 * and rebinds that holder. Group header views carry no ChildHolder tag and are skipped.
	 * Returns false when no visible row shows the task.
	 */
	private boolean refreshVisibleRow(DownloadTask task) {
		if (mListView == null) {
			return false;
		}
		for (int i = 0; i < mListView.getChildCount(); i++) {
			Object tag = mListView.getChildAt(i).getTag();
			if (tag instanceof ChildHolder && ((ChildHolder) tag).task != null
					&& ((ChildHolder) tag).task.getId() == task.getId()) {
				((ChildHolder) tag).bind(task);
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a group position to its list with empty groups left out: position 0 is mOnGoing when it
	 * has tasks and mFinished otherwise, and position 1 is always mFinished. With no ongoing
	 * tasks, getGroupCount is 1 and group 0 is the finished list.
	 */
	private List<DownloadTask> getGroupList(int groupPosition) {
		if (groupPosition == 0 && !mOnGoing.isEmpty()) {
			return mOnGoing;
		}
		return mFinished;
	}

	@Override
	public int getGroupCount() {
		// Counts one group per non-empty list, so the result is 0, 1 or 2.
		return (mOnGoing.isEmpty() ? 0 : 1) + (mFinished.isEmpty() ? 0 : 1);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroupList(groupPosition).size();
	}

	@Override
	public List<DownloadTask> getGroup(int groupPosition) {
		return getGroupList(groupPosition);
	}

	@Override
	public DownloadTask getChild(int groupPosition, int childPosition) {
		return getGroupList(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id follows the list, not the position, so the finished group keeps id 1 whether it
		// sits at position 0 or 1; with stable ids the list view can match groups when that
		// position shifts.
		return getGroupList(groupPosition) == mOnGoing ? 0 : 1;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are task ids; updateTask keeps each task id in at most one of the two lists.
		return getChild(groupPosition, childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(ResourceIds.LayoutRes.common_dl_group_item, parent, false);
		}
		List<DownloadTask> list = getGroupList(groupPosition);
		// The header is a format string given the group's size; three finished tasks format
		// dl_group_finished with 3.
		int resId = list == mOnGoing ? ResourceIds.StringRes.dl_group_ongoing : ResourceIds.StringRes.dl_group_finished;
		((TextView) convertView.findViewById(ResourceIds.IdRes.dl_group_title)).setText(mContext.getString(resId, list.size()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(ResourceIds.LayoutRes.common_dl_child_item, parent, false);
			holder = new ChildHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.bind(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildHolder implements View.OnClickListener {
		TextView name;
		TextView info;
		DownloadButton button;
		DownloadTask task;

		ChildHolder(View view) {
			name = (TextView) view.findViewById(ResourceIds.IdRes.dl_item_name);
			info = (TextView) view.findViewById(ResourceIds.IdRes.dl_item_info);
			button = (DownloadButton) view.findViewById(ResourceIds.IdRes.dl_item_button);
			view.setOnClickListener(this);
			button.setOnClickListener(this);
			view.findViewById(ResourceIds.IdRes.dl_item_delete).setOnClickListener(this);
		}

		void bind(DownloadTask task) {
			this.task = task;
			name.setText(task.getName());
			// Size text is current size over total; a total of 0 or less (unknown length) shows as
			// "--".
			String size = ApkUtils.formatFileSize(task.getCurrentSize()) + "/"
					+ (task.getFileSize() > 0 ? ApkUtils.formatFileSize(task.getFileSize()) : "--");
			button.setProgress(task.getCurrentSize(), task.getFileSize());
			if (task.isDownloading()) {
				info.setText(size);
				// Percent is current*100/total: 512 of 2048 bytes gives 51200/2048 = 25, shown as
				// "25%". With an unknown total the button shows "--".
				button.setText(task.getFileSize() > 0 ? task.getCurrentSize() * 100 / task.getFileSize() + "%" : "--");
			} else if (task.isWaiting()) {
				info.setText(ResourceIds.StringRes.dl_state_waiting);
				button.setText(ResourceIds.StringRes.dl_btn_wait);
			} else if (task.isPaused()) {
				info.setText(mContext.getString(ResourceIds.StringRes.dl_state_paused) + "  " + size);
				button.setText(ResourceIds.StringRes.dl_btn_resume);
			} else if (task.isFinished()) {
				info.setText(ApkUtils.formatFileSize(task.getFileSize()));
				button.setText(ResourceIds.StringRes.dl_state_finished);
			} else {
				int stateResId = task.isStopped() ? ResourceIds.StringRes.dl_state_stopped
						: task.isInterrupted() ? ResourceIds.StringRes.dl_state_interrupted : ResourceIds.StringRes.dl_state_failed;
				info.setText(stateResId);
				button.setText(ResourceIds.StringRes.dl_btn_retry);
			}
		}

		@Override
		public void onClick(View v) {
			// Taps before the first bind or after release are ignored.
			if (mListener == null || task == null) {
				return;
			}
			// Only the delete view maps to onDeleteClick; a tap on the row itself or on its button
			// is an item click.
			if (v.getId() == ResourceIds.IdRes.dl_item_delete) {
				mListener.onDeleteClick(task);
			} else {
				mListener.onItemClick(task);
			}
		}
	}

	public interface DownloadItemListener {

		void onItemClick(DownloadTask task);

		void onDeleteClick(DownloadTask task);
	}
}
