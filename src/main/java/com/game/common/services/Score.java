/*
 * One leaderboard row with public mutable fields, settable through an empty constructor or all at
 * once.
 */
package com.game.common.services;

/**
 * One leaderboard entry: the player's id and name and the score.
 */
public final class Score {
	public String userId;
	public String userName;
	public int score;
	
	public Score() {}
	
	/**
	 * The parameter order is name, id, score, which is not the field order, so a call that passes
	 * the id first swaps the two strings.
	 */
	public Score(String name, String id, int score) {
		this.userName = name;
		this.userId = id;
		this.score = score;
	}
}
