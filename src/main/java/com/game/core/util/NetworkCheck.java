/*
 * Maps a Leaderboards state to a connected flag.
 */
package com.game.core.util;

import com.game.common.services.Leaderboards;

public final class NetworkCheck {
	/**
	 * Whether a Leaderboards state is the signed-in one; signing in or out counts as not connected.
	 */
	public static boolean isConnected(int state) {
		// Only SIGNED_IN counts; every other state value, including in-between ones, gives false.
		return state == Leaderboards.State.SIGNED_IN;
	}
}
