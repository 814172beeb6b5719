/*
 * Switches a Sprite among a fixed list of regions by index, without changing its size.
 */
package com.game.engine.sprite;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * A sprite showing one region of a list at a time; frame n is the n-th region, so an atlas' regions
 * count in the order the atlas lists them. The size stays that of the first region.
 */
public final class FrameSprite extends Sprite {
	private final Array<? extends TextureRegion> frames;

	public FrameSprite(Array<? extends TextureRegion> frames) {
		// The Sprite takes the first region's size; libGDX's Array.first throws on an empty list.
		super(frames.first());
		this.frames = frames;
	}

	public void setFrame(int frame) {
		// setRegion keeps the sprite's size, so a frame larger or smaller than the first is
		// stretched to that size; an index at or past the list's size throws.
		setRegion(frames.get(frame));
	}
}
