/*
 * Tests the picture path end to end against a loopback HttpServer that counts requests. It serves
 * a small PNG for paths ending in /picture, an HTML page for /page, and a 404 otherwise. fetch
 * hands a URL to ImageCipher and then runs the Android application's posted runnables itself until
 * the listener stores a Pixmap or an error in result. The request count and the cache file's
 * timestamp show whether a fetch hit the disk or the network.
 */
package com.game.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.Array;
import com.game.android.AndroidLauncher;
import com.game.android.WindowTestRunner;
import com.game.common.util.CacheKeys;
import com.game.common.util.ImageCipher;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The players' pictures: downloaded (here from a local HTTP server) and kept in the disk cache for
 * a day, as the game's image service (ImageCipher over ImageLoader) does it.
 */
@RunWith(WindowTestRunner.class)
public class ImageLoaderTest {
	HttpServer server;
	String site;
	/**
	 * Incremented on the server's threads and read by the test thread, hence atomic.
	 */
	final AtomicInteger requests = new AtomicInteger();
	/** what the last fetch delivered: a Pixmap or an error message */
	Object result;

	@Before
	public void start () throws Exception {
		// the launcher makes the phone's libGDX (Gdx.app, Gdx.files, Gdx.net)
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		// A blank 4 by 4 RGBA picture encoded once as PNG; every /picture request gets these same
		// bytes.
		Pixmap picture = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		new PixmapIO.PNG().write(png, picture);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back below for the site address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			// getPath leaves out the query, so "200/picture?width=4&height=4" still ends in
			// /picture.
			byte[] body = path.endsWith("/picture") ? bytes : path.endsWith("/page") ? "<html></html>".getBytes() : null;
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// as GameApp sets it up once loaded
		ImageCipher.register(new ImageCache(new ImageDownloader()));
	}

	@After
	public void stop () {
		server.stop(0);
	}

	@Test
	public void aFreshPictureIsReadFromTheDiskAnExpiredOneFetchedAgain () throws Exception {
		String url = site + "200/picture?width=4&height=4";
		assertEquals(4, ((Pixmap)fetch(url)).getWidth());
		assertEquals(1, requests.get());
		FileHandle file = cached(url);
		assertTrue(file.exists());

		assertEquals(4, ((Pixmap)fetch(url)).getWidth());
		assertEquals("a fresh file is used", 1, requests.get());

		// Moving the file back 25 hours puts it past its one-day life, so the third fetch goes to
		// the server again.
		file.file().setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		assertEquals(4, ((Pixmap)fetch(url)).getWidth());
		assertEquals("an expired file is fetched again", 2, requests.get());
	}

	/**
	 * A failed download, or one that is no picture, reaches the listener as an error (the avatar
	 * keeps its placeholder) and caches nothing.
	 */
	@Test
	public void aFailedDownloadIsReported () throws Exception {
		String url = site + "200/missing";
		// A 404 arrives as "Response code 404" and writes no file. The HTML page is served with
		// 200 but is rejected because it is not a picture.
		assertEquals("Response code 404", fetch(url));
		assertFalse(cached(url).exists());
		url = site + "200/page";
		assertTrue(((String)fetch(url)).startsWith("Not an image"));
		assertFalse(cached(url).exists());
	}

	/** The disk cache's file for url (DiskCache keeps its folder from the first test of the JVM that used it). */
	static FileHandle cached (String url) throws Exception {
		// cacheDir is a static field read through reflection; the file inside it is named by
		// CacheKeys.fromUrl of the url.
		Field folder = DiskCache.class.getDeclaredField("cacheDir");
		folder.setAccessible(true);
		return ((FileHandle)folder.get(null)).child(CacheKeys.fromUrl(url));
	}

	/** Fetches url, running the phone's render-thread tasks until the listener has answered. */
	Object fetch (String url) throws Exception {
		// Cleared first, because the wait below ends as soon as result is non-null.
		result = null;
		ImageCipher.fetchImage(url, "200", new ImageCipher.ImageListener() {
			public void onError (String id, String error) {
				result = error;
			}

			public void onSuccess (String id, Pixmap pixmap) {
				result = pixmap;
			}
		});
		// No render loop runs here, so posted runnables are drained by hand. Each pass copies and
		// clears the list under its lock and runs the copy outside it, so a task posted meanwhile
		// waits for the next pass. After ten seconds the loop gives up and null is returned.
		Array<Runnable> runnables = ((AndroidApplication)Gdx.app).getRunnables();
		for (long end = System.currentTimeMillis() + 10000; result == null && System.currentTimeMillis() < end;) {
			Array<Runnable> due;
			synchronized (runnables) {
				due = new Array<Runnable>(runnables);
				runnables.clear();
			}
			for (Runnable runnable : due)
				runnable.run();
			Thread.sleep(10);
		}
		return result;
	}
}
