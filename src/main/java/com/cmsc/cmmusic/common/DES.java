/*
 * Encrypts text to lowercase hex with the given key by delegating to a new DesUtils for each call.
 */
package com.cmsc.cmmusic.common;

/**
 * 密码加密：DES, hex text, as DesUtils.
 */
class DES {

	static String encryptDES(String plainText, String key) throws Exception {
		return new DesUtils(key).encrypt(plainText);
	}
}
