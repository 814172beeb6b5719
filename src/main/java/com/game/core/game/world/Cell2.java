/*
 * Holds one grid tile: its pooled sprite and an integer index.
 */
package com.game.core.game.world;

import com.game.engine.graphics.PooledSprite;

public final class Cell2{
    public static final byte[] ENCODED_DATA = new byte[]{-100, -65, 49, 54};
    public PooledSprite sprite;
    public int index;
}
