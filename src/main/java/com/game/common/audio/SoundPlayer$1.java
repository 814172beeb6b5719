package com.game.common.audio;

import com.badlogic.gdx.audio.Music;

public final class SoundPlayer$1 implements Music.OnCompletionListener {
		final SoundPlayer player;

		public SoundPlayer$1 (SoundPlayer player) {
			this.player = player;
		}

		/**
		 * Clears intro and starts the main track. player.music must be non-null when onCompletion runs.
		 */
		@Override
		public final void onCompletion (Music completed) {
			player.intro = null;
			player.music.play();
		}
}
