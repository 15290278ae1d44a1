/*
 * Reads success and message from any answer. Neither is required: a missing success reads as false
 * and a missing message as null.
 */
package com.zaldenia.playads.model.http;

import com.zaldenia.playads.http.Contract;

import org.json.JSONObject;

/** The plain result every answer of the server carries */
public class ServerResponse {

	public final boolean success;
	public final String message;

	public ServerResponse(JSONObject json) {
		success = json.optBoolean(Contract.SUCCESS);
		message = json.optString(Contract.MESSAGE, null);
	}
}
