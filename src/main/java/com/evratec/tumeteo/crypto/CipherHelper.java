package com.evratec.tumeteo.crypto;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the servers' encrypted responses: Base64 text of AES/ECB/PKCS5Padding-encrypted UTF-8.
 */
public class CipherHelper {

	/** 128-bit key shared with the servers. */
	public static final String KEY = "tUm3t30-MAD-2013";

	/**
	 * Throws an IOException, as for a failed download, when the text is not Base64 or does not
	 * decrypt under the key.
	 */
	public static String decrypt(String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		try {
			byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
			return new String(plain, "UTF-8");
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IOException("Unreadable response", e);
		}
	}
}
