// Stand-in for Unity's UnityPlayer (part of the Unity engine, served by no registry): it holds the
// game's activity and prints and logs each message a plug-in sends to a GameObject.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	/**
	 * Null until assigned, whereas Unity sets it to the game's activity.
	 */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		System.out.println("Unity <- " + line);
		Log.i("Unity", line);
	}
}
