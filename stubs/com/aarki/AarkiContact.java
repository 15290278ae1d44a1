// Stand-in for the offer-wall SDK's AarkiContact (served by no registry): keeps the client type,
// the registered key that the balance calls check, and logs the user id.
package com.aarki;

import android.content.Context;
import android.util.Log;

public class AarkiContact {
	static String clientType;
	static String securityKey;

	public static void setClientType(String type) {
		clientType = type;
	}

	public static void registerApp(Context context, String clientSecurityKey, String customData) {
		securityKey = clientSecurityKey;
		Log.i("Aarki", "registered " + clientSecurityKey + " as " + clientType + " client");
	}

	public static void setUserId(String id) {
		Log.i("Aarki", "user " + id);
	}
}
