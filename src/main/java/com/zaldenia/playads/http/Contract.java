/*
 * Keys that ServerResponse and its subclasses read from each JSON answer.
 */
package com.zaldenia.playads.http;

/** Names of the fields in the server's JSON answers */
public interface Contract {

	String SUCCESS = "success";
	String MESSAGE = "message";
	String SETTINGS = "settings";
	String PROMOTIONS = "promotions";
	String CONFIRMATION_TOKEN = "confirmation_token";
}
