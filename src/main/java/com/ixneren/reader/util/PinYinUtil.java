package com.ixneren.reader.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音首字母，用于书名、分组名排序
 */
public class PinYinUtil {

    /**
     * Each Chinese character becomes the first letter of its (first) pinyin reading, e.g.
     * "中国abc" gives "zgabc"; other characters are kept. Null gives "".
     */
    public static String getPinYinHeadChar(String str) {
        StringBuilder sb = new StringBuilder();
        // Null input returns before any lookup.
        if (str == null) {
            return "";
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Null for characters pinyin4j doesn't know, such as Latin letters and digits. A
            // character with several readings gives several entries.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                // Readings start with a letter (any tone digit comes last), so the first char is
                // the initial.
                sb.append(pinyin[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
