/*
 * Turns text into lowercase hex DES ciphertext and back, building a new Cipher for each call so no
 * cipher state carries over between calls. The key string must encode to at least 8 UTF-8 bytes,
 * or DESKeySpec throws.
 */
package com.cmsc.cmmusic.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES（ECB, PKCS5 填充）加解密，密文为十六进制字符串。A 32-character id is two cipher blocks: the
 * encrypted form of an 11- or 12-character music id. The key's first 8 bytes are used.
 */
class DesUtils {

	private final String key;

	DesUtils(String key) {
		this.key = key;
	}

	String encrypt(String plainText) throws Exception {
		StringBuilder hex = new StringBuilder();
		// Each byte becomes two hex digits; the Formatter prints a negative byte unsigned, so -1
		// gives "ff".
		for (byte b : cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	String decrypt(String hexText) throws Exception {
		// Two hex characters make one byte, so an odd trailing character is dropped; a non-hex
		// pair throws NumberFormatException.
		byte[] bytes = new byte[hexText.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Example: "ff" parses to 255, and the cast to byte gives -1.
			bytes[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
