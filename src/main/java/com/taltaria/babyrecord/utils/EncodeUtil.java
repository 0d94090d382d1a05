/*
 * Produces the sign as lowercase hex of the MD5 digest, 32 characters; any exception gives an
 * empty string.
 */
package com.taltaria.babyrecord.utils;

import java.security.MessageDigest;

/**
 * 说明：免登陆签名，md5(randKey + "babyrecord")
 */
public class EncodeUtil {

	public static String getSign(String randKey) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest((randKey + "babyrecord").getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// The & 0xff stops negative bytes from sign-extending, so each byte gives exactly
				// two digits.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
