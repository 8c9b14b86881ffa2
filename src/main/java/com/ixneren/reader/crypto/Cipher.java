/*
 * Encrypts and decrypts strings with one fixed key derived from a passphrase. The constructor
 * hashes the passphrase once into an AES key. encrypt puts a fresh random IV in front of each
 * ciphertext, and decrypt splits that IV back off, so each method only works with the other's
 * output under the same passphrase.
 */
package com.ixneren.reader.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 以字符串为密钥的对称加密：AES/CBC，密钥取自密钥串的SHA-256，随机IV置于密文前，整体Base64。
 */
public class Cipher {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec keySpec;

	public Cipher(String key) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("utf-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Only the first 16 of the 32 digest bytes are used, giving a 128-bit AES key.
		keySpec = new SecretKeySpec(digest, 0, 16, "AES");
	}

	/**
	 * 加密明文，失败时返回null
	 */
	public String encrypt(String plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(TRANSFORMATION);
			c.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
			byte[] body = c.doFinal(plain.getBytes("utf-8"));
			// The layout is IV then ciphertext: a 5-byte plaintext pads to 16 bytes, so out is 32
			// bytes and 44 Base64 characters.
			byte[] out = new byte[IV_LENGTH + body.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密密文；密文损坏或密钥不符时返回空串
	 */
	public String decrypt(String encrypted) {
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(TRANSFORMATION);
			c.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(in, 0, IV_LENGTH));
			return new String(c.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
