// Stand-in for the offer-wall SDK's AarkiOffer (served by no registry): an offer handed to a listener.
package com.aarki;

public class AarkiOffer {
}
