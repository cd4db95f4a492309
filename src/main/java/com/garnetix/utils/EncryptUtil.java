/*
 * Supplies two stateless request helpers: a signature that delegates to UserSession's MD5 hex
 * digest, and a body encoding with AES in CBC mode under one fixed key.
 */
package com.garnetix.utils;

import com.garnetix.engine.controller.UserSession;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名与请求体加密。<br>
 * The stand-in server checks signatures with encryptString.
 */
public final class EncryptUtil {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final SecretKeySpec KEY = new SecretKeySpec("garnetix-payload".getBytes(StandardCharsets.UTF_8), "AES");

	private EncryptUtil() {
	}

	/** The request signature: lower-case hex MD5 of the UTF-8 text. */
	public static String encryptString(String text) {
		return UserSession.md5Hex(text);
	}

	/** The body encoding: AES/CBC/PKCS5 of the UTF-8 text, output = random 16-byte IV followed by the cipher text. */
	public static byte[] nativeAES(String text) {
		try {
			byte[] iv = new byte[16];
			// A fresh random IV on each call makes equal texts encrypt differently, so a reader
			// must take the first 16 bytes as the IV.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// copyOf pads the array to its full length; e.g. a 20-byte text pads to 32 cipher
			// bytes, giving 48 bytes in all with the cipher text at offset 16.
			byte[] out = Arrays.copyOf(iv, 16 + body.length);
			System.arraycopy(body, 0, out, 16, body.length);
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
