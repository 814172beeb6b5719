/*
 * Declares the contract a platform backend fulfils for scores, achievements, friends, sharing and
 * avatar URLs. Apart from getStoreLink and getImageUrl, which return strings, each operation
 * returns nothing and reports through one of the nested callback interfaces. Leaderboards and
 * LeaderboardCache obtain it through SocialClient.getBackend().
 */
package com.game.common.services;

import com.badlogic.gdx.utils.Array;

public interface Backend {
	public static interface VoidCallback {
		void onDone();
		void onError(String message);
	}
	
	public static interface ResultCallback {
		void onSuccess(Object result);
		void onFailure();
	}
		
	public static interface ScoreCallback {
		void onScore(Score score);
		void onError(String message);
	}
	
	public static interface AchievementsCallback {
		void onAchievements(Array<Achievement> achs);
		void onError(String message);
	}
	
	public static interface ScoreListCallback {
		void onScores(Array<Score> scores);
		void onError(String message);
	}
	
	public static enum ImageSize {
		/**
		 * Pixel dimensions handed to getImageUrl; each size is square, from 50 up to 200.
		 */
		SMALL(50,50), MEDIUM(100,100), LARGE(200,200);
		
		public final int width;
		public final int height;
		
		private ImageSize(int w, int h) {
			this.width = w;
			this.height = h;
		}
	}
	
	public String getStoreLink();
	public void submitScore(int score, VoidCallback callback);
    /**
     * LeaderboardCache.CachingScoresCallback wraps this callback to cache results on disk.
     */
    public void loadScores(ScoreListCallback callback);
    public void loadAchievements(AchievementsCallback callback);
    public void unlockAchievements(Array<String> achIds, ResultCallback callback);
    public void unlockAchievement(String achId, ResultCallback callback);
    public void shareLink(String title, String description);
    public void loadFriends(ResultCallback callback);
	/**
	 * Leaderboards.getImageUrl forwards straight to this method.
	 */
	public String getImageUrl(String userId, ImageSize size);
	/**
	 * Leaderboards.syncScores compares the delivered Score.score with the locally cached hiscore.
	 */
	public void loadPlayerScore(ScoreCallback callback);
	public void sendRequest(String message, VoidCallback callback);
}
