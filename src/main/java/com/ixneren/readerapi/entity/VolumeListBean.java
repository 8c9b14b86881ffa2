/*
 * Holds a book's volume list together with ntime, bookId, count, code and isRed, each stored as
 * given by a plain setter. count stays a String while code and isRed are ints. Nothing here
 * converts, validates or derives anything from them.
 */
package com.ixneren.readerapi.entity;

import java.util.List;

/**
 * 书籍目录：卷列表及书的更新时间、章节数
 */
public class VolumeListBean {
    private String ntime;
    private String bookId;
    private String count;
    private int code;
    private int isRed;
    private List<Volume> volumes;

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIsRed(int isRed) {
        this.isRed = isRed;
    }

    public void setVolumes(List<Volume> volumes) {
        this.volumes = volumes;
    }
}
