// Stand-in for the analytics v2 SDK's GAServiceManager (served by no registry): nothing is queued, so
// the dispatch period is only logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setDispatchPeriod(int seconds) {
		Log.i(Tracker.TAG, "dispatch period " + seconds + " s");
	}
}
