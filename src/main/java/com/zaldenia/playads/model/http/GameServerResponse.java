/*
 * Parses the answer to a games request: the base fields, then each promotions entry as a Promo in
 * the server's order, and the optional confirmation token.
 */
package com.zaldenia.playads.model.http;

import com.zaldenia.playads.http.Contract;
import com.zaldenia.playads.model.Promo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServerResponse extends ServerResponse {

	public final List<Promo> promotions = new ArrayList<Promo>();
	/** Confirms that these promotions were shown, see HttpClient.postConfirmationToken */
	public final String confirmationToken;

	public GameServerResponse(JSONObject json) throws JSONException {
		super(json);
		// The promotions array is required: without it getJSONArray throws, and one entry missing
		// a required Promo field fails the whole parse.
		JSONArray arr = json.getJSONArray(Contract.PROMOTIONS);
		for (int i = 0; i < arr.length(); i++) {
			promotions.add(new Promo(arr.getJSONObject(i)));
		}
		// Null when the answer carries no token.
		confirmationToken = json.optString(Contract.CONFIRMATION_TOKEN, null);
	}
}
