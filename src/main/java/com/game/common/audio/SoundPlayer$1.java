package com.game.common.audio;

import com.badlogic.gdx.audio.Music;

public final class SoundPlayer$1 implements Music.a_2 {
		final SoundPlayer player;

		public SoundPlayer$1 (SoundPlayer player) {
			this.player = player;
		}

		/**
		 * Clears intro and starts the main track. player.music must be non-null when a() runs.
		 */
		@Override
		public final void a () {
			player.intro = null;
			player.music.play();
		}
}
