/*
 * Loads an image by URL into a Pixmap, preferring bytes on disk under a key derived from the URL
 * while they are younger than maxAgeSeconds. On a hit the Pixmap is built at once on the caller's
 * thread; on a miss the download goes through the ImageCache's downloader. The download result
 * passes through ImageCache.CachingCallback, which decodes it with ImageCipher, saves the decoded
 * bytes and then hands them to the inner callback that builds the Pixmap. setCache must be called
 * before loadImage, which dereferences cache.
 */
package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.game.common.util.CacheKeys;
import com.game.common.util.ImageCipher;

public final class ImageLoader implements ImageCipher.ImageService {
	private long maxAgeSeconds;
	private ImageCache cache;

	public ImageLoader () {
		// 24 * 60 * 60 = 86400 seconds, one day.
		this.maxAgeSeconds = 24 * 60 * 60;
	}

	@Override
	public final void setCache (Object cache) {
		// Also rejects null, since instanceof is false for null.
		if (!(cache instanceof ImageCache)) {
			throw new IllegalArgumentException("Cache provider must be of type ImageCache");
		}

		this.cache = (ImageCache)cache;
	}

	@Override
	public final void loadImage (String url, String id, final ImageCipher.ImageListener listener) {
		ImageDownloader.ImageCallback callback = new ImageDownloader.ImageCallback() {
				@Override
				public final void onError (String id, String error) {
					listener.onError(id, error);
				}

				@Override
				public final void onSuccess (String id, byte[] data) {
					Pixmap pixmap = new Pixmap(data, 0, data.length);
					listener.onSuccess(id, pixmap);
				}
			};

		Gdx.app.debug(cache.getClass().getName(), "Requesting cached image width url: " + url);
		String cacheKey = CacheKeys.fromUrl(url);
		// Cached bytes younger than maxAgeSeconds are used without any network request.
		byte[] cachedData = DiskCache.loadIfFresh(cacheKey, maxAgeSeconds);

		if (cachedData != null) {
			Gdx.app.debug(cache.getClass().getName(), "Image found in cache. Id: " + id);
			// Cached bytes were saved after ImageCipher decoding, so they go straight to the
			// Pixmap without decoding again.
			callback.onSuccess(id, cachedData);
		} else {
			Gdx.app.debug(cache.getClass().getName(), "Image not found in cache, downloading. Id: " + id);
			ImageDownloader downloader = cache.downloader;
			ImageCache.CachingCallback cachingCallback = new ImageCache.CachingCallback(cache, callback, cacheKey);
			downloader.executor.submit(new ImageDownloader.DownloadTask(downloader, url, cachingCallback, id));
		}
	}
}
