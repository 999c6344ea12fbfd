package com.melroto.util;

import java.security.MessageDigest;

public class MD5util {

	/** MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits. */
	public static String MD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
