/*
 * Declares an Activity with no behaviour of its own and three plain data classes. ReadSummary
 * holds the counts and two lists of per-hour and per-type items.
 */
package com.ixneren.reader.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的阅读总结，及其数据（由 JsonParser.parseReadSummary 填充）。
 */
public class MyReadSummaryActivity extends Activity {

    public static class ReadSummary {
        public int commentCount;
        public int rateCount;
        public int shareBookCount;
        public int shareNoteCount;
        public int readDay;
        public int readHour;
        public int readedBooks;
        public int readedOverBooks;
        /**
         * Kept as the text it arrives in, not parsed to a number.
         */
        public String totalTopInPercent;
        /**
         * Both lists start empty, so a summary with no items gives empty lists, not null.
         */
        public List<ReadTimeItem> readTimeList = new ArrayList<>();
        public List<ReadTypeItem> readTypeList = new ArrayList<>();
    }

    /**
     * 某一时段的平均阅读时长
     */
    public static class ReadTimeItem {
        public int readTimeHour;
        public float avgTime;
    }

    /**
     * 某一类型书籍所占的百分比
     */
    public static class ReadTypeItem {
        public String typeName;
        public float percent;
    }
}
