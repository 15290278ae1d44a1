/*
 * SettingsUtil.fromType turns each into the server's lower-case name.
 */
package com.zaldenia.playads.api;

/** The promotion formats the SDK can show */
public enum PlayAdsType {
	GAME_LIST, GIFT_SCREEN, COVER_FLOW, MEMORY_GAME, LIGHT_WEIGHT, SLOT_MACHINE, SCRATCH_SCREEN
}
