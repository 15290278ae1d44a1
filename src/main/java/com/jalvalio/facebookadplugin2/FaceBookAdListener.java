/*
 * Relays banner ad events from the Facebook ads SDK to the Unity object named FacebookAdManager
 * through UnitySendMessage, with a short log string for each event.
 */
package com.jalvalio.facebookadplugin2;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.unity3d.player.UnityPlayer;

public class FaceBookAdListener implements AdListener {
	@Override
	public void onError(Ad ad, AdError error) {
		Log.i("FaceBookAdListener", "********** onAdFail *********");
		// On failure Unity is asked to show its own fallback banner; the fixed argument string
		// carries no error details.
		UnityPlayer.UnitySendMessage("FacebookAdManager", "showDefaultBanner", "something" );
		UnityPlayer.UnitySendMessage("FacebookAdManager", "logFacebook", "onError banner" );
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Log.i("FaceBookAdListener", "********** onAdLoaded *********");
		UnityPlayer.UnitySendMessage("FacebookAdManager", "logFacebook", "onAdLoaded banner" );
	}

	@Override
	public void onAdClicked(Ad ad) {
		UnityPlayer.UnitySendMessage("FacebookAdManager", "logFacebook", "onAdClicked banner" );
	}
	
}
