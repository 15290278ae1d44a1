/*
 * Empty versions of all four ImageFetchListener callbacks, so a listener can extend this class and
 * override only the calls it needs.
 */
package com.zaldenia.playads.http.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.droidparts.net.image.ImageFetchListener;

/** An ImageFetchListener that does nothing, to override only what's needed */
public class ImageFetchListenerAdapter implements ImageFetchListener {

	@Override
	public void onFetchAdded(ImageView imageView, String imgUrl) {
	}

	@Override
	public void onFetchProgressChanged(ImageView imageView, String imgUrl, int kBTotal, int kBReceived) {
	}

	@Override
	public void onFetchFailed(ImageView imageView, String imgUrl, Exception e) {
	}

	@Override
	public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap bm) {
	}
}
