/*
 * Supplies the initialization vector and a 16-byte key for Crypto.KeySource. buildKey assembles a
 * new key on each call from four byte arrays held by different classes, and getIv returns a shared
 * static array.
 */
package com.game.core.util;

import com.game.common.util.crypto.Crypto;
import com.a.a.game.GameInputHandler;
import com.a.a.game.GameScreen;
import com.game.core.game.world.Cell2;

public final class KeyProvider implements Crypto.KeySource {
    private static final byte[] iv = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static final byte[] partA = new byte[]{
            0x00, 0x00, 0x00, 0x00};

    @Override
    public final byte[] getIv() {
        // Returns the shared array itself, so a caller that changes it changes it for every later
        // call.
        return iv;
    }

    @Override
    public final byte[] buildKey() {
        byte[] key = new byte[16];
        // The key is made of four 4-byte parts placed one after another.
        for (int i = 0; i < 4; i++) {
            // Bytes 0-3 come from GameScreen.magicBytes, 4-7 from partA, 8-11 from
            // Cell2.ENCODED_DATA and 12-15 from GameInputHandler.magicBytes; each source needs at
            // least 4 bytes.
            key[i] = GameScreen.magicBytes[i];
            key[i + 4] = partA[i];
            key[i + 8] = Cell2.ENCODED_DATA[i];
            key[i + 12] = GameInputHandler.magicBytes[i];
        }
        return key;
    }
}
