/*
 * Read-only accessors shared by book list entries, implemented by SimpleBookInfo.
 */
package com.ixneren.readerapi.beans;

public interface IBookListItem {
	public String getName();

	public String getCover();

	public long getDate();

	public String getPinYinHeadChar();

	public int getSort();

	
}
