/*
 * Parses the server's settings object into nested Colors and Strings plus the scratch overlay URL.
 * Every key is required, and getJSONObject or getString throws JSONException for any one that is
 * missing, so a partial settings object fails as a whole.
 */
package com.zaldenia.playads.model.settings;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/** Look and words of the SDK's screens, as the server sets them */
public class Settings {

	public final Colors colors;
	public final Strings strings;
	public final String scratchImageUrl;

	public Settings(JSONObject json) throws JSONException {
		colors = new Colors(json.getJSONObject("colors"));
		strings = new Strings(json.getJSONObject("strings"));
		scratchImageUrl = json.getString("scratch_image_url");
	}

	public static class Colors {
		public final int gamesListPriceLabelText;
		public final int downloadButton;

		Colors(JSONObject json) throws JSONException {
			// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException for others, which leaves this constructor unchecked and is
			// not a JSONException.
			gamesListPriceLabelText = Color.parseColor(json.getString("games_list_price_label_text"));
			downloadButton = Color.parseColor(json.getString("download_button"));
		}
	}

	public static class Strings {
		public final String priceFree;
		public final String downloadButton;

		Strings(JSONObject json) throws JSONException {
			priceFree = json.getString("price_free");
			downloadButton = json.getString("download_button");
		}
	}
}
