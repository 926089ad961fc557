/*
 * Wraps one AES key. encrypt and decrypt both go through run, which builds a new ECB, PKCS5-padded
 * Cipher each time, so no Cipher state is kept between calls.
 */
package com.belbetra.locationex.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网络定位请求和应答的加解密(AES)
 */
public class SecretUtil {

	private final SecretKeySpec mKey;

	/** @param key 16字节的密钥 */
	public SecretUtil(String key) {
		// The key bytes use the platform charset, and a length other than 16, 24 or 32 makes
		// Cipher.init throw InvalidKeyException.
		mKey = new SecretKeySpec(key.getBytes(), "AES");
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, mKey);
		return c.doFinal(data);
	}
}
