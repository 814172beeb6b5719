/*
 * Handles the result of posting a challenge from the game-over dialog: success is logged and
 * unlocks the human-touch achievement through the dialog's leaderboard service if it is still
 * locked, and failure is only logged.
 */
package com.game.core.ui;

import com.game.common.services.Backend;
import com.badlogic.gdx.Gdx;

final class ChallengeListener implements Backend.VoidCallback
{
	final GameOverDialog dialog;

	ChallengeListener(GameOverDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onDone()
	{
		Gdx.app.debug(getClass().getName(), "Challenge posted");
		if (!dialog.gameServices.isAchievementUnlocked("achievement_human_touch"))
			dialog.gameServices.unlockAchievement("achievement_human_touch");
	}

	@Override
	public void onError(String error)
	{
		Gdx.app.error(getClass().getName(), "Error sending challenge: " + error);
	}
}
