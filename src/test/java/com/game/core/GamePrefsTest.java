/*
 * Checks GamePrefs' stored best distance on the preferences the launcher sets up, with the key
 * source set here by hand. It covers a missing value, a round trip, another player's id, and a
 * value written without encryption.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.game.android.AndroidLauncher;
import com.game.android.WindowTestRunner;
import com.game.core.util.KeyProvider;
import com.game.framework.util.security.KeySource;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The best distance kept on the device, in the phone's preferences. */
@RunWith(WindowTestRunner.class)
public class GamePrefsTest {
	/**
	 * The best is stored encrypted and read back by its own player only: another player's id, a
	 * value that does not decrypt, and no value all read as 0.
	 */
	@Test
	public void bestReadsBackForItsPlayerOnly () {
		// the launcher makes the phone's libGDX (Gdx.app and its preferences); GameApp.create sets the key
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		// Set before any GamePrefs use, because the stored best is encrypted and decrypted with
		// this key.
		KeySource.instance = new KeySource(new KeyProvider());
		GamePrefs prefs = new GamePrefs("player-1");
		assertEquals("no value", 0, prefs.getCachedScore());

		prefs.setCachedScore(120);
		// The raw preference string must not contain 120 as plain text.
		assertFalse("kept encrypted", prefs.prefs.getString("hiScore").contains("120"));
		assertEquals(120, new GamePrefs("player-1").getCachedScore());
		assertEquals("another player's id", 0, new GamePrefs("player-2").getCachedScore());

		// Base64 of "player-1/120" without encryption does not decrypt, so even the matching
		// player reads 0.
		prefs.prefs.putString("hiScore", Base64.getEncoder().encodeToString("player-1/120".getBytes()));
		prefs.prefs.flush();
		assertEquals("a value that does not decrypt", 0, prefs.getCachedScore());
	}
}
