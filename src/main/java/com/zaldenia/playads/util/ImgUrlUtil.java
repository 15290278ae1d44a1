/*
 * Picks the two image URLs of a scratch card: the front from Settings and the back from the Promo.
 * The back can be null, since image_url is optional in Promo.
 */
package com.zaldenia.playads.util;

import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;

/** Where the scratch card's images come from */
public class ImgUrlUtil {

	private final Settings settings;

	public ImgUrlUtil(Settings settings) {
		this.settings = settings;
	}

	/** The overlay the player scratches away */
	public String getScratchFrontImgUrl() {
		return settings.scratchImageUrl;
	}

	/** The game's image behind the overlay */
	public String getScratchBackImgUrl(Promo promo) {
		return promo.getImageUrl();
	}
}
