/*
 * Groups two empty callback interfaces under one type.
 */
package com.studio.game.social.sync;

public interface Record {
	/**
	 * Declares no methods; Leaderboards only holds an empty instance.
	 */
	public static interface ResultCallback {};
	
	/**
	 * Declares no methods; Leaderboards only holds an empty instance.
	 */
	public static interface Listener {};
}
