// Stand-in for the ols SDK's MD5 helper (lower-case hex of the UTF-8 bytes).
package com.belbetra.ols.tools;

import java.security.MessageDigest;

public class MD5Util {
	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
