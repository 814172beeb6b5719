package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.async.AsyncTask;

/**
 * Runs on an executor thread. It only sends the request, and the response arrives later through
 * the listener.
 */
final class ImageDownloader$2 implements AsyncTask {
		final ImageDownloader downloader;
		final String url;
		final ImageDownloader.ImageCallback callback;
		final String id;

		ImageDownloader$2 (ImageDownloader downloader, String url, ImageDownloader.ImageCallback callback, String id) {
			this.downloader = downloader;
			this.url = url;
			this.callback = callback;
			this.id = id;
		}

		@Override
		public final Object call () {
			ImageDownloader downloader = this.downloader;
			String url = this.url;
			ImageDownloader.ImageCallback callback = this.callback;
			String id = this.id;
			Gdx.app.debug(downloader.getClass().getName(), "Downloading resource: " + url);

			Net.HttpRequest postHttp = new Net.HttpRequest("GET");
			postHttp.setUrl(url);

			// Pooled listeners are reused, so both fields must be set for every request.
			ImageDownloader.DownloadListener listener = downloader.requestPool.obtain();
			listener.requestId = id;
			listener.callback = callback;

			Gdx.net.sendHttpRequest(postHttp, listener);
			// The AsyncTask result is not used.
			return null;
		}
}
