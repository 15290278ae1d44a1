// Stand-in for the ad SDK's AdError (served by no registry).
package com.facebook.ads;

public class AdError {
	private final String message;

	public AdError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
