/*
 * Gives code in common/ the app's generated resource ids, grouped into nested classes by resource
 * kind: view ids, layouts, strings, drawables, dimensions, colours and styleable attributes. Each
 * constant holds the value of the R field of the same name, so callers write
 * ResourceIds.LayoutRes.x rather than R.layout.x and only this file imports the app's R class. The
 * download list adapter and the dialogs in this package inflate layouts, find views and load
 * strings through these names. Renaming a resource means changing it here as well as in the
 * resources.
 */
package com.cysanor.common;

import com.mmole.mfxsqb.R;

/**
 * The app's resource ids for common/ code, which names them through this class instead of the app's R.
 */
public final class ResourceIds {

	/**
	 * View ids. In the shown code, dl_group_title and the dl_item_* ids are looked up by the
	 * download list adapter, the dlg_choice_* ids by ChoiceDialog, and the dlg_confirm_* ids by
	 * ConfirmDialog. dlg_loading_message is set by LoadingDialog both when it inflates and on each
	 * later setMessage call.
	 */
	public static final class IdRes {
		public static final int dlg_loading_message = R.id.dlg_loading_message;
		public static final int dl_group_title = R.id.dl_group_title;
		public static final int dl_item_name = R.id.dl_item_name;
		public static final int dl_item_info = R.id.dl_item_info;
		/**
		 * The adapter's row holder casts this view to DownloadButton, so the row layout must put
		 * that view type under this id.
		 */
		public static final int dl_item_button = R.id.dl_item_button;
		/**
		 * The row holder compares a clicked view's id with this one to tell a delete tap apart; a
		 * tap on any other view of the row counts as an item click.
		 */
		public static final int dl_item_delete = R.id.dl_item_delete;
		public static final int dlg_choice_extra = R.id.dlg_choice_extra;
		public static final int dlg_choice_left_btn = R.id.dlg_choice_left_btn;
		/**
		 * Only a tap on this button makes ChoiceDialog call onConfirm; the left button just
		 * dismisses.
		 */
		public static final int dlg_choice_right_btn = R.id.dlg_choice_right_btn;
		public static final int dlg_confirm_title = R.id.dlg_confirm_title;
		public static final int dlg_confirm_message = R.id.dlg_confirm_message;
		public static final int dlg_confirm_left_btn = R.id.dlg_confirm_left_btn;
		/**
		 * ConfirmDialog reports RIGHT for a tap on a view with this id and LEFT for any other
		 * tapped view.
		 */
		public static final int dlg_confirm_right_btn = R.id.dlg_confirm_right_btn;
		public static final int act_download_listview = R.id.act_download_listview;
		public static final int dlg_upgrade_btn_line = R.id.dlg_upgrade_btn_line;
		public static final int dlg_upgrade_description_view = R.id.dlg_upgrade_description_view;
		public static final int dlg_upgrade_left_btn = R.id.dlg_upgrade_left_btn;
		public static final int dlg_upgrade_right_btn = R.id.dlg_upgrade_right_btn;
		public static final int pb_update_progress = R.id.pb_update_progress;
		public static final int sliding_layout = R.id.sliding_layout;
		public static final int title_bar = R.id.title_bar;
		public static final int tv_update = R.id.tv_update;
		public static final int wgt_download_button = R.id.wgt_download_button;
		public static final int wgt_download_progress = R.id.wgt_download_progress;
	}

	/**
	 * Layouts inflated by the adapter and dialogs; each dialog subclass returns one from
	 * getLayoutId. A dialog layout must contain every id its dialog looks up, because findViewById
	 * would return null and the following setText or setOnClickListener would throw.
	 */
	public static final class LayoutRes {
		public static final int common_loading_dialog_layout = R.layout.common_loading_dialog_layout;
		/**
		 * Group header row; it must contain dl_group_title.
		 */
		public static final int common_dl_group_item = R.layout.common_dl_group_item;
		/**
		 * Row for one task; it must contain dl_item_name, dl_item_info, dl_item_button (a
		 * DownloadButton) and dl_item_delete.
		 */
		public static final int common_dl_child_item = R.layout.common_dl_child_item;
		public static final int common_dlg_choice_layout = R.layout.common_dlg_choice_layout;
		public static final int common_dlg_confirm_layout = R.layout.common_dlg_confirm_layout;
		public static final int common_act_download_manager_layout = R.layout.common_act_download_manager_layout;
		public static final int common_sliding_close_layout = R.layout.common_sliding_close_layout;
		public static final int common_toast_layout = R.layout.common_toast_layout;
		public static final int common_update_app_dialog_layout = R.layout.common_update_app_dialog_layout;
		public static final int common_update_app_force_dialog_layout = R.layout.common_update_app_force_dialog_layout;
		public static final int common_wgt_download_btn = R.layout.common_wgt_download_btn;
	}

