/*
 * One promoted game parsed from the server's JSON. id, name and store_url are required and getInt
 * or getString throws JSONException without them; promo_text and image_url are optional and stay
 * null when absent.
 */
package com.zaldenia.playads.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A promoted game */
public class Promo {

	private final int id;
	private final String name;
	private final String promoText;
	private final String imageUrl;
	private final String storeUrl;

	public Promo(JSONObject json) throws JSONException {
		id = json.getInt("id");
		name = json.getString("name");
		promoText = json.optString("promo_text", null);
		imageUrl = json.optString("image_url", null);
		storeUrl = json.getString("store_url");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPromoText() {
		return promoText;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getStoreUrl() {
		return storeUrl;
	}
}
