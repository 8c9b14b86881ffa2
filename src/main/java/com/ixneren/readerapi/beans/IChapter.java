/*
 * Lets chapter-scoped objects such as ReadNote expose their chapter id.
 */
package com.ixneren.readerapi.beans;

public interface IChapter {
	String getChapterId();
}
