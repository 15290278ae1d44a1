// Stand-in for the offer-wall SDK's AarkiOfferActivity (served by no registry): launch starts it
// with the placement and the options as extras; it shows nothing.
package com.aarki;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class AarkiOfferActivity extends Activity {
	public static void launch(Activity activity, String placementId, Map<String, String> options) {
		Intent intent = new Intent(activity, AarkiOfferActivity.class);
		intent.putExtra("placementId", placementId);
		if (options != null)
			intent.putExtra("options", new HashMap<String, String>(options));
		activity.startActivity(intent);
	}
}
