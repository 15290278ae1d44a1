/*
 * Reads the current display metrics and orientation from the Context's resources.
 */
package com.zaldenia.playads.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

	public static int getScreenWidth(Context ctx) {
		// Sizes are in pixels; divide by getScreenDensity to get dp.
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}

	public static boolean isPortrait(Context ctx) {
		// Anything but landscape counts as portrait, including an undefined orientation.
		return ctx.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	private ScreenUtil() {
	}
}
