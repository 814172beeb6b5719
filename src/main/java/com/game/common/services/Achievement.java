/*
 * An immutable pair of an achievement's title and id, both set once.
 */
package com.game.common.services;

/**
 * An achievement the backend holds for the player: its title and id.
 */
public final class Achievement {
	public final String title;
	public final String id;
	
	public Achievement(String title, String id) {
		this.title = title;
		this.id = id;
	}
}
