/*
 * Downloads images with HTTP GET away from the calling thread and reports bytes or errors to an
 * ImageCallback on the libGDX render thread. A DownloadTask runs on the executor, takes a
 * DownloadListener from the pool, sets its request id and callback, and passes the request to
 * Gdx.net. The listener treats any 2xx status as success and any other status, a cancellation or
 * an exception as an error. Every outcome is delivered through Gdx.app.postRunnable, so callbacks
 * run on the render thread where they can safely create graphics objects.
 */
package com.game.common.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;

public final class ImageDownloader implements Disposable {
   /**
    * Pool of response listeners, created with room for 3 before it grows.
    */
   Pool<DownloadListener> listenerPool;
   /**
    * Runs at most 3 download tasks at once.
    */
   AsyncExecutor executor;

	public interface ImageCallback {
		void onError(String requestId, String error);
		void onSuccess(String requestId, byte[] imageData);
	}

	/**
	 * Reused across requests; requestId and callback are overwritten each time the task takes it
	 * from the pool.
	 */
	static final class DownloadListener implements Net.HttpResponseListener {
		String requestId;
		ImageCallback callback;

		public DownloadListener () {
		}

		@Override
		public final void cancelled () {
			Gdx.app.error(getClass().getName(), "Download cancelled");

			if (callback != null) {
				Gdx.app.postRunnable(new Runnable() {
						@Override
						public final void run () {
							callback.onError(requestId, "Cancelled");
						}
					});
			}
		}

		@Override
		public final void handleHttpResponse (Net.HttpResponse response) {
			final int statusCode = response.getStatus().getStatusCode();

			// Example: 204 counts as success, while 304 goes to the error branch and reports
			// "Response code 304".
			if (statusCode >= 200 && statusCode < 300) {
				Gdx.app.debug(getClass().getName(), "Download succeeded, response code: " + statusCode + ", id: " + requestId);
				byte[] data = response.getResult();

				if (data == null) {
					// Falls back to the body read as a string, converted with the platform default
					// charset.
					data = response.getResultAsString().getBytes();
				}

				Gdx.app.debug(getClass().getName(), "  Length of data received: " + (data != null ? data.length: null));

				if (callback != null) {
					final byte[] result = data;
					// Posting delays onSuccess to the render thread, so it runs after this network
					// callback has returned.
					Gdx.app.postRunnable(new Runnable() {
							@Override
							public final void run () {
								callback.onSuccess(requestId, result);
							}
						});
				}
			} else {
				Gdx.app.error(getClass().getName(), "Download failed, response code: " + statusCode + ", id: " + requestId);

				if (callback != null) {
					Gdx.app.postRunnable(new Runnable() {
							@Override
							public final void run () {
								callback.onError(requestId, "Response code " + statusCode);
							}
						});
				}
			}
		}

		@Override
		public final void failed (final Throwable t) {
			Gdx.app.error(getClass().getName(), "Download failed with exception: " + t.getMessage() + ", id: " + requestId, t);

			if (callback != null) {
				Gdx.app.postRunnable(new Runnable() {
						@Override
						public final void run () {
							callback.onError(requestId, t.getMessage());
						}
					});
			}
		}
	}

	static final class DownloadTask implements AsyncTask {
		final ImageDownloader downloader;
		final String url;
		final ImageDownloader.ImageCallback callback;
		final String id;

		DownloadTask (ImageDownloader downloader, String url, ImageDownloader.ImageCallback callback, String id) {
			this.downloader = downloader;
			this.url = url;
			this.callback = callback;
			this.id = id;
		}

		@Override
		public final Object call () {
			Gdx.app.debug(downloader.getClass().getName(), "Downloading resource: " + url);

			Net.HttpRequest request = new Net.HttpRequest("GET");
			request.setUrl(url);

			ImageDownloader.DownloadListener listener = downloader.listenerPool.obtain();
			listener.requestId = id;
			listener.callback = callback;

			Gdx.net.sendHttpRequest(request, listener);
			return null;
		}
	}

	public ImageDownloader () {
		this.listenerPool = new Pool<DownloadListener>(3) {
				@Override
				protected final DownloadListener newObject () {
					return new DownloadListener();
				}
			};

		this.executor = new AsyncExecutor(3);
	}

	@Override
	public final void dispose () {
		// Shuts down the worker threads; tasks submitted afterward are not run.
		if (executor != null) {
			executor.dispose();
		}
	}
}
