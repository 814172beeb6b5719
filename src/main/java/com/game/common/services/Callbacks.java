/*
 * Groups callback types; Callback is an empty nested marker interface.
 */
package com.game.common.services;

// Callback interfaces.
 public interface Callbacks {
	public static interface Callback {
	}
}
