/*
 * Builds the game's services in onCreate and hands them to GameApp. The Facebook service comes
 * first, then the banner AdView and an AdManager that holds it. GameApp gets a fresh random id,
 * the device's ANDROID_ID and the banner height in pixels, and initialize puts the game's view on
 * screen. The banner is then laid over that view and the ads are loaded. The login window's answer
 * reaches the Facebook service through onActivityResult.
 */
package com.game.android;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.a.b.c.a.FacebookService;
import com.a.b.c.a.LoginConfig;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.game.common.ads.AdManager;
import com.game.core.GameApp;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.UUID;

/**
 * Starts the game on the phone: Facebook sign-in, the ads with their banner over the game's
 * bottom edge, and GameApp, which keeps its dialogs clear of the banner's height.
 */
public class AndroidLauncher extends AndroidApplication {
	static final String FACEBOOK_APP_ID = "1234567890";
	static final String SITE = "http://game-site.example/";
	static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.game.android";
	static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/1000000001";
	static final String BANNER_UNIT_ID = "ca-app-pub-0000000000000000/1000000002";
	/** the devices that get test ads, comma-separated */
	static final String TEST_DEVICE_IDS = "0123456789ABCDEF0123456789ABCDEF";

	/**
	 * Read by the tests through a built activity; set once in onCreate and used again by
	 * onActivityResult.
	 */
	FacebookService facebook;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SITE + "achievements/" is the prefix the tests expect on every unlocked achievement's
		// URL.
		LoginConfig loginConfig = new LoginConfig(FACEBOOK_APP_ID, SITE, null, SITE + "achievements/",
			SITE + "icon.png", STORE_LINK, FacebookService.READ_PERMISSIONS, FacebookService.PUBLISH_PERMISSIONS);
		facebook = new FacebookService(this, new Bundle(), loginConfig);

		AdView banner = new AdView(this);
		banner.setAdSize(AdSize.BANNER);
		banner.setAdUnitId(BANNER_UNIT_ID);
		AdManager adManager = new AdManager(this, INTERSTITIAL_UNIT_ID, TEST_DEVICE_IDS);
		// The banner view is attached before loadAds, which runs only once the view is on screen.
		adManager.bannerView = banner;

		String playerId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A new UUID is made on every launch, so this first id differs each time the activity is
		// created, while ANDROID_ID stays the same on one device.
		initialize(new GameApp(UUID.randomUUID().toString(), playerId, AdSize.BANNER.getHeightInPixels(this), facebook,
			adManager), new AndroidApplicationConfiguration());
		// Called after initialize, whose setContentView would replace any earlier content;
		// addContentView stacks the banner over the game's view at the bottom, WRAP_CONTENT high.
		addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		adManager.loadAds();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result, so the Facebook login window's answer reaches the
		// service.
		facebook.onActivityResult(requestCode, resultCode, data);
	}
}
