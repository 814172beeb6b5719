/*
 * Holds the static image service and the byte checker. register must run first: it builds the
 * ImageLoader, gives it the cache and creates the shared cipher instance. Until then, fetchImage
 * fails on the null service. fetchImage only forwards to the loader, which answers through the
 * listener. decode lets downloaded bytes through unchanged once they decode as a Pixmap.
 */
package com.game.common.util;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.game.common.services.ImageCache;
import com.game.common.services.ImageLoader;

import java.io.IOException;

/**
 * The image-fetch service: register sets up the ImageLoader (the ImageService) with the downloads'
 * ImageCache and the cipher; fetchImage then loads a picture from the disk cache or the net.
 */
public final class ImageCipher {
	public interface ImageService {
		void setCache (Object cache);
		void loadImage (String url, String id, ImageListener listener);
	}

	public interface ImageListener {
		void onError (String id, String error);
		void onSuccess (String id, Pixmap pixmap);
	}

	/** Checks downloaded bytes before they are cached; set by register. */
	public static ImageCipher cipher;
	private static ImageService service;

	/**
	 * Each call replaces both statics, so a second register switches the cache for all later
	 * fetches.
	 */
	public static void register (ImageCache cache) {
		service = new ImageLoader();
		service.setCache(cache);
		cipher = new ImageCipher();
	}

	public static void fetchImage (String url, String id, ImageListener listener) {
		service.loadImage(url, id, listener);
	}

	/**
	 * Pictures are plain image files: the bytes are returned as they are once they decode as a
	 * Pixmap.
	 */
	public byte[] decode (byte[] data) throws IOException {
		try {
			// The Pixmap is built only to test decoding and is disposed at once to free its native
			// memory.
			new Pixmap(data, 0, data.length).dispose();
		} catch (GdxRuntimeException e) {
			// Any decoding failure becomes an IOException that carries libGDX's message.
			throw new IOException("Not an image: " + e.getMessage(), e);
		}
		return data;
	}
}
