/*
 * Keeps one token per install in the private SharedPreferences file "playads".
 */
package com.zaldenia.playads.persist;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Prefs {

	private static final String FILE = "playads";
	private static final String APP_TOKEN = "app_token";

	private final SharedPreferences prefs;

	public Prefs(Context ctx) {
		prefs = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/** Made once on the first call and kept, so the server sees the same install every time */
	public UUID getAppToken() {
		String token = prefs.getString(APP_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			// commit writes at once, so a second call reads the same token back.
			prefs.edit().putString(APP_TOKEN, token).commit();
		}
		// A stored value that is not a UUID makes UUID.fromString throw IllegalArgumentException.
		return UUID.fromString(token);
	}
}
