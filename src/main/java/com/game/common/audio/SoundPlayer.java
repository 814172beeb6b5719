/*
 * Plays sound effects from an AssetManager and controls an optional intro track followed by a main
 * music track. playSound fetches an already loaded Sound and plays it at the shared volume,
 * returning -1 when sounds are off or the path is null. While an intro is set, resumeMusic plays
 * the intro, not the main track; IntroCompletionListener clears the intro and starts the main
 * track when the intro ends. fadeTask, run once per frame, lowers fadingMusic's volume until it
 * reaches zero and then stops it, but only while fadingMusic is still the current music.
 */
package com.game.common.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;

/**
 * Class that handles playing sounds and music.
 */
public final class SoundPlayer {
         /**
          * Shared playback volume, starting at 1.0; it also sets the fade rate in fadeTask.
          */
         public float volume;
         public boolean musicEnabled;
         public boolean soundEnabled;
         public String musicPath;
         public Music music;
         public AssetManager soundCache;
         public String introPath;
         public Music intro;
         protected Music fadingMusic;
         protected RepeatAction fadeAction;
         /**
          * Seconds a full fade from volume to zero should take.
          */
         protected float fadeDuration;

         public SoundPlayer (AssetManager cache) {
		this.soundEnabled = true;
		this.musicEnabled = true;
		this.volume = 1.0f;
		this.soundCache = cache;
	}

         /**
          * Returns the play instance id from Sound.play; AssetManager.get throws if the path was
          * never loaded.
          */
         public final long playSound (String path) {
		if (!this.soundEnabled || path == null) return -1;
		return ((Sound)this.soundCache.get(path)).play(this.volume);
	}

	public final void pauseMusic () {
		if (intro != null) {
			intro.pause();
		}		

		if (music != null) {
			music.pause();
		}
	}

	/**
	 * Only pauses or resumes when a main track is set; with a null music an intro is left
	 * untouched.
	 */
	public final void setMusicEnabled (boolean enabled) {
		this.musicEnabled = enabled;

		if (music != null) {
			if ( ! musicEnabled) {
				pauseMusic();
			} else {
				resumeMusic();
			}
		}
	}

	/**
	 * The intro takes precedence, so the main track only starts from here once the completion
	 * listener has cleared intro.
	 */
	public final void resumeMusic () {
		if (musicEnabled) {
			if (intro != null) {
				intro.play();
			} else if (music != null) {
				music.play();
			}
		}
	}

	/**
	 * Clearing the references means later resumeMusic calls do nothing until new tracks are
	 * assigned.
	 */
	public final void stopMusic () {
		if (intro != null) {
			intro.stop();
		}		

		if (music != null) {
			music.stop();
		}

		musicPath = null;
		music = null;

		introPath = null;
		intro = null;
	}
	
	protected Runnable fadeTask = new Runnable() {
				// Ends the driving fadeAction and clears both references, so further runs of this
				// task only repeat this no-op cleanup.
				private final void finishFade () {
					if (fadeAction != null) fadeAction.finish();
					fadeAction = null;

					if (fadingMusic != null) {
						fadingMusic.stop();
					}

					fadingMusic = null;
				}

				@Override
				public final void run () {
					Music fading = fadingMusic;

					// If the fading track is no longer the current music, it is stopped at once
					// without fading.
					if (fading != null && fading == music) {
						float delta = Gdx.graphics.getDeltaTime();

						if (fadeDuration <= 0.0f) {
							// Instantly stop music.
							fading.setVolume(0.0f);
						}

						// Each call subtracts delta * volume / fadeDuration: with volume 1.0,
						// fadeDuration 2 and delta 0.016 it drops 0.008 per frame, about 125
						// frames to silence.
						float newVolume = Math.max(0.0f, fading.getVolume() - delta * volume / fadeDuration);
						fading.setVolume(newVolume);

						if (fading.getVolume() <= 0.0f) {
							finishFade();
						}
					} else {
						finishFade();
					}
				}
			};

	/** Clears the intro once it has played and starts the main track. */
	public static final class IntroCompletionListener implements Music.OnCompletionListener {
		final SoundPlayer player;

		public IntroCompletionListener (SoundPlayer player) {
			this.player = player;
		}

		/**
		 * Clears intro and starts the main track. player.music must be non-null when onCompletion runs.
		 */
		@Override
		public final void onCompletion (Music completed) {
			// Clearing intro first makes later resumeMusic calls fall through to the main track.
			player.intro = null;
			player.music.play();
		}
	}
}
