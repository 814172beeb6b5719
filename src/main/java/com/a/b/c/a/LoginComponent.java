package com.a.b.c.a;

import com.game.common.services.Backend;

/**
 * Adds only two empty nested interfaces to Backend.
 */
public interface LoginComponent extends Backend {
	public interface Options {
	}

	public interface Results {
	}
}
