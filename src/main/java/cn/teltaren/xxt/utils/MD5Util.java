/*
 * Hashes a string's UTF-8 bytes with MD5; any exception is printed and gives null.
 */
package cn.teltaren.xxt.utils;

import java.security.MessageDigest;

/**
 * @Description: MD5 摘要，返回32位小写十六进制串
 */
public class MD5Util {

	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns a negative byte into 0–255, e.g. -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
