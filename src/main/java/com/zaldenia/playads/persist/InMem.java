/*
 * ScratchScreenActivity overwrites these from its Intent extras when they are present.
 */
package com.zaldenia.playads.persist;

/** The app's credentials for this process, set by the game when it starts the SDK */
public class InMem {

	public static int appId;
	public static String appSecret;

	private InMem() {
	}
}
