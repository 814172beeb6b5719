package com.a.b.c.a;

import com.game.common.services.SocialApi;

/**
 * Adds only two empty nested interfaces to SocialApi.
 */
public interface LoginComponent extends SocialApi {
	public interface Options {
	}

	public interface Results {
	}
}
