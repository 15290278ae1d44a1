/*
 * Builds the promotions server shared by the PlayAds tests: settings with two colors, two strings
 * and an overlay image URL, plus one promotion under the "scratch" format carrying the caller's
 * promo text (one test passes null). It then points HttpClient's static base URL at that server,
 * so every client made afterwards talks to it. Callers must stop the server and reset the base URL
 * to null when done.
 */
package com.zaldenia.playads;

import android.graphics.Color;

import com.zaldenia.playads.http.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import standin.PromotionsServer;

/** The stand-in promotions server with the settings and one scratch promotion */
public class PlayAdsFixture {
	public static final int APP_ID = 7;
	public static final String SECRET = "s3cret";
	/**
	 * Fill color of the 40×60 overlay image served as the scratch card.
	 */
	public static final int OVERLAY = Color.rgb(255, 193, 7);

	public static PromotionsServer start(String promoText) throws IOException, JSONException {
		PromotionsServer server = new PromotionsServer(APP_ID, SECRET);
		server.setSettings(new JSONObject()
				.put("colors", new JSONObject().put("games_list_price_label_text", "#2E7D32").put("download_button", "#1565C0"))
				.put("strings", new JSONObject().put("price_free", "FREE").put("download_button", "Get it"))
				.put("scratch_image_url", server.addImage("overlay.png", 40, 60, OVERLAY)));
		server.addPromotion("scratch", new JSONObject().put("id", 11).put("name", "Jungle Run").put("promo_text", promoText)
				.put("image_url", server.addImage("jungle.png", 30, 20, Color.rgb(76, 175, 80)))
				.put("store_url", "market://details?id=com.example.jungle"));
		HttpClient.setCustomBaseUrl(server.getBaseUrl());
		return server;
	}
}
