/*
 * Holds one run's achievement flags and the Leaderboards service used to report them. Every flag
 * starts false, so a new tracker starts the run with nothing yet granted.
 */
package com.game.core.game.world;

import com.game.common.services.Leaderboards;

/**
 * One run's achievement flags, so that GameScreen checks each in-run achievement once a run.
 */
public final class AchievementTracker {
	public boolean rageMode;
	public boolean reached100m;
	public boolean reached500m;
	public boolean reached800m;
	public boolean reached1000m;
	public boolean rollAchieved;
	public boolean wallClingAchieved;
	public boolean longJumpAchieved;
	public Leaderboards achievements;

	public AchievementTracker(Leaderboards achievements) {
		this.achievements = achievements;
	}
}
