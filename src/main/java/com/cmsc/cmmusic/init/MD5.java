/*
 * Computes an MD5 digest and renders bytes as lowercase hex; a 16-byte digest gives 32 characters.
 */
package com.cmsc.cmmusic.init;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
class MD5 {

	static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this wraps a checked exception that is not
			// expected into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lowercase hex, two characters per byte.
	 */
	static String bytes2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff prints a negative byte unsigned, so -1 gives "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
