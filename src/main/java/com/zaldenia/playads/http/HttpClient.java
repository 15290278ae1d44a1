/*
 * REST client for the ad server. Each instance sends the headers from Headers with every request.
 * Its methods fetch settings, confirm a promotion token and fetch promotions, and each parses the
 * response body as a JSON object into a response model. The host is the built-in default unless
 * setCustomBaseUrl has set another, and that setting is shared by all instances.
 */
package com.zaldenia.playads.http;

import android.content.Context;
import android.net.Uri;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.http.GameServerResponse;
import com.zaldenia.playads.model.http.ServerResponse;
import com.zaldenia.playads.model.http.SettingsServerResponse;
import com.zaldenia.playads.persist.InMem;
import com.zaldenia.playads.persist.Prefs;
import com.zaldenia.playads.util.SettingsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.droidparts.net.http.HTTPException;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.net.http.RESTClient2;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient extends RESTClient2 implements Contract {

	private static String customBaseUrl;

	public HttpClient(Context ctx) {
		// Takes the app id and secret from InMem and the app token from Prefs; the token must be
		// non-null, because Headers calls toString on it.
		this(ctx, InMem.appId, InMem.appSecret, new Prefs(ctx).getAppToken());
	}

	public HttpClient(Context ctx, int appId, String appSecret, UUID appToken) {
		super(ctx, getUserAgent("PlayAds Android SDK/2.1.0-201311140"), false);

		Map<String, String> headers = Headers.getHeaders(ctx, appId,
				appSecret, appToken);
		// Copies each header into the client so they go out on every request it makes.
		for (String key : headers.keySet()) {
			putHeader(key, headers.get(key));
		}
	}

	public SettingsServerResponse getSettingsResponse() throws HTTPException,
	JSONException {
		HTTPResponse resp = get(getBaseUrl() + "/settings");
		// A body that is not a JSON object throws JSONException.
		return new SettingsServerResponse(new JSONObject(resp.body));
	}

	public ServerResponse postConfirmationToken(String token)
			throws HTTPException, JSONException {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("confirmation_token", token);

		HTTPResponse resp = post(getBaseUrl() + "/promotions/confirm", args);
		return new ServerResponse(new JSONObject(resp.body));
	}

	public GameServerResponse getGames(PlayAdsType type, boolean confirm)
			throws HTTPException, JSONException {

		Uri.Builder builder = Uri.parse(getBaseUrl() + "/promotions")
				.buildUpon();

		Map<String, String> params = getPromotionsParams(type, confirm);

		for (String key : params.keySet()) {
			builder.appendQueryParameter(key, params.get(key));
		}

		HTTPResponse resp = get(builder.build().toString());
	
		return new GameServerResponse(new JSONObject(resp.body));
	}

	/**
	 * Maps a type to the server's query values. For example, GAME_LIST with confirm false gives
	 * promotion_format=games_list, preload=1, and ad_format from SettingsUtil.fromType.
	 * GIFT_SCREEN and SCRATCH_SCREEN both map to scratch, and any other type throws
	 * IllegalArgumentException.
	 */
	public static Map<String, String> getPromotionsParams(PlayAdsType type,
			boolean confirm) {
		String adKey = SettingsUtil.fromType(type);

		String promoKey;
		switch (type) {
		case GAME_LIST:
			promoKey = "games_list";
			break;
		case GIFT_SCREEN:
			promoKey = "scratch";
			break;
		case COVER_FLOW:
			promoKey = "cover_flow";
			break;
		case MEMORY_GAME:
			promoKey = "memory";
			break;
		case LIGHT_WEIGHT:
			promoKey = "lightweight";
			break;
		case SLOT_MACHINE:
			promoKey = "slot_machine";
			break;
		case SCRATCH_SCREEN:
			promoKey = "scratch";
			break;
		default:
			throw new IllegalArgumentException("wtf?!");
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("promotion_format", promoKey);
		params.put("ad_format", adKey);
		params.put("preload", confirm ? "0" : "1");

		return params;
	}

	private static String getBaseUrl() {
		// Read on each call, so a new custom URL also takes effect for existing clients; setting
		// it to null restores the default.
		return customBaseUrl != null ? customBaseUrl : "https://sdk.gamedealsapp.com";
	}

	public static void setCustomBaseUrl(String url) {
		customBaseUrl = url;
	}

}
