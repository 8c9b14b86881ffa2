/*
 * Single static helper that turns Base64 text into bytes, returning null instead of throwing.
 */
package com.ixneren.reader.util.encrypt;

import android.util.Base64;

/**
 * 服务端下发的文本数据解码：Base64 文本还原为字节
 */
public class TextDecoder {

    /**
     * @return 解码后的字节；为空或不是 Base64 文本时返回 null
     */
    public static byte[] decode(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // DEFAULT accepts line breaks in the input; bad characters throw
            // IllegalArgumentException.
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
