/*
 * List entry that carries only a name; the other accessors return fixed values.
 */
package com.ixneren.readerapi.beans;

public class SimpleBookInfo implements IBookListItem{
	private String name;	
	public SimpleBookInfo(String name){
		 this.name=name;
	}
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getCover() {
		return null;
	}

	@Override
	public long getDate() {
		// Long.MAX_VALUE - 1 dates this entry later than any real millisecond timestamp.
		return Long.MAX_VALUE-1;
	}

	@Override
	public String getPinYinHeadChar() {
		return null;
	}

	@Override
	public int getSort() {
		return 0;
	}

}
