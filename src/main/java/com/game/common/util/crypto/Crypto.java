package com.game.common.util.crypto;

/** Holds what the game's encryption is built from. */
public final class Crypto {
	/** Supplies the bytes the cipher works with. */
	public interface KeySource {
		/** @return the stored 16 bytes, used as the cipher's initialisation vector */
		public byte[] getIv();

		/** @return the 16-byte AES key, put together from its parts */
		public byte[] buildKey();
	}
}
