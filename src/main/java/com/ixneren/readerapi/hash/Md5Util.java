/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits. Any exception,
 * including the one from a null input, is printed, and the method then returns the initial empty
 * result.
 */
package com.ixneren.readerapi.hash;

import java.security.MessageDigest;

public final class Md5Util {

    public static String md5Hex(String src) {
        String md5code = "";
        try {
            //获取摘要器 MessageDigest
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //通过摘要器对字符串的二进制字节数组进行hash计算
            messageDigest.update(src.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF stops sign extension, and single digits get a leading zero.
                // For example, byte -6 becomes 250, written "fa"; byte 10 becomes "a", written
                // "0a".
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() == 1) {
                    stringBuffer.append("0" + hex);
                } else {
                    stringBuffer.append(hex);
                }
            }
            md5code = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5code;
    }
}
