/*
 * Extends IBookListItem and nests enum BookType, mapping its five constants to codes 0 to 4.
 */
package com.ixneren.readerapi.beans;

public interface IBookbase extends IBookListItem{
	public enum BookType {  
		Type_IxneRen(0),Type_Epub(1),Type_Txt(2),Type_Gift(3),Type_Migu(4); 

        private int mType; 
        BookType(int type){
			this.mType=type;
        }

    } 
}
