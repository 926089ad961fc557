/*
 * Encrypts with DES in ECB mode with PKCS5 padding and creates a new Cipher on each call.
 */
package com.belbetra.locationex.util;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 定位日志中设备标识的加密(DES)，结果为十六进制串
 */
public class Des {

	private static final byte[] KEY = "cldlocex".getBytes();

	/** @return 密文，明文为空或加密失败时为"" */
	public String encrypt(String plain) {
		if (plain == null || plain.isEmpty()) {
			return "";
		}
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
			byte[] out = c.doFinal(plain.getBytes("UTF-8"));
			// The width is two digits per byte, so leading zero bytes that BigInteger drops are
			// padded back. For example, a 15-byte input pads to 16 bytes and gives 32 hex digits.
			return String.format("%0" + (out.length * 2) + "x", new BigInteger(1, out));
		} catch (Exception e) {
			return "";
		}
	}
}
