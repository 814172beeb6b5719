/*
 * Draws whichever region its FrameSprite shows at the actor's position and size; setFrame changes
 * that region in place, so a pooled actor can take up another tile's frame without being rebuilt.
 */
package com.game.engine.graphics;

import com.game.engine.sprite.FrameSprite;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor drawing the current frame of its FrameSprite at the actor's position and size. Instances
 * are kept in a Pool and reused for the tiles that scroll into view.
 */
public final class PooledSprite extends Actor {
	private final FrameSprite sprite;

	public PooledSprite(FrameSprite sprite) {
		this.sprite = sprite;
		// Starts at the sprite's size, which is the size of its first frame.
		setSize(sprite.getWidth(), sprite.getHeight());
	}

	public void setFrame(int frame) {
		// The frame index goes straight to the FrameSprite, so an index outside its list fails
		// there.
		sprite.setFrame(frame);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// Only position and size are used; the actor's origin, scale and rotation have no effect
		// on this draw.
		batch.draw(sprite, getX(), getY(), getWidth(), getHeight());
	}
}
