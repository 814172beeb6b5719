/*
 * Declares an empty Listener interface; Leaderboards holds an anonymous implementation of it.
 */
package com.game.common.services;

public interface Marker {
	public static interface Listener {};
}
