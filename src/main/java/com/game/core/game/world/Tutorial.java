/*
 * Tracks the first-run tutorial's step and the time spent in it; GameScreen advances the clock and
 * calls setStep to move on.
 */
package com.game.core.game.world;

import com.a.a.game.GameScreen;

/**
 * The first run's hints. GameScreen adds the RUNNING time to elapsed and shows a step's hint once
 * its wait is over; each step counts its wait from when it began.
 */
public final class Tutorial {
	public static enum TutorialStep {
		SHOW_INTRO, SHOW_JUMP_HINT, SHOW_FLIP_HINT, DONE,
	}

	public final GameScreen screen;
	public final Game game;
	/**
	 * The tutorial starts at SHOW_INTRO with no time counted.
	 */
	public TutorialStep step = TutorialStep.SHOW_INTRO;
	public float elapsed = 0.0f;

	public Tutorial(GameScreen screen, Game game) {
		this.screen = screen;
		this.game = game;
	}

	public void setStep(TutorialStep step) {
		this.step = step;
		// The clock resets with each step, so a step's wait counts from its own start and not from
		// the run's.
		this.elapsed = 0.0f;
	}
}
