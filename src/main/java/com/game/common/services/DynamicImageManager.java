/*
 * Packs Pixmaps added at runtime into pages of a PixmapPacker and serves them by id as drawables
 * from a TextureAtlas. addImage packs a new id and marks the data dirty; getImage pushes packer
 * pages into the atlas textures while dirty, then wraps the named region. reset disposes the
 * current packer and atlas and creates fresh ones from the constructor's page size and format.
 * After clear both are null, so addImage and getImage log an error and do nothing, and getImage
 * returns null.
 */
package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

public final class DynamicImageManager implements Disposable {
  private boolean dirty;
  private int width;
  private int height;
  private Pixmap.Format format;
  private PixmapPacker packer;
  private TextureAtlas atlas;

  public DynamicImageManager (int width, int height, Pixmap.Format format) {
    this.width = width;
    this.height = height;
    this.format = format;

    reset();
  }

  public final TextureRegionDrawable getImage (String id) {
    Gdx.app.debug(getClass().getName(), "Getting dynamic image: " + id);
    TextureRegionDrawable image = null;

    if (packer == null || atlas == null) {
      Gdx.app.error(getClass().getName(), "Cloud packer / atlas already destroyed. Ignoring image");
    } else {
      if (dirty) {
        // Creates or updates atlas textures from the packer pages with linear filtering and no
        // mipmaps.
        packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
      }
      // An id that was never packed makes findRegion return null.
      image = new TextureRegionDrawable(atlas.findRegion(id));
    }

    return image;
  }

  public final void clear () {
    Gdx.app.debug(getClass().getName(), "Clearing image data.");

    if (atlas != null) {
      atlas.dispose();
    }
    // The packer disposes the page pixmaps that no atlas texture holds yet.
    if (packer != null) {
      packer.dispose();
    }

    atlas = null;
    packer = null;
  }

  public final void addImage (String id, Pixmap image) {
    Gdx.app.debug(getClass().getName(), "Added image: " + id + ", data size: " + image.getWidth() + "x" + image.getHeight());

    if (packer == null) {
      Gdx.app.error(getClass().getName(), "CloudPacker has already been destroyed. Ignoring image.");
    } else {
      // A duplicate id is rejected with an error log, keeping the first image.
      if (!containsImage(id)) {
        packer.pack(id, image);
        dirty = true;
      } else {
        Gdx.app.error(getClass().getName(), "CloudPacker already contains id. Ignoring image.");
      }
    }
  }

  public final void reset () {
    Gdx.app.debug(getClass().getName(), "Resetting image manager.");
    clear();

    // Pages of width by height in the given format, 2 pixels of padding between images, no
    // duplicated borders.
    packer = new PixmapPacker(width, height, format, 2, false);
    atlas = new TextureAtlas();

    dirty = false;
  }

  /**
   * Dereferences packer, so it is only valid between reset and clear.
   */
  public final boolean containsImage (String id) {
    return packer.getPageIndex(id) != -1;
  }

  /**
   * Releases only the atlas; the packer is released by clear.
   */
  @Override public final void dispose () {
    if (atlas != null) {
      atlas.dispose();
    }
  }
}
