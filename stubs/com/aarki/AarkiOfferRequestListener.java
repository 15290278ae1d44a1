// Stand-in for the offer-wall SDK's AarkiOfferRequestListener (served by no registry).
package com.aarki;

public interface AarkiOfferRequestListener {
	void onLoadOffer(AarkiOffer offer);

	void onIgnoreOffer(String placementId);

	void onFailedToLoadOffer(String placementId, int error);
}
