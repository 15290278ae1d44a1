// Stand-in for the ad SDK's AdInterstitialListener (served by no registry).
package com.facebook.ads;

public interface AdInterstitialListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
