/*
 * Maps a promotion type to the name the server uses for it.
 */
package com.zaldenia.playads.util;

import com.zaldenia.playads.api.PlayAdsType;

import java.util.Locale;

public class SettingsUtil {

	/** The ad_format the server knows a type by, e.g. "scratch_screen" */
	public static String fromType(PlayAdsType type) {
		return type.name().toLowerCase(Locale.ENGLISH);
	}

	private SettingsUtil() {
	}
}
