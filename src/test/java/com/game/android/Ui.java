/*
 * Helpers the window tests call to act as a player and to inspect the game. They read GameApp's
 * screen manager to tell splash, menu and run apart. They hand touches and keys straight to the
 * current input processor, and walk the scene2d tree of the stage that receives input to find
 * labels and buttons. Checks are polled through GameWindow's waitUntil and fail as JUnit
 * assertions. resetFacebook and keepLinks replace process-wide static state, so a test calls them
 * before the game relies on that state.
 */
package com.game.android;

import static org.junit.Assert.assertTrue;

import com.a.a.game.GameScreen;
import com.a.b.e.ScreenManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.game.core.GameApp;
import com.game.core.screens2.MenuScreen;
import com.game.core.screens2.SplashScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the window tests do as a player: get past the splash, start a run, find what is on screen. */
public final class Ui {
	private Ui () {
	}

	/**
	 * From the start to the menu: the splash is tapped (pressed in the frame that finds it, so that
	 * the press never lands on the menu) and the menu comes up.
	 */
	static void toMenu (GameWindow w) throws Exception {
		final GameApp game = (GameApp)w.listener();
		final int x = GameWindow.WIDTH / 2, y = GameWindow.HEIGHT / 2;
		// The splash counts only while it is the current transition and the manager's phase is not
		// READY. The first wait also accepts the menu, because the splash may already be gone by
		// then.
		final Callable<Boolean> splash = () -> game.screens.currentTransition instanceof SplashScreen
			&& game.screens.phase != ScreenManager.States.READY;
		assertTrue("the splash or the menu shows", w.waitUntil(30, () -> splash.call() || onMenu(game)));
		// Returns false without pressing when the splash has already gone, so the later touchUp is
		// skipped as well.
		boolean onSplash = w.call(() -> {
			if (!splash.call()) return false;
			Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
			return true;
		});
		// A release is sent only after a press was made, so every touchDown here gets exactly one
		// touchUp.
		if (onSplash) w.touchUp(x, y);
		assertTrue("the menu is on screen", w.waitUntil(30, () -> onMenu(game)));
	}

	/** The first start's connect prompt comes up and is closed with Later. */
	static void later (GameWindow w) throws Exception {
		assertTrue("the connect prompt", w.waitUntil(10, () -> button("Later") != null));
		w.tap(w.call(() -> button("Later")));
		assertTrue(w.waitUntil(10, () -> button("Later") == null));
	}

	/**
	 * A MenuScreen that is still transitioning in does not count; the phase must already be
	 * RUNNING.
	 */
	static boolean onMenu (GameApp game) {
		return game.screens.currentScreen instanceof MenuScreen && game.screens.phase == ScreenManager.States.RUNNING;
	}

	/** A tap on the menu's background starts a run; returns once it runs. */
	static GameScreen startRun (GameWindow w) throws Exception {
		final GameApp game = (GameApp)w.listener();
		w.tap(GameWindow.WIDTH / 2, GameWindow.HEIGHT / 2);
		// The wait also needs a non-null mode, so the returned screen always has a state that
		// runToEnd and playUntil can read.
		assertTrue("the run starts", w.waitUntil(30, () -> game.screens.currentScreen instanceof GameScreen
			&& game.screens.phase == ScreenManager.States.RUNNING && ((GameScreen)game.screens.currentScreen).mode != null));
		return (GameScreen)game.screens.currentScreen;
	}

	/** Plays until the run has ended (the tutorial's hints tapped away), dying on purpose once minMetres are run. */
	static void runToEnd (GameWindow w, final GameScreen run, final int minMetres) throws Exception {
		assertTrue("the run ends", playUntil(w, run, 60, () -> {
			// Evaluated on every poll. Once the run is RUNNING at minMetres or more, F10 is sent
			// again each poll until the mode reads ENDED. With minMetres 0, the first RUNNING poll
			// already sends it.
			if (run.mode == GameScreen.GameState.RUNNING && metres(run) >= minMetres) {
				// the game's key that ends a run at once
				Gdx.input.getInputProcessor().keyDown(Input.Keys.F10);
			}
			return run.mode == GameScreen.GameState.ENDED;
		}));
	}

	/** Plays (the tutorial's hints tapped away) until condition holds (true) or seconds pass (false). */
	static boolean playUntil (GameWindow w, final GameScreen run, double seconds, final Callable<Boolean> condition) throws Exception {
		return w.waitUntil(seconds, () -> {
			if (run.mode == GameScreen.GameState.TUTORIAL) {
				// A press and release at (10, 200) is sent on every poll that finds the TUTORIAL
				// mode, so each hint is tapped away as it appears.
				Gdx.input.getInputProcessor().touchDown(10, 200, 0, Input.Buttons.LEFT);
				Gdx.input.getInputProcessor().touchUp(10, 200, 0, Input.Buttons.LEFT);
			}
			return condition.call();
		});
	}

