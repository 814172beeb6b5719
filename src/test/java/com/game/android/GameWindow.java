/*
 * Ties a Robolectric-built launcher to a real LWJGL3 window through Frames, a listener that wraps
 * the game's listener. Frames idles the Android main looper before each game frame, starts the
 * script thread after the game is created, and exits when the script ends or the time limit
 * passes. State crosses threads only through volatile fields: app is set by the render thread and
 * read by the script, scriptDone and scriptFailure go the other way, and closed tells a waiting
 * script the window is gone. run rethrows the script's failure once the window has closed.
 */
package com.game.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Starts a launcher activity the way the phone would, here: Robolectric builds the activity (its
 * onCreate hands the game to libGDX), then libGDX's LWJGL3 backend runs the activity's
 * ApplicationListener in a real window (under Xvfb), and the phone's main looper is idled once a
 * frame, its clock following the real one, so Handler messages, postDelayed and runOnUiThread reach
 * the Android side.
 * <p>
 * Lwjgl3Application blocks its thread until the window closes, and in Robolectric's paused looper
 * mode the main looper belongs to the test thread: so the window runs on the test thread (which is
 * then also the render thread and the phone's UI thread), and a test's {@link Script} runs on a
 * thread of its own, reaching the game through {@link #call} and {@link #perform}, which run on the
 * render thread between frames. The window closes when the script returns, or fails the run when the
 * time limit passes first. Use it from a test run by {@link WindowTestRunner}:
 *
 * <pre>
 * GameWindow window = new GameWindow(AndroidLauncher.class);
 * window.run(30, w -&gt; {
 * 	GameApp game = (GameApp) w.listener();
 * 	assertTrue(w.waitUntil(10, () -&gt; game.screens.currentScreen instanceof MenuScreen));
 * 	w.tap(400, 240);
 * });
 * </pre>
 *
 * One GameWindow is one device: its libGDX preferences live in a temporary directory of its own
 * (LWJGL would keep them under the home directory, shared by every test), and running the same
 * GameWindow again is a restart of the game on that device. Static fields of the game's classes
 * are not reset between runs: Robolectric keeps one class loader for all tests of one config.
 */
public final class GameWindow {
	/** -Dplay=true: {@link #play()} is for a person, who closes the window when done */
	public static final boolean PLAY = Boolean.getBoolean("play");
	/** the window's size, a phone held in landscape */
	public static final int WIDTH = 800, HEIGHT = 480;

	/** A test's steps, run on a thread of its own while the window runs. */
	public interface Script {
		void run (GameWindow window) throws Exception;
	}

	private final Class<? extends AndroidApplication> launcher;
	private final File prefsDir;
	private AndroidApplication activity;
	private ApplicationListener listener;
	/**
	 * Set in Frames.create on the render thread; the script thread starts only after that, so call
	 * never sees it null.
	 */
	private volatile Application app;
	/**
	 * Set when the Lwjgl3Application constructor returns, even by an exception, so a script
	 * waiting in call stops waiting.
	 */
	private volatile boolean closed;
	private volatile boolean scriptDone;
	/**
	 * True only when the limit passed before the script finished.
	 */
	private volatile boolean timedOut;
	private volatile Throwable scriptFailure;

	/**
	 * A new device with no preferences and no one signed in to Facebook; the game's local files
	 * (game.localDir) are cleared too.
	 */
	public GameWindow (Class<? extends AndroidApplication> launcher) throws IOException {
		this.launcher = launcher;
		// The Facebook stand-in keeps the signed-in player in static fields, which outlive a test.
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		// The phone's log (android.util.Log) goes to the console.
		ShadowLog.stream = System.out;
		// The directory lives as long as the JVM and is deleted only at shutdown, so later runs of
		// this GameWindow find the preferences the first one saved.
		prefsDir = java.nio.file.Files.createTempDirectory("game-prefs").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run () {
				deleteTree(prefsDir);
			}
		});
		// Only the directory's contents are removed; listFiles returns null when the property
		// names no directory, and then nothing happens.
		String localDir = System.getProperty("game.localDir");
		if (localDir != null) {
			File[] files = new File(localDir).listFiles();
			if (files != null) {
				for (File file : files) {
					deleteTree(file);
				}
			}
		}
	}

	/**
	 * Starts the game and runs script on its own thread; returns when the script has returned and
	 * the window has closed. Rethrows what the script threw; fails when limitSeconds pass first.
	 */
	public void run (double limitSeconds, Script script) throws Exception {
		// The limit turns into nanoseconds: 150 seconds gives 150,000,000,000.
		open(script, (long)(limitSeconds * 1e9), prefsDir.getAbsolutePath() + File.separator);
		// The time limit is checked first; a failure the script recorded before the window closed
		// is kept as the cause.
		if (timedOut) {
			throw new AssertionError("the window's time limit of " + limitSeconds + " s passed", scriptFailure);
		}
		// The script's own exception or AssertionError is rethrown as it is, so JUnit reports the
		// original failure.
		if (scriptFailure instanceof Exception) {
			throw (Exception)scriptFailure;
		}
		if (scriptFailure instanceof Error) {
			throw (Error)scriptFailure;
		}
	}

	/** Starts the game for a person and returns once its window is closed; preferences are LWJGL's own (~/.prefs/). */
	public void play () throws Exception {
		// No script and an unbounded limit, so only closing the window ends the game.
		open(null, Long.MAX_VALUE, null);
	}

	private void open (final Script script, long limitNanos, String preferencesDirectory) throws Exception {
		// setup() runs onCreate, which builds GameApp; its listener is fetched for each run, so a
		// second run builds a new activity and game.
		activity = Robolectric.buildActivity(launcher).setup().get();
		listener = activity.getApplicationListener();
		// The flags are reset because one GameWindow may open several times.
		closed = false;
		scriptDone = false;
		timedOut = false;
		scriptFailure = null;
		Thread driver = null;
		if (script != null) {
			driver = new Thread(new Runnable() {
				@Override
				public void run () {
					try {
						script.run(GameWindow.this);
					} catch (Throwable t) {
						scriptFailure = t;
					} finally {
						scriptDone = true;
					}
				}
			}, "game-window-script");
			// Daemon, so a script still stuck after the join below cannot keep the JVM alive.
			driver.setDaemon(true);
		}

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(launcher.getSimpleName());
		config.setWindowedMode(WIDTH, HEIGHT);
		config.setForegroundFPS(60);
		if (preferencesDirectory != null) {
			config.setPreferencesConfig(preferencesDirectory, Files.FileType.Absolute);
		}
		try {
			// Blocks this thread, the test thread, for the window's whole life.
			new Lwjgl3Application(new Frames(driver, limitNanos), config);
		} finally {
			closed = true;
		}
		if (driver != null) {
			// Waits at most 5 s for the script once the window has closed; after a timeout it may
			// still be running, and a failure it records later is not seen.
			driver.join(5000);
		}
	}

	/** The launcher's ApplicationListener, the game itself. */
	public ApplicationListener listener () {
		return listener;
	}

	/** The launcher activity, as Robolectric built it. */
	public AndroidApplication activity () {
		return activity;
	}

	/** Runs task on the render thread before the next frame and returns its result. */
	public <T> T call (Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		// libGDX runs posted runnables on the render thread at the start of the next loop pass.
		app.postRunnable(future);
		while (true) {
			try {
				// Waits in 50 ms steps so a closed window is noticed rather than waited on
				// forever.
				return future.get(50, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				if (closed) {
					throw new IllegalStateException("the window has closed");
				}
			} catch (ExecutionException e) {
				// The task's own exception is unwrapped, so an assertion inside call fails like
				// one in the script.
				Throwable cause = e.getCause();
				if (cause instanceof Exception) {
					throw (Exception)cause;
				}
				if (cause instanceof Error) {
					throw (Error)cause;
				}
				throw e;
			}
		}
	}

	/** Runs task on the render thread before the next frame and waits for it. */
	public void perform (final Runnable task) throws Exception {
		call(new Callable<Void>() {
			@Override
			public Void call () {
				task.run();
				return null;
			}
		});
	}

	/** Checks condition on the render thread once a frame until it holds (true) or seconds pass (false). */
	public boolean waitUntil (double seconds, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + (long)(seconds * 1e9);
		while (true) {
			// Each call waits for the next frame, so the condition is checked once a frame and at
			// least once even for 0 s; at 60 fps, 10 s gives about 600 checks.
			if (call(condition)) {
				return true;
			}
			// The deadline is checked after the condition, so a condition that holds on the last
			// check still counts.
			if (System.nanoTime() > end) {
				return false;
			}
		}
	}

	/** Lets the game run for the given number of frames. */
	public void waitFrames (int frames) throws Exception {
		for (int i = 0; i < frames; i++) {
			// Each empty task returns only after the next frame's runnables ran, so this waits
			// about one frame per step.
			perform(new Runnable() {
				@Override
				public void run () {
				}
			});
		}
	}

	/** A finger (the left mouse button) goes down at x, y in window pixels, y down from the top. */
	public void touchDown (final int x, final int y) throws Exception {
		perform(new Runnable() {
			@Override
			public void run () {
				// Whatever input processor the game has set gets the touch, as pointer 0.
				Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
			}
		});
	}

	/** The finger goes up at x, y in window pixels. */
	public void touchUp (final int x, final int y) throws Exception {
		perform(new Runnable() {
			@Override
			public void run () {
				Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT);
			}
		});
	}

	/**
	 * A tap at x, y in window pixels: down and up in one frame, as a quick tap reaches libGDX on the
	 * phone. Between two frames the game could show a dialog, and Dialog.show cancels the touch
	 * that is down, so the tap would be lost.
	 */
	public void tap (final int x, final int y) throws Exception {
		perform(new Runnable() {
			@Override
			public void run () {
				Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
				Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT);
			}
		});
	}

	/** A tap on the middle of actor, which must be on a stage. */
	public void tap (final Actor actor) throws Exception {
		// Stage coordinates are read on the render thread, where the stage changes.
		Vector2 point = call(new Callable<Vector2>() {
			@Override
			public Vector2 call () {
				// A 100 by 40 actor is tapped at its local (50, 20), which is carried through
				// stage to window pixels with y counted down from the top.
				Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
				return actor.getStage().stageToScreenCoordinates(middle);
			}
		});
		// Rounded to whole pixels, as touch events carry ints.
		tap(Math.round(point.x), Math.round(point.y));
	}

	/** A key press: down in one frame, up in the next (keycodes of com.badlogic.gdx.Input.Keys). */
	public void key (final int keycode) throws Exception {
		perform(new Runnable() {
			@Override
			public void run () {
				Gdx.input.getInputProcessor().keyDown(keycode);
			}
		});
		// A second perform puts keyUp in the next frame, so the game sees the key held for one
		// frame.
		perform(new Runnable() {
			@Override
			public void run () {
				Gdx.input.getInputProcessor().keyUp(keycode);
			}
		});
	}

	private static void deleteTree (File file) {
		// listFiles is null for a plain file, so recursion stops there; children go first because
		// File.delete fails on a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		// A failed delete returns false and is ignored.
		file.delete();
	}

	/** Hands the game's frames to the game, idling the phone's main looper before each. */
	private final class Frames implements ApplicationListener {
		private final Thread driver;
		private final long limitNanos;
		private long start;
		/**
		 * The milliseconds the looper was already moved on, so each frame moves it only by the new
		 * time.
		 */
		private long idledMillis;

		Frames (Thread driver, long limitNanos) {
			this.driver = driver;
			this.limitNanos = limitNanos;
		}

		@Override
		public void create () {
			app = Gdx.app;
			// The clock starts here, so the time limit counts from the game's creation and not
			// from building the activity.
			start = System.nanoTime();
			listener.create();
			if (driver != null) {
				// The script starts only after the game's create, so it never reaches a half-built
				// game.
				driver.start();
			}
		}

		@Override
		public void resize (int width, int height) {
			listener.resize(width, height);
		}

		@Override
		public void render () {
			long elapsed = System.nanoTime() - start;
			// The main looper's clock moves on with the real one, in whole milliseconds.
			long millis = elapsed / 1000000 - idledMillis;
			// Runs each Handler message and postDelayed task that falls due in that span before
			// the game's frame, so Android-side answers reach the frame in which they fall due.
			shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
			idledMillis += millis;
			listener.render();
			// Checked after the frame, so the frame in which the script ended is still drawn; play
			// has no driver and never exits here.
			if (driver != null && (scriptDone || elapsed > limitNanos)) {
				// timedOut is set only when the script is still running, so a script that ended on
				// time is never reported as late.
				timedOut = !scriptDone;
				// exit ends the loop after this pass, which closes the window and returns the
				// constructor in open.
				Gdx.app.exit();
			}
		}

		@Override
		public void pause () {
			listener.pause();
		}

		@Override
		public void resume () {
			listener.resume();
		}

		@Override
		public void dispose () {
			listener.dispose();
		}
	}
}
