package com.a.b.e;

import com.badlogic.gdx.assets.AssetLoaderParameters;

public final class TypedKey<T> {
	public String name;
	/**
	 * type is passed raw to AssetManager.load together with params, which stays null unless
	 * assigned inside this package.
	 */
	@SuppressWarnings("rawtypes")
	Class type;
	/** Loader parameters passed to the asset manager when loading. */
	AssetLoaderParameters<T> params;

	public TypedKey(String name, Class type) {
		this.name = name;
		this.type = type;
	}
}
