/*
 * Drives AdManager on a Robolectric-built launcher and checks it only through the log. Each test
 * calls show and loadAds and runs the main looper so that posted work happens. It then compares
 * the interstitial messages, in order, with the expected sequence.
 */
package com.game.common.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.game.android.AndroidLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** AdManager's interstitial through its own handler, on the phone's launcher (the ads stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	static final String UNIT = "ca-app-pub-0000000000000000/test";

	Activity launcher;

	@Before
	public void start () {
		// setup takes the activity through its start, and the log is cleared after it so that
		// messages from the launcher's own start never count.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		ShadowLog.clear();
	}

	/** What was logged about interstitials since the start. */
	static List<String> interstitials () {
		List<String> logged = new ArrayList<String>();
		// The match ignores case, because the expected messages begin with both "Interstitial" and
		// "interstitial".
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.toLowerCase().contains("interstitial")) logged.add(item.msg);
		return logged;
	}

	@Test
	public void aShowBeforeTheLoadIsOnlyLogged () {
		// The third argument is a comma-separated device list: "A, B" appears in the log as
		// [emulator, A, B], split, trimmed and placed after emulator.
		AdManager ads = new AdManager(launcher, UNIT, "A, B");
		ads.show();
		// idle runs everything posted to the main looper so far, so each call's messages are
		// logged before the next call is made.
		shadowOf(Looper.getMainLooper()).idle();
		ads.loadAds();
		shadowOf(Looper.getMainLooper()).idle();
		ads.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Interstitial not ready for displaying.", "loading interstitial " + UNIT
			+ ", test devices [emulator, A, B]", "interstitial " + UNIT + " loaded", "showing interstitial " + UNIT), interstitials());
	}

	@Test
	public void aCloseLoadsTheNextOne () {
		AdManager ads = new AdManager(launcher, UNIT, "A");
		ads.loadAds();
		shadowOf(Looper.getMainLooper()).idle();
		ads.show();
		// the ad stays open for two seconds, then closes itself
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		ads.show();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> load = Arrays.asList("loading interstitial " + UNIT + ", test devices [emulator, A]", "interstitial " + UNIT + " loaded",
			"showing interstitial " + UNIT);
		List<String> twice = new ArrayList<String>(load);
		twice.add("closing interstitial " + UNIT);
		twice.addAll(load);
		assertEquals(twice, interstitials());
	}

	@Test
	public void noUnitIdNoInterstitial () {
		// With a null unit id nothing about interstitials is logged, not even the not-ready
		// message that a show before a load gives.
		AdManager ads = new AdManager(launcher, null, "A");
		ads.loadAds();
		ads.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), interstitials());
	}
}
