/*
 * Keeps the game's settings, cached high score, signed-in user and achievement progress in one
 * libGDX Preferences store, and serves the leaderboards as both cache store and user store. Every
 * setter writes and flushes at once, and getters fall back to a default when a key is absent. The
 * high score is tied to the player id and encrypted through KeySource, so it reads back as zero
 * under another id or when decrypting or parsing fails.
 */
package com.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.game.common.services.Leaderboards;
import com.game.common.services.SocialUser;
import com.game.framework.util.security.KeySource;

import java.io.IOException;
import java.util.Map;

/** Preference store of the game's settings, scores and achievements. */
public final class GamePrefs implements Leaderboards.CacheStore, Leaderboards.UserStore {
	private String playerId;
	public Preferences prefs = Gdx.app.getPreferences("com.createdinformed.broko1");
	private boolean initialized = false;

	public GamePrefs (String playerId) {
		// A null id becomes "noid", so the score prefix always has a value.
		this.playerId = playerId == null ? "noid": playerId;
	}

	//<editor-fold defaultstate="collapsed" desc="backend">
	@Override public void setCachedScore (final int score) {
		String hiscore;
		try {
			// The value stored is the encrypted "playerId/score", for example "noid/120". If
			// encryption throws, the stored value is kept.
			hiscore = KeySource.getInstance().encrypt(playerId + "/" + score);
		} catch (IOException e) { return; }
		prefs.putString("hiScore", hiscore);
		prefs.flush();
	}

	/**
	 * Reverses setCachedScore: decrypt, check the id prefix, then parse what follows the slash.
	 * Any exception, such as a NumberFormatException, is logged and the score stays 0.
	 */
	@Override public int getCachedScore () {
		String hiscore = null;
		int score = 0;
		try {
			hiscore = prefs.getString("hiScore", null);
			if (hiscore != null) hiscore = KeySource.getInstance().decrypt(hiscore);
			if (hiscore != null && hiscore.startsWith(playerId)) {
				// The +1 skips the slash; for "noid/120" the substring starts at index 5 and gives
				// 120.
				score = Integer.parseInt(hiscore.substring(playerId.length()+1));
			}
		} catch (Exception e) {
			Gdx.app.debug(getClass().getName(), "Cannot read hiscore. Malformed contents.");
		}
		return score;
	}
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="session">
	public void setRateDialogShownGamesCount(final int count) {
		prefs.putInteger("rateDialogShownGamesCount", count);
		prefs.flush();
	}

	@Override public boolean isSignedIn() {
		return prefs.getBoolean("socialMediaConnectionAllowed", false);
	}

	@Override public void setSignedIn (final boolean connectToSocialMedia) {
		prefs.putBoolean("socialMediaConnectionAllowed", connectToSocialMedia);
		prefs.flush();
	}

	@Override public String getSessionId () {
		Gdx.app.error(getClass().getName(), "getBackendSessionData() not implemented");
		return null;
	}
	//</editor-fold>

	@Override public void setUser (final SocialUser user) {
		// A null user removes the stored entry, so getUser returns null afterwards.
		if (user == null) {
			prefs.remove("user");
			prefs.flush();
			return;
		}
		prefs.putString("user", SocialUser.serialize(user));
		prefs.flush();
	}

	@Override public SocialUser getUser () {
		final String userString = prefs.getString("user", null);
		return userString != null ? SocialUser.parse(userString): null;
	}

	public void setSoundsEnabled(final boolean soundsEnabled) {
		prefs.putBoolean("soundsEnabled", soundsEnabled);
		prefs.flush();
	}

	public boolean isSoundsEnabled() {
		return prefs.getBoolean("soundsEnabled", true);
	}

	public void setMusicEnabled (final boolean enabled) {
		prefs.putBoolean("musicEnabled", enabled);
		prefs.flush();
	}

	public boolean isMusicEnabled () {
		return prefs.getBoolean("musicEnabled", true);
	}

	public boolean isRageEnabled () {
		return prefs.getBoolean("rageEnabled", false);
	}

	public int getStartCount() {
		return prefs.getInteger("startCount", 0);
	}

	public int getHiScoreRage() {
		return prefs.getInteger("hiScoreRage", 0);
	}

	public int getGamesPlayed() {
		return prefs.getInteger("gamesPlayed", 0);
	}

	@Override public boolean hasAchievement (final String identifier) {
		return prefs.getBoolean("achieved-" + identifier, false);
	}

	/**
	 * Adds progress to the stored count and marks the achievement once the count reaches target.
	 * With target 10, a stored 7 and progress 4, the count becomes 11, the flag is set and the
	 * result is true. Once the flag is set, hasAchievement makes later calls return false without
	 * touching the count.
	 */
	@Override public boolean storeAchievementProgress (final String identifier, final int target, final int progress) {
		if (hasAchievement(identifier)) return false;
		if (prefs.getBoolean("achieved-" + identifier)) {
			return true;
		}
		int count = prefs.getInteger("achievecount-" + identifier, 0) + progress;
		prefs.putInteger("achievecount-" + identifier, count);
		if (count >= target) {
			prefs.putBoolean("achieved-" + identifier, true);
		}
		prefs.flush();
		return count >= target;
	}

	@Override public void addAchievement (final String achievement) {
		prefs.putBoolean("achieved-" + achievement, true);
		prefs.flush();
	}

	/**
	 * Scans every stored key and strips the 9-character "achieved-" prefix. A key is listed
	 * whatever its boolean value, and "achievecount-" keys do not match the prefix.
	 */
	@Override public Array<String> getUnlockedAchievements () {
		final Map<String, ?> vals = prefs.get();
		final Array<String> ids = new Array<String>();
		for (String key : vals.keySet()) {
			if (key.startsWith("achieved-"))
				ids.add(key.substring(9));
		}
		return ids;
	}
}
