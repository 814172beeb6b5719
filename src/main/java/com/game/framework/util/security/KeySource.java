/*
 * Wraps AES in CBC mode around a Crypto.KeySource. The source's built key and stored IV set up a
 * new Cipher on each call. encrypt turns UTF-8 text into Base64, and decrypt reverses it. Any
 * GeneralSecurityException is rethrown as an IOException. The static instance is null until
 * start-up sets it, and getInstance returns exactly that field.
 */
package com.game.framework.util.security;

import com.badlogic.gdx.utils.Base64Coder;
import com.game.common.util.crypto.Crypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts and decrypts short texts, such as the stored hi-score, with the key its source gives. */
public final class KeySource {
	/** The instance the game uses; set at start-up, before anything is encrypted. */
	public static KeySource instance;

	/**
	 * Asked for its key and IV on each encrypt and decrypt; nothing is cached here.
	 */
	private final Crypto.KeySource source;

	public KeySource (Crypto.KeySource source) {
		this.source = source;
	}

	public static KeySource getInstance () {
		return instance;
	}

	/** @return the text encrypted with AES (CBC, PKCS5 padding) and written as Base64 */
	public String encrypt (String text) throws IOException {
		try {
			// The steps run as UTF-8 bytes, then the AES output, then Base64 characters; the
			// result is always a whole number of 16-byte blocks before Base64, so even empty text
			// gives 16 bytes.
			return new String(Base64Coder.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8))));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** @return the text that {@link #encrypt(String)} turned into the given Base64 */
	public String decrypt (String text) throws IOException {
		try {
			// The steps mirror encrypt in reverse. A wrong key or damaged text shows up as a
			// padding failure, which is a GeneralSecurityException and so becomes an IOException;
			// bad Base64 throws from Base64Coder and is not wrapped.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64Coder.decode(text)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private Cipher cipher (int mode) throws GeneralSecurityException {
		// The key is the one the source builds from its parts; the IV is the one it stores.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A 16-byte key selects AES-128; an IV of any length other than 16 makes init throw, which
		// also ends up as an IOException.
		cipher.init(mode, new SecretKeySpec(source.buildKey(), "AES"), new IvParameterSpec(source.getIv()));
		return cipher;
	}
}
