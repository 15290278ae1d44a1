// Stand-in for the ad SDK's Ad (this old API is served by no registry).
package com.facebook.ads;

public interface Ad {
	void loadAd();
}
