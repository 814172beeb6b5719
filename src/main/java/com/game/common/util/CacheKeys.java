/*
 * Turns a url into a fixed-length hex name: MD5 over the url's UTF-8 bytes, two lowercase hex
 * digits per byte.
 */
package com.game.common.util;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CacheKeys {
	/**
	 * A file name for DiskCache: the hex MD5 of the url, so any url gives a short, safe name.
	 */
	public static String fromUrl (String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			StringBuilder key = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives 0..255, so each of the 16 digest bytes yields exactly
				// two digits and the key is always 32 characters long.
				key.append(String.format("%02x", b & 0xff));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			// Rethrown unchecked, so callers need no checked exception.
			throw new GdxRuntimeException(e);
		}
	}
}
