/*
 * Holds a fixed catalogue of achievements, built once when the class loads, and serves it two
 * ways: as an ordered list and by id. The static block calls add for each entry; add wraps the
 * fields in an AchievementEntry and stores that one object in both collections, so the list and
 * the map share the same entries. All state is static. The single instance exists so the catalogue
 * can be passed as an AchievementEntry.Lookup, and every instance answers from the same map.
 */
package com.game.core.achievements;

import com.game.framework.social.achievements.AchievementEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** List of achievements */
public final class AchievementList implements AchievementEntry.Lookup {

	/**
	 * Created before the two collections below are initialised. This works only because the
	 * implicit constructor touches neither of them.
	 */
	private static final AchievementList INSTANCE = new AchievementList();

	/**
	 * Keyed by id for getAchievement and filled only by add while the class loads.
	 */
	private static Map<String, AchievementEntry> achievementsById = new HashMap<String, AchievementEntry>();
	/**
	 * Keeps add order, which is the order of the calls in the static block, not the order of the
	 * numbers passed.
	 */
	private static List<AchievementEntry> achievements = new ArrayList<AchievementEntry>();
	
	public static AchievementList getInstance() {
		return AchievementList.INSTANCE;
	}
	
	/**
	 * Links are built from the id, the remote image from imageName and the local icon from iconName. A repeated
	 * id replaces the map entry but leaves both entries in the list. The number is never checked.
	 */
	private static void add(int number, String id, String name, String description, String imageName, String iconName, int points, int stepTarget) {
		// For example, iconName "achievement150" becomes the local path
		// "images/achievement150.png", and imageName is turned into a remote PNG address the same
		// way. stepTarget is passed through as given, so one-step entries carry -1.
		AchievementEntry entry = new AchievementEntry(
			number, id, name, description, 
			"http://game-site.example/achievements/" + id, 
			"http://game-site.example/achievements/images/" + imageName + ".png",
			"images/" + iconName + ".png",
			points,
			stepTarget
		);
		achievementsById.put(id, entry);
		achievements.add(entry);
	}
	
	static {
		// Step target of an achievement that is unlocked at once
		final int SINGLE = -1;
		// The static block must stay below the field declarations. Static initialisers run in text
		// order, so moving it above them would make add write into null collections. Counted
		// entries pass their count as the step target, such as 5000 for the 5 km total.
		AchievementList.add(1, "achievement_100m", "First Hurdles", "Reach a distance of 100m", "achievement512", "achievement150", 10, SINGLE);
		AchievementList.add(2, "achievement_500m", "500 More", "Reach a distance of 500m", "achievement512", "achievement150", 10, SINGLE);
		AchievementList.add(3, "achievement_800m", "Two Laps", "Reach a distance of 800m", "achievement512", "achievement150", 10, SINGLE);
		AchievementList.add(4, "achievement_1000m", "Alpha Kilo Charlie", "Reach a distance of 1km", "achievement512", "achievement150", 20, SINGLE);
		AchievementList.add(5, "achievement_total5000", "Distance Runner", "Run a total of 5km", "achievement512", "achievement150", 10, 5000);
		AchievementList.add(6, "achievement_total10000", "In the Long Run", "Run a total of 10km", "achievement512", "achievement150", 10, 10000);
		AchievementList.add(7, "achievement_jumps100", "Jump of a Century", "Jump a total of 100 times", "achievement512", "achievement150", 10, 100);
		AchievementList.add(8, "achievement_jumps500", "Kangaroo", "Jump a total of 500 times", "achievement512", "achievement150", 20, 500);
		AchievementList.add(9, "achievement_falls10", "Watch Your Step", "Fall to your deatch 10 times", "achievement512", "achievement150", 5, 10);
		AchievementList.add(10, "achievement_splat30", "Didn't See That", "Hit a wall 30 times", "achievement512", "achievement150", 5, 30);
		AchievementList.add(11, "achievement_behind10", "Go on Without Me", "Get left behind 10 times", "achievement512", "achievement150", 5, 10);
		AchievementList.add(12, "achievement_wallcling", "Whew!", "Do a wall cling", "achievement512", "achievement150", 5, SINGLE);
		AchievementList.add(13, "achievement_wallcling30", "Life on the Edge", "Do a wall cling 30 times", "achievement512", "achievement150", 10, 30);
		AchievementList.add(14, "achievement_flip5", "Around", "Do a front flip 5 times", "achievement512", "achievement150", 10, 5);
		AchievementList.add(15, "achievement_flip200", "Rounded Fella", "Do a front flip 200 times", "achievement512", "achievement150", 20, 200);
		AchievementList.add(16, "achievement_roll", "Drop and Roll", "Do a roll", "achievement512", "achievement150", 5, SINGLE);
		AchievementList.add(17, "achievement_roll20", "Rounded Fella", "Do a roll 20 times", "achievement512", "achievement150", 10, 20);
		AchievementList.add(19, "achievement_longjump", "Long Jump", "Jump a huge distance", "achievement512", "achievement150", 10, SINGLE);
		AchievementList.add(20, "achievement_rage", "Rage!", "Discover a secret mode", "achievement512", "achievement150", 20, SINGLE);
		AchievementList.add(21, "achievement_rage500m", "Burning Rage!", "Reach 500m in the secret mode", "achievement512", "achievement150", 20, SINGLE);
		AchievementList.add(22, "achievement_promo1", "Curious", "Follow a link to other games", "achievement512", "achievement150", 5, SINGLE);
		AchievementList.add(23, "achievement_promoall", "Inquisitive", "Follow all games links", "achievement512", "achievement150", 10, SINGLE);
		
		AchievementList.add(100, "achievement_human_touch", "Human Touch", "Invite a friend to play", "achievement512", "achievement150", 10, SINGLE);
		AchievementList.add(101, "achievement_top_ten", "Top Ten", "Reach Top 10 on the leaderboard", "achievement512", "achievement150", 10, SINGLE);
	}

	public static String getAppId() {
		return "YOUR_APP_ID";
	}
	
	/**
	 * Returns the same list that add filled, not a copy, so a caller that changes it changes it
	 * for every other caller.
	 */
	public static List<AchievementEntry> getAchievements() {
		return achievements;
	}

	@Override
	public AchievementEntry getAchievement(String id) {
		// An unknown id or null gives null, as HashMap.get does. The answer is the same whichever
		// instance is asked.
		return AchievementList.achievementsById.get(id);
	}
	
}
