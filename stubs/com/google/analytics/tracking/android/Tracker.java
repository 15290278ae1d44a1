// Stand-in for the analytics v2 SDK's Tracker (served by no registry): logs each hit with its
// fields instead of sending it.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	static final String TAG = "GAv2";
	private final String trackingId;
	private final GoogleAnalytics analytics;
	private boolean startSession;

	Tracker(String trackingId, GoogleAnalytics analytics) {
		this.trackingId = trackingId;
		this.analytics = analytics;
	}

	/**
	 * No sampling is applied, so every hit is still logged, where the SDK drops hits outside the
	 * rate.
	 */
	public void setSampleRate(double rate) {
		Log.i(TAG, trackingId + " sample rate " + rate);
	}

	public void setStartSession(boolean start) {
		startSession = start;
		Log.i(TAG, trackingId + " next hit starts a session: " + start);
	}

	private void hit(String type, String fields) {
		Log.i(TAG, trackingId + " " + type + " " + fields + (startSession ? " sc=start" : "") + (analytics.debug ? " debug" : ""));
		startSession = false;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event", category + "/" + action + "/" + label + "/" + value);
	}

	public void sendView(String page) {
		hit("view", page);
	}

	public void sendSocial(String network, String action, String target) {
		hit("social", network + "/" + action + "/" + target);
	}

	public void sendTiming(String category, long millis, String name, String label) {
		hit("timing", category + "/" + millis + "/" + name + "/" + label);
	}

	public void sendTransaction(Transaction transaction) {
		hit("transaction", transaction.toString());
	}
}
