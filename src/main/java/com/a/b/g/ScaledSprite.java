/*
 * Draws the region held by a Sprite through the Batch, so the Sprite's own position, scale,
 * rotation and tint play no part; only the actor's values and color are used, with the color's
 * alpha multiplied by the parent's.
 */
package com.a.b.g;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor drawing a sprite with the actor's position, size, origin, scale and rotation. It starts
 * at the sprite's size.
 */
public final class ScaledSprite extends Actor {
	private final Sprite sprite;

	public ScaledSprite(Sprite sprite) {
		this.sprite = sprite;
		// The starting size is copied once; a later setSize changes only the drawn size, never the
		// Sprite.
		setSize(sprite.getWidth(), sprite.getHeight());
	}

	public TextureRegion getRegion() {
		// A Sprite is a TextureRegion, so the same object is handed out; changing its region
		// changes what draw shows.
		return sprite;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		// Alpha is multiplied down the actor tree: an actor alpha of 0.5 inside a group drawn at
		// 0.5 tints at 0.25.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(sprite, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
				getScaleX(), getScaleY(), getRotation());
	}
}
