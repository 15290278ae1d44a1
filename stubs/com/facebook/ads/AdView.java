// Stand-in for the ad SDK's banner AdView (served by no registry): a plain view whose loadAd
// reports onAdLoaded, or onError for an empty placement id. Each load is logged.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
	private final String placementId;
	private AdListener listener;
	private boolean testMode;

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	@Override
	public void loadAd() {
		// Unlike the SDK, the listener is called at once inside loadAd, and no ad is fetched.
		boolean ok = placementId != null && placementId.length() > 0;
		Log.i("FacebookAds", "banner " + placementId + (testMode ? " test" : "") + (ok ? " loaded" : " failed"));
		if (ok)
			listener.onAdLoaded(this);
		else
			listener.onError(this, new AdError("No placement id"));
	}
}
