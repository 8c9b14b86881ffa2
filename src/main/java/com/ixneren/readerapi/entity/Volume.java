/*
 * Holds one volume's vd, vn and chapter list. Each is stored as given by its own setter, with no
 * check, so a null list is kept as null.
 */
package com.ixneren.readerapi.entity;

import java.util.List;

/**
 * 卷：卷名、卷日期及其章节
 */
public class Volume {
    private long vd;
    private String vn;
    private List<Chapter> chapters;

    public void setVd(long vd) {
        this.vd = vd;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }
}