	static int metres (GameScreen run) {
		// The HUD label reads like "123 m", which gives 123 after " m" is removed and the rest
		// trimmed. Any other text throws NumberFormatException.
		return Integer.parseInt(run.hud.distanceLabel.getText().toString().replace(" m", "").trim());
	}

	/** From now on the links the game opens are kept in the returned list instead of going to a browser. */
	static List<String> keepLinks (GameWindow w) throws Exception {
		// A copy-on-write list, because openURI adds to it on whatever thread the game calls it
		// from while the test thread reads it.
		final List<String> links = new java.util.concurrent.CopyOnWriteArrayList<String>();
		// Gdx.net is replaced as a whole by an Lwjgl3Net with a default configuration. Only
		// openURI is changed: it records the URI and reports it as opened.
		w.perform(() -> Gdx.net = new Lwjgl3Net(new Lwjgl3ApplicationConfiguration()) {
			@Override
			public boolean openURI (String uri) {
				links.add(uri);
				return true;
			}
		});
		return links;
	}

	/** The stage the player touches now (the menu's, or the run's HUD). */
	static Stage stage () {
		Object input = Gdx.input.getInputProcessor();
		// When input goes through an InputMultiplexer, its first processor is taken as the stage.
		// Any other processor type makes the cast throw.
		return input instanceof Stage ? (Stage)input : (Stage)((com.badlogic.gdx.InputMultiplexer)input).getProcessors().first();
	}

	/** The texts of the visible labels on the stage the player touches, in drawing order. */
	static List<String> texts () {
		List<String> texts = new ArrayList<String>();
		texts(stage().getRoot(), texts);
		return texts;
	}

	private static void texts (Actor actor, List<String> texts) {
		// An invisible actor hides its whole subtree, so neither it nor its children are listed.
		if (!actor.isVisible()) return;
		if (actor instanceof Label) texts.add(((Label)actor).getText().toString());
		if (actor instanceof Group) for (Actor child : ((Group)actor).getChildren()) texts(child, texts);
	}

	/** The visible text button with this text on the stage the player touches, or null. */
	public static Actor button (String text) {
		return find(stage().getRoot(), text);
	}

	/** The visible button of the skin's button style of this name (e.g. "sound") on the stage the player touches, or null. */
	static Actor styled (GameWindow w, String style) {
		Skin skin = ((GameApp)w.listener()).screens.assets.get("static/uiskin.json", Skin.class);
		return find(stage().getRoot(), skin.get(style, Button.ButtonStyle.class));
	}

	/** The visible button drawn with the skin's drawable of this name (e.g. "fb_signin") on the stage the player touches, or null. */
	static Actor drawn (GameWindow w, String drawable) {
		Skin skin = ((GameApp)w.listener()).screens.assets.get("static/uiskin.json", Skin.class);
		return find(stage().getRoot(), skin.getDrawable(drawable));
	}

	/**
	 * One search serves three lookups. A String matches a TextButton's text, and a ButtonStyle or
	 * Drawable matches a Button by identity with its style or its style's up drawable. The first
	 * match in depth-first order is returned, and invisible subtrees are skipped.
	 */
	private static Actor find (Actor actor, Object text) {
		if (!actor.isVisible()) return null;
		if (actor instanceof TextButton && ((TextButton)actor).getText().toString().equals(text)) return actor;
		if (actor instanceof Button && (((Button)actor).getStyle() == text || ((Button)actor).getStyle().up == text)) return actor;
		if (actor instanceof Group) {
			for (Actor child : ((Group)actor).getChildren()) {
				Actor found = find(child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * The Facebook stand-in as a new device meets it: an empty store with no failing requests, no
	 * one signed in, and the login's settings back to their defaults.
	 */
	public static void resetFacebook () {
		// Empties every static store of GraphRequest and signs out token and profile. The login's
		// user id, name and publish grant are then read from system properties, so a run can
		// change them with -D, and cancel and error are cleared.
		GraphRequest.users.clear();
		GraphRequest.scores.clear();
		GraphRequest.achievements.clear();
		GraphRequest.feed.clear();
		GraphRequest.requests.clear();
		GraphRequest.failures.clear();
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		LoginManager.userId = System.getProperty("facebook.user.id", "100000000000001");
		LoginManager.userName = System.getProperty("facebook.user.name", "Local Player");
		LoginManager.grantPublish = Boolean.parseBoolean(System.getProperty("facebook.grant.publish", "true"));
		LoginManager.cancel = false;
		LoginManager.error = null;
	}

	/** The field of this name in object (declared by its class or a superclass), read past its access. */
	@SuppressWarnings("unchecked")
	public static <T> T field (Object object, String name) throws Exception {
		// Walks from the runtime class up to Object and returns the first declared field of that
		// name, so a subclass field hides one of the same name above it. The cast to T is
		// unchecked and only fails where the caller uses the value.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T)field.get(object);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
