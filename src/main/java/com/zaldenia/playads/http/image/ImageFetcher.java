/*
 * Adds two attachAsIs overloads to the droidparts ImageFetcher that put an image from a URL into a
 * view without reshaping it.
 */
package com.zaldenia.playads.http.image;

import android.content.Context;
import android.widget.ImageView;

import org.droidparts.net.image.ImageFetchListener;

/** Fetches images into views as the server gives them, without reshaping */
public class ImageFetcher extends org.droidparts.net.image.ImageFetcher {

	/**
	 * Cross-fade length in milliseconds, used only when asked for; otherwise 0 is passed.
	 */
	private static final int CROSS_FADE_MILLIS = 300;

	public ImageFetcher(Context ctx) {
		super(ctx);
	}

	public void attachAsIs(String imgUrl, ImageView imageView, ImageFetchListener listener) {
		attachImage(imageView, imgUrl, 0, null, listener);
	}

	public void attachAsIs(String imgUrl, ImageView imageView, boolean crossFade) {
		// true gives a 300 ms cross-fade, false shows the image with none.
		attachImage(imageView, imgUrl, crossFade ? CROSS_FADE_MILLIS : 0);
	}
}
