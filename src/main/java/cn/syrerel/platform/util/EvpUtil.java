/*
 * Hashes UTF-8 text with MD5 and returns 32 lowercase hex digits; any type other than 1 throws
 * RuntimeException.
 */
package cn.syrerel.platform.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要计算；类型1为MD5，输出小写十六进制
 */
public class EvpUtil {
	public static String encrypt(int type, String text) {
		if(type != 1) {
			throw new RuntimeException(String.format("encrypt do not suppert the type:%d", type));
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for(byte b : digest) {
				// Masking gives a value from 0 to 255, so each byte becomes exactly two digits,
				// e.g. -1 becomes ff.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
