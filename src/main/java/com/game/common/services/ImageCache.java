package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.game.common.util.ImageCipher;

import java.io.IOException;

/**
 * Holds the downloader that ImageLoader uses to fetch images not found on disk.
 */
public final class ImageCache {
   ImageDownloader downloader;

  public ImageCache (ImageDownloader downloader) {
    this.downloader = downloader;
  }

	/** Decodes a downloaded image and saves it to the disk cache before the wrapped callback gets it. */
	static final class CachingCallback implements ImageDownloader.ImageCallback {
		final ImageCache imageCache;
		final ImageDownloader.ImageCallback callback;
		final String cacheKey;

		CachingCallback (ImageCache cache, ImageDownloader.ImageCallback callback, String cacheKey) {
			this.imageCache = cache;
			this.callback = callback;
			this.cacheKey = cacheKey;
		}

		@Override
		public final void onError (String requestId, String error) {
			Gdx.app.error(getClass().getName(), "Error downloading image to cache, id: " + requestId);
			callback.onError(requestId, error);
		}

		@Override
		public final void onSuccess (String requestId, byte[] imageData) {
        try {
          // ImageCipher.cipher must be set before any download completes. The RuntimeException is
          // not caught by the IOException handler below.
          if (ImageCipher.cipher == null) {
              throw new RuntimeException("Not initialised");
            }

          final byte[] decodedData = ImageCipher.cipher.decode(imageData);

          try { /* Save the decoded data to the cache before giving it to the game. */
            DiskCache.save(cacheKey, decodedData);
          } catch (GdxRuntimeException exception) {
            // A failed write is only logged, and the decoded image is still delivered.
            Gdx.app.error(getClass().getName(), "Could not write cache data to file: " + cacheKey);
          }

          callback.onSuccess(requestId, decodedData);
        } catch (IOException e) {
          // When decoding fails, the wrapped callback receives the error.
          Gdx.app.error(getClass().getName(), "Error with download complete: " + e.getMessage(), e);
          callback.onError(requestId, e.getMessage());
        }
      }
	}
}
