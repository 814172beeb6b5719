/*
 * Lists the asset paths the game loads, each paired with the class the asset manager loads it as,
 * grouped by the screen that needs them. The jump sound paths appear twice: as plain strings in
 * jumpSounds and as Sound keys in gameAssets. randomJumpSound therefore returns a path that
 * gameAssets also lists.
 */
package com.game.core;

import com.a.b.e.TypedKey;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** All paths to assets, each bound to the type it is loaded as. */
public final class AssetPaths {

	/**
	 * Plain strings rather than keys, so a path can be handed straight to a sound lookup; keep
	 * this list in step with the jump entries in gameAssets.
	 */
	public static final String[] jumpSounds = new String[] {
			"game/jump1.wav",
			"game/jump2.wav",
			"game/jump3.wav",
			"game/jump4.wav"
	};
	/**
	 * GameApp.create queues these as the static entries, loaded once on the first swap and
	 * unloaded in dispose. The skin path here is the one the dialogs fetch after the splash ends.
	 */
	public static final TypedKey[] uiAssets = new TypedKey[] {
			new TypedKey<Skin>("static/uiskin.json", Skin.class),
			new TypedKey<Sound>("static/click.wav", Sound.class)
	};
	public static final TypedKey[] splashAssets = new TypedKey[] {
			new TypedKey<TextureAtlas>("splash/splashtextures.atlas", TextureAtlas.class),
			new TypedKey<Music>("splash/opener.mp3", Music.class),
	};
	public static final TypedKey[] titleAssets = new TypedKey[] {
			new TypedKey<Texture>("title/title_background.png", Texture.class),
			new TypedKey<TextureAtlas>("title/titletextures.txt", TextureAtlas.class),
	};
	public static final TypedKey[] creditsAssets = new TypedKey[] {
			new TypedKey<Texture>("title/credits.png", Texture.class),
	};
	public static final TypedKey[] gameAssets = new TypedKey[] {
			new TypedKey<TextureAtlas>("game/gametextures.txt", TextureAtlas.class),
			new TypedKey<TextureAtlas>("game/brokoanim.txt", TextureAtlas.class),
			new TypedKey<TextureAtlas>("game/tiles.txt", TextureAtlas.class),
			new TypedKey<TextureAtlas>("game/speedicons.txt", TextureAtlas.class),
			new TypedKey<Sound>("game/jump1.wav", Sound.class),
			new TypedKey<Sound>("game/jump2.wav", Sound.class),
			new TypedKey<Sound>("game/jump3.wav", Sound.class),
			new TypedKey<Sound>("game/jump4.wav", Sound.class),
			new TypedKey<Sound>("game/somersault.wav", Sound.class),
			new TypedKey<Sound>("game/roll.wav", Sound.class),
			new TypedKey<Sound>("game/faceplant.wav", Sound.class),
			new TypedKey<Sound>("game/beginning.wav", Sound.class),
			new TypedKey<Sound>("game/fall.wav", Sound.class),
			new TypedKey<Sound>("game/catland.wav", Sound.class),
			new TypedKey<Music>("game/music_intro.mp3", Music.class),
			new TypedKey<Music>("game/music_main.mp3", Music.class),
	};

	/** Picks one of the jump sounds at random. */
	public static String randomJumpSound(){
		// MathUtils.random(int, int) includes both ends, so with four entries the index runs 0 to
		// 3; an empty array would make the range invalid.
		return jumpSounds[MathUtils.random(0, jumpSounds.length-1)];
	}

}
