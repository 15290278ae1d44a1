// Stand-in for the analytics v2 SDK's EasyTracker (served by no registry): logs activity starts and stops.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		// nothing is sent, so the context isn't needed
	}

	/**
	 * No view hit is sent, unlike the SDK with automatic activity tracking on.
	 */
	public void activityStart(Activity activity) {
		Log.i(Tracker.TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(Tracker.TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
