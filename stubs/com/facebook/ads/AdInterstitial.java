// Stand-in for the ad SDK's AdInterstitial (served by no registry): loading reports onAdLoaded,
// or onError for an empty placement id; show reports it displayed. Each step is logged.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AdInterstitial implements Ad {
	private final String placementId;
	private AdInterstitialListener listener;
	private boolean testMode;
	private boolean loaded;

	public AdInterstitial(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdInterstitialListener listener) {
		this.listener = listener;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	@Override
	public void loadAd() {
		// Unlike the SDK, which fetches an ad over the network and calls back later, the listener
		// is called at once.
		loaded = placementId != null && placementId.length() > 0;
		Log.i("FacebookAds", "interstitial " + placementId + (testMode ? " test" : "") + (loaded ? " loaded" : " failed"));
		if (loaded)
			listener.onAdLoaded(this);
		else
			listener.onError(this, new AdError("No placement id"));
	}

	public void show() {
		if (loaded)
			listener.onInterstitialDisplayed(this);
	}
}
