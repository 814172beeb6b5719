package com.a.b.d;

import com.a.b.g.ScaledSprite;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

/** Draws a set of scaled sprites tiled horizontally across the width of
 * this group, shifted by the scroll position. */
public final class TiledScroller extends Group {

	private int tileCount;

	private final Array<TileEntry> tiles = new Array<TileEntry>();

	public TiledScroller(float width, float height) {
		this.setSize(width, height);
	}

	protected float scrollX, scrollY;

	/** Sets the tiled background to scroll horizontally
	 * to the given position.
	 * @param x the horizontal scroll position
	 */
	public final void scrollTo(float x) {
		// scrollY is always reset to 0, so the entry.factor * sY term in drawChildren is always 0.
		this.scrollX = x;
		this.scrollY = 0;
	}

	public final void addTile(TileEntry tile) {
		tiles.add(tile);
		// drawChildren loops up to tileCount, so tiles must only be added through this method.
		++tileCount;
	}

	/**
	 * Only tile entries are drawn; actors added as children of this group are not.
	 */
	@Override
	protected final void drawChildren(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		final Array<TileEntry> list = this.tiles;

		for (int i = 0; i < tileCount; ++i) {
			TileEntry entry = list.get(i);

			final float width = this.getWidth();
			final float sX = this.scrollX, sY = this.scrollY;

			final float entryWidth = entry.actor.getWidth() * entry.actor.getScaleX();

			float offset = entryWidth, repeatsX = offset;
			// Wraps the scaled scroll into one tile width, then shifts it to zero or below so the
			// first copy starts at or left of the edge. E.g. tile width 100, scrollX 250, factor
			// 0.5: 125 % 100 = 25, then -75, drawing at -75, 25, 125 until reaching the group
			// width.
			offset = sX * entry.factor % offset;

			while (offset > 0) offset -= repeatsX;

			// The do-while draws at least one copy even when the group width is zero or less.
			do {
				TextureRegion region = entry.actor.getRegion();

				batch.draw(region,
						entry.actor.getX() + offset, entry.actor.getY() + entry.factor * sY,
						entry.actor.getOriginX(), entry.actor.getOriginY(),
						entry.actor.getWidth(), entry.actor.getHeight(),
						entry.actor.getScaleX(), entry.actor.getScaleY(),
						entry.actor.getRotation());

				offset += repeatsX;
			} while (offset < width);
		}
	}

	public static final class TileEntry {
		/** Factor applied to the scroll position for this entry */
		final float factor;

		/** The sprite to draw */
		final ScaledSprite actor;

		public TileEntry(float factor, ScaledSprite actor) {
			this.factor = factor;
			this.actor = actor;
		}
	}
}
