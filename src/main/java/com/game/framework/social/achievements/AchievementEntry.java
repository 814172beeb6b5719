/*
 * An immutable record of one achievement: its number, id, texts, link, image URL, icon path,
 * points and unlock count. Lookup finds one by id.
 */
package com.game.framework.social.achievements;

/**
 * One achievement of the game, as AchievementList adds it.
 */
public final class AchievementEntry {
	
	/**
	 * Finds the entry for an achievement id; null for an unknown id.
	 */
	public static interface Lookup {
		AchievementEntry getAchievement(String id);
	}
	
	public final int number;
	public final String id;
	public final String title;
	public final String description;
	public final String link;
	public final String imageUrl;
	public final String iconPath;
	public final int points;
	/**
	 * The count that unlocks the achievement, or -1 for one unlocked at once.
	 */
	public final int stepTarget;
	
	/**
	 * The constructor stores its arguments in order; link, imageUrl and iconPath are all strings,
	 * so swapping them at a call site compiles and mixes them up.
	 */
	public AchievementEntry(int number, String id, String title, String description, String link, String imageUrl, String iconPath, int points, int stepTarget) {
		this.number = number;
		this.id = id;
		this.title = title;
		this.description = description;
		this.link = link;
		this.imageUrl = imageUrl;
		this.iconPath = iconPath;
		this.points = points;
		this.stepTarget = stepTarget;
	}
}
