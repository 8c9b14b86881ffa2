package com.ixneren.readerapi.beans;

import java.util.List;

/**
 * Chapter ad response: the action and, for action "2", the chapter ids.
 */
public class ChapterAdInfo {
	private String action;
	/**
	 * Filled only for action "2"; otherwise it may stay null.
	 */
	private List<String> chapters;

	public void setAction(String action) {
		this.action = action;
	}

	public void setChapters(List<String> chapters) {
		this.chapters = chapters;
	}
}
