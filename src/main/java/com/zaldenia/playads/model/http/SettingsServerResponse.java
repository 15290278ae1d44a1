/*
 * Parses a settings answer: the base fields plus a required settings object turned into Settings;
 * without that object getJSONObject throws JSONException.
 */
package com.zaldenia.playads.model.http;

import com.zaldenia.playads.http.Contract;
import com.zaldenia.playads.model.settings.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsServerResponse extends ServerResponse {

	public final Settings settings;

	public SettingsServerResponse(JSONObject json) throws JSONException {
		super(json);
		settings = new Settings(json.getJSONObject(Contract.SETTINGS));
	}
}
