/*
 * Handles interstitial events from the Facebook ads SDK. Each event is logged to the Unity object
 * FacebookAdManager, a load failure asks it to show its own full-screen fallback, and a successful
 * load shows the ad at once.
 */
package com.jalvalio.facebookadplugin2;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdInterstitialListener;
import com.unity3d.player.UnityPlayer;

public class FaceBookInterstitialListener implements AdInterstitialListener {
	@Override
	public void onError(Ad ad, AdError error) {
		Log.i("FaceBookAdListener", "********** onAdInterstitialFail *********");
		UnityPlayer.UnitySendMessage("FacebookAdManager", "showDefaultFullScreen", "something" );
		UnityPlayer.UnitySendMessage("FacebookAdManager", "logFacebook", "onError" );
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Log.i("FaceBookAdListener", "********** onAdInterstitialLoaded *********");
		UnityPlayer.UnitySendMessage("FacebookAdManager", "logFacebook", "onAdLoaded" );
		// Shows the ad held in FaceBookAdsPlugin.adInterstitial rather than the ad argument, so
		// the one shown is the most recently created.
		FaceBookAdsPlugin.adInterstitial.show();
	}

	@Override
	public void onAdClicked(Ad ad) {
		UnityPlayer.UnitySendMessage("FacebookAdManager", "logFacebook", "onAdClicked" );
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		UnityPlayer.UnitySendMessage("FacebookAdManager", "logFacebook", "onInterstitialDisplayed" );
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		UnityPlayer.UnitySendMessage("FacebookAdManager", "logFacebook", "onInterstitialDismissed" );
	}
}
