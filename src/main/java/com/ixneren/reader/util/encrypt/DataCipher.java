/*
 * One static method turns server ciphertext bytes back into plaintext bytes, reporting any failure
 * as null rather than throwing.
 */
package com.ixneren.reader.util.encrypt;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务端下发数据的解密：AES/ECB/PKCS5Padding，密钥为 key 的 UTF-8 字节的 MD5（16 字节）
 */
public class DataCipher {

    /**
     * @return 明文字节；数据或密钥为空、解密失败时返回 null
     */
    public static byte[] decrypt(byte[] data, String key) {
        if (data == null || key == null || key.length() == 0) {
            return null;
        }
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // ECB takes no IV. data must be a whole number of 16-byte blocks with valid padding,
            // or doFinal throws and null is returned.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
