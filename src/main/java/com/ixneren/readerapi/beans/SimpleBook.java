/*
 * Minimal pair of a book id and a name, filled by ShelfItemBook.getSimpleBook.
 */
package com.ixneren.readerapi.beans;

public class SimpleBook {
	// 书籍ID
	public String bookId;
	// 书籍名称
	public String name;
}
