/*
 * Robolectric tests for Unity plug-ins: the offer-wall plug-in (AarkiPlugin), the Facebook ads
 * plug-in, the analytics plug-in and HideSoftKeys. They check what each plug-in sends to Unity,
 * read back through TestSupport.unity(), and what it logs under its own tags. setUp gives every
 * test a fresh activity and clears the plug-ins' static fields, because these fields outlive a
 * single test. The analytics tests wait with await and awaitLog rather than asserting at once,
 * since those plug-ins log from other threads.
 */
package com.jalvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;
import static support.TestSupport.awaitLog;
import static support.TestSupport.logs;
import static support.TestSupport.unity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.aarki.AarkiOfferActivity;
import com.jalvalio.facebookadplugin2.FaceBookAdsPlugin;
import com.jalvalio.googleanalyticsver2feb.GoogleAnalyticsVer2Feb;
import com.jalvalio.hidesoftkeys.HideSoftKeys;
import com.ixsafen.AarkiPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// showOfferWall is never passed an activity, yet its launch shows up on this activity's
		// shadow, so the plug-in reaches the activity through this static field.
		UnityPlayer.currentActivity = activity;
		// These statics keep their values between tests; without the reset, a banner or tracker
		// from an earlier test would break the identity and "no tracker" assertions below.
		FaceBookAdsPlugin.adView = null;
		FaceBookAdsPlugin.isVisable = false;
		GoogleAnalyticsVer2Feb.tracker = null;
	}

	@Test
	public void offerWallBalanceAnswersUnity() {
		AarkiPlugin plugin = AarkiPlugin.instance();
		// instance() hands back one shared plug-in, so all calls below act on the same object.
		assertSame(plugin, AarkiPlugin.instance());
		// Before registerApp the balance store answers NOT_REGISTERED with a null balance, so
		// Unity gets userBalanceFailed rather than a balance.
		plugin.checkUserBalance("early");
		plugin.registerApp("key");
		plugin.setUserId("user-1");
		// Balances add up per placement: 0 + 25 = 25, then 25 + 5 = 30. p2 was never added to, so
		// checking it reports 0.
		plugin.addToBalance("p1", 25);
		plugin.addToBalance("p1", 5);
		plugin.checkUserBalance("p2");
		assertEquals(Arrays.asList(
				"AarkiAndroidManager.userBalanceFailed({\"placementId\":\"early\",\"status\":\"NOT_REGISTERED\"})",
				"AarkiAndroidManager.userBalanceRetrieved({\"placementId\":\"p1\",\"balance\":\"25\"})",
				"AarkiAndroidManager.userBalanceRetrieved({\"placementId\":\"p1\",\"balance\":\"30\"})",
				"AarkiAndroidManager.userBalanceRetrieved({\"placementId\":\"p2\",\"balance\":\"0\"})"), unity());
		// AarkiContact logs the client type it was given, so this line proves the plug-in set the
		// type "unity" before registering.
		assertTrue(logs("Aarki").contains("registered key as unity client"));
	}

	@Test
	public void offerWallGetsOptionsFromJson() {
		AarkiPlugin plugin = AarkiPlugin.instance();
		// The JSON options are turned into a map of strings, so the boolean true arrives as
		// "true".
		plugin.showOfferWall("wall", "{\"level\":\"3\",\"vip\":true}");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AarkiOfferActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("wall", intent.getStringExtra("placementId"));
		Map<String, String> expected = new HashMap<>();
		expected.put("level", "3");
		expected.put("vip", "true");
		assertEquals(expected, intent.getSerializableExtra("options"));

		// An empty string and malformed JSON both launch the wall with no options extra. The
		// launcher adds "options" only for a non-null map, so the plug-in passes null here instead
		// of throwing.
		plugin.showOfferWall("wall", "");
		assertNull(shadowOf(activity).getNextStartedActivity().getSerializableExtra("options"));
		plugin.showOfferWall("wall", "{not json");
		assertNull(shadowOf(activity).getNextStartedActivity().getSerializableExtra("options"));
	}

	@Test
	public void offerWallForwardsOfferEvents() {
		AarkiPlugin plugin = AarkiPlugin.instance();
		// Offer events reach Unity with empty parentheses, whether the offer is null, a placement
		// is given, or an error code is given.
		plugin.onLoadOffer(null);
		plugin.onIgnoreOffer("wall");
		plugin.onFailedToLoadOffer("wall", 3);
		assertEquals(Arrays.asList("AarkiAndroidManager.onLoadOffer()", "AarkiAndroidManager.onIgnoreOffer()",
				"AarkiAndroidManager.onFailedToLoadOffer()"), unity());
	}

	@Test
	public void interstitialLoadsInTestModeAndShows() {
		// The "DEBUG_BUILD" flag makes the load log "test". A successful load is reported and then
		// displayed straight away.
		FaceBookAdsPlugin.loadAd(activity, "inter-1", "DEBUG_BUILD");
		assertEquals(Arrays.asList("FacebookAdManager.logFacebook(onAdLoaded)",
				"FacebookAdManager.logFacebook(onInterstitialDisplayed)"), unity());
		assertEquals(Arrays.asList("interstitial inter-1 test loaded"), logs("FacebookAds"));
	}

	@Test
	public void interstitialErrorAsksForDefaultFullScreen() {
		// An empty placement id fails. Unity is asked for the default full screen before the error
		// is logged. The log shows two spaces because the id is empty: "interstitial " + "" + "
		// failed".
		FaceBookAdsPlugin.loadAd(activity, "", "release");
		assertEquals(Arrays.asList("FacebookAdManager.showDefaultFullScreen(something)",
				"FacebookAdManager.logFacebook(onError)"), unity());
		assertEquals(Arrays.asList("interstitial  failed"), logs("FacebookAds"));
	}

	@Test
	public void bannerIsAddedOnceAndPutBackAfterDestroy() {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Loading the same banner twice logs and reports twice, but the view is attached to the
		// decor only once.
		FaceBookAdsPlugin.loadBanner(activity, "banner-1", "DEBUG");
		FaceBookAdsPlugin.loadBanner(activity, "banner-1", "DEBUG");
		View banner = FaceBookAdsPlugin.adView;
		assertEquals(1, countChild(decor, banner));
		assertEquals(Arrays.asList("banner banner-1 test loaded", "banner banner-1 test loaded"), logs("FacebookAds"));
		assertEquals(Arrays.asList("FacebookAdManager.logFacebook(onAdLoaded banner)",
				"FacebookAdManager.logFacebook(onAdLoaded banner)"), unity());

		FaceBookAdsPlugin.destroyBanner(activity);
		assertEquals(0, countChild(decor, banner));
		// After destroyBanner detaches the view, a later load reuses the same adView object and
		// attaches it again, whatever id and flag this later load is given.
		FaceBookAdsPlugin.loadBanner(activity, "other", "");
		assertSame(banner, FaceBookAdsPlugin.adView);
		assertEquals(1, countChild(decor, banner));
	}

	@Test
	public void bannerErrorAsksForDefaultBanner() {
		FaceBookAdsPlugin.loadBanner(activity, "", "");
		assertEquals(Arrays.asList("FacebookAdManager.showDefaultBanner(something)",
				"FacebookAdManager.logFacebook(onError banner)"), unity());
	}

	/**
	 * Counts identical references among direct children only, so a banner nested deeper in the
	 * hierarchy would count as 0.
	 */
	private static int countChild(ViewGroup parent, View child) {
		int n = 0;
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i) == child) n++;
		return n;
	}

	@Test
	public void analyticsSendsHitsThroughTheTracker() {
		GoogleAnalyticsVer2Feb.startSession(activity, "UA-1", "DEBUG");
		// The tracker is created asynchronously after startSession, so later calls wait until it
		// exists.
		await(() -> GoogleAnalyticsVer2Feb.tracker != null);
		awaitLog("GAv2", "activityStart Activity");
		// trackNewSession marks only the next hit. The first event carries "sc=start" and the
		// later hits do not.
		GoogleAnalyticsVer2Feb.trackNewSession();
		awaitLog("GAv2", "UA-1 next hit starts a session: true");
		GoogleAnalyticsVer2Feb.trackEvent("level", "won", "forest", "12");
		awaitLog("GAv2", "UA-1 event level/won/forest/12 sc=start debug");
		// The value string "NULL" is sent as null, while "12" is sent as the number 12.
		GoogleAnalyticsVer2Feb.trackEvent("level", "lost", "cave", "NULL");
		awaitLog("GAv2", "UA-1 event level/lost/cave/null debug");
		GoogleAnalyticsVer2Feb.trackPage("menu");
		awaitLog("GAv2", "UA-1 view menu debug");
		GoogleAnalyticsVer2Feb.trackSocial("twitter", "tweet");
		awaitLog("GAv2", "UA-1 social twitter/tweet/null debug");
		// The interval comes first in the arguments but second in the log: category load, interval
		// 250, name level, label forest.
		GoogleAnalyticsVer2Feb.trackTiming("250", "load", "level", "forest");
		awaitLog("GAv2", "UA-1 timing load/250/level/forest debug");
		// The price "1.5" becomes 1500000, that is 1.5 × 1,000,000. Tax and shipping are 0, the
		// SKU and the name are both "Gems", and the quantity is 1.
		GoogleAnalyticsVer2Feb.trackIAP("t-9", "Gems", "1.5", "currency");
		awaitLog("GAv2", "UA-1 transaction t-9 In-App Purchase total=1500000 tax=0 shipping=0 items=[Gems/Gems/currency/1500000x1] debug");
		GoogleAnalyticsVer2Feb.endSession(activity);
		awaitLog("GAv2", "activityStop Activity");
	}

	@Test
	public void analyticsWithoutSessionLogsNoTracker() {
		// With the tracker cleared in setUp, each call only logs "no tracker". The test waits for
		// both lines because the logging runs off the test thread.
		GoogleAnalyticsVer2Feb.trackPage("menu");
		GoogleAnalyticsVer2Feb.trackEvent("a", "b", "c", "null");
		await(() -> logs("GA Plugin").size() == 2);
		assertEquals(Arrays.asList("no tracker", "no tracker"), logs("GA Plugin"));
	}

	@Test
	public void softKeysGoLowProfile() {
		HideSoftKeys.Hide(activity);
		// Only the low-profile bit is masked out, so other system UI flags on the decor view do
		// not affect the result.
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE,
				activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
}