	/**
	 * String resources. Some are format strings: dl_group_ongoing and dl_group_finished receive
	 * the number of tasks in the group, and dl_choice_size receives the size text passed to
	 * ChoiceDialog.
	 */
	public static final class StringRes {
		public static final int dl_group_ongoing = R.string.dl_group_ongoing;
		public static final int dl_group_finished = R.string.dl_group_finished;
		/**
		 * The dl_state_* texts are what the adapter puts in a row's info line; dl_state_finished
		 * is also used as the button text of a finished task.
		 */
		public static final int dl_state_waiting = R.string.dl_state_waiting;
		public static final int dl_state_paused = R.string.dl_state_paused;
		public static final int dl_state_stopped = R.string.dl_state_stopped;
		public static final int dl_state_interrupted = R.string.dl_state_interrupted;
		public static final int dl_state_failed = R.string.dl_state_failed;
		public static final int dl_state_finished = R.string.dl_state_finished;
		/**
		 * Button texts chosen by task state: wait for waiting tasks, resume for paused ones, retry
		 * for stopped, interrupted and failed ones.
		 */
		public static final int dl_btn_wait = R.string.dl_btn_wait;
		public static final int dl_btn_resume = R.string.dl_btn_resume;
		public static final int dl_btn_retry = R.string.dl_btn_retry;
		public static final int dl_choice_size = R.string.dl_choice_size;
		public static final int cancel = R.string.cancel;
		public static final int cmmn_check_upgrade = R.string.cmmn_check_upgrade;
		public static final int cmmn_check_version_fail = R.string.cmmn_check_version_fail;
		public static final int cmmn_download_delete = R.string.cmmn_download_delete;
		public static final int cmmn_is_new_version = R.string.cmmn_is_new_version;
		public static final int cmmn_upgrade_downloading = R.string.cmmn_upgrade_downloading;
		public static final int cmmn_upgrade_fail = R.string.cmmn_upgrade_fail;
		public static final int confirm = R.string.confirm;
		public static final int find_new_version_no_description = R.string.find_new_version_no_description;
		public static final int txt_data_format_error = R.string.txt_data_format_error;
		public static final int txt_dft_search_hint = R.string.txt_dft_search_hint;
		public static final int txt_download_manager = R.string.txt_download_manager;
		public static final int txt_io_error = R.string.txt_io_error;
		public static final int txt_loading = R.string.txt_loading;
		public static final int txt_no_network_for_download = R.string.txt_no_network_for_download;
		public static final int txt_sdcard_no_use = R.string.txt_sdcard_no_use;
		public static final int txt_server_no_use = R.string.txt_server_no_use;
		public static final int update_force_app = R.string.update_force_app;
	}

	public static final class DrawableRes {
		public static final int bg_search_input = R.drawable.bg_search_input;
		public static final int common_bg_index_theme_title = R.drawable.common_bg_index_theme_title;
		public static final int common_selector_icon_back = R.drawable.common_selector_icon_back;
		public static final int icon_new_msg_tip = R.drawable.icon_new_msg_tip;
		public static final int icon_search_clear = R.drawable.icon_search_clear;
		public static final int icon_search_hint = R.drawable.icon_search_hint;
	}

	public static final class DimenRes {
		public static final int title_bar_btn_padding = R.dimen.title_bar_btn_padding;
		public static final int title_bar_btn_txt_size = R.dimen.title_bar_btn_txt_size;
		public static final int title_bar_btn_width = R.dimen.title_bar_btn_width;
		public static final int title_bar_height = R.dimen.title_bar_height;
		public static final int title_bar_hint_icon_size = R.dimen.title_bar_hint_icon_size;
		public static final int title_bar_search_font_size = R.dimen.title_bar_search_font_size;
		public static final int title_bar_search_height = R.dimen.title_bar_search_height;
		public static final int title_bar_search_int_margin_lr = R.dimen.title_bar_search_int_margin_lr;
		public static final int title_bar_search_padding_lr = R.dimen.title_bar_search_padding_lr;
		public static final int title_bar_tips_width = R.dimen.title_bar_tips_width;
		public static final int title_bar_title_size = R.dimen.title_bar_title_size;
	}

	/**
	 * ConfirmDialog uses common_color_53c4ff as the text colour of the button passed as hopeBtn.
	 */
	public static final class ColorRes {
		public static final int common_color_53c4ff = R.color.common_color_53c4ff;
		public static final int common_title_hint_txt_color = R.color.common_title_hint_txt_color;
		public static final int common_title_input_txt_color = R.color.common_title_input_txt_color;
		public static final int common_title_txt_color = R.color.common_title_txt_color;
	}

	/**
	 * The TabIndicateViewPage attribute array and each attribute's index into it. An index only
	 * makes sense together with that array, as in obtainStyledAttributes(attrs,
	 * TabIndicateViewPage) followed by getDimension(TabIndicateViewPage_tipTextSize, ...).
	 */
	public static final class StyleableRes {
		public static final int[] TabIndicateViewPage = R.styleable.TabIndicateViewPage;
		public static final int TabIndicateViewPage_tipBackground = R.styleable.TabIndicateViewPage_tipBackground;
		public static final int TabIndicateViewPage_tipDivider = R.styleable.TabIndicateViewPage_tipDivider;
		public static final int TabIndicateViewPage_tipDividerHeight = R.styleable.TabIndicateViewPage_tipDividerHeight;
		public static final int TabIndicateViewPage_tipIndicate = R.styleable.TabIndicateViewPage_tipIndicate;
		public static final int TabIndicateViewPage_tipIndicateHeight = R.styleable.TabIndicateViewPage_tipIndicateHeight;
		public static final int TabIndicateViewPage_tipPaddingBottom = R.styleable.TabIndicateViewPage_tipPaddingBottom;
		public static final int TabIndicateViewPage_tipPaddingLeft = R.styleable.TabIndicateViewPage_tipPaddingLeft;
		public static final int TabIndicateViewPage_tipPaddingRight = R.styleable.TabIndicateViewPage_tipPaddingRight;
		public static final int TabIndicateViewPage_tipPaddingTop = R.styleable.TabIndicateViewPage_tipPaddingTop;
		public static final int TabIndicateViewPage_tipTextColor = R.styleable.TabIndicateViewPage_tipTextColor;
		public static final int TabIndicateViewPage_tipTextSize = R.styleable.TabIndicateViewPage_tipTextSize;
	}
}
