/*
 * Base for a promotion screen's logic, driven by an Activity that forwards its lifecycle. onCreate
 * sets the subclass's layout, found by name through Res, and makes the close button finish the
 * Activity. onResume and onPause resume and pause the shared ImageFetcher, and onDestroy drops
 * pending Handler work.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.http.image.ImageFetcher;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.ImgUrlUtil;
import com.zaldenia.playads.util.Res;

/**
 * The part of a promotion screen that every format shares. Its Activity hands it the lifecycle
 * calls.
 */
public abstract class AbstractDelegate {

	protected final Activity act;
	protected final Settings settings;
	protected final ImgUrlUtil imgUrlUtil;
	protected final ImageFetcher imageFetcher;
	/**
	 * Posts run on the main looper whatever thread builds the delegate; onDestroy clears them all.
	 */
	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	protected View closeBtn;

	public AbstractDelegate(Activity act, Settings settings) {
		this.act = act;
		this.settings = settings;
		imgUrlUtil = new ImgUrlUtil(settings);
		imageFetcher = new ImageFetcher(act);
	}

	protected abstract PlayAdsType getType();

	protected abstract String getContentViewLayoutName();

	public void onCreate(Bundle savedInstanceState) {
		act.setContentView(Res.layout(act, getContentViewLayoutName()));
		// Every layout needs a view named al_close_btn, otherwise the lookup gives null and
		// setting the listener throws NullPointerException.
		closeBtn = act.findViewById(Res.id(act, "al_close_btn"));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
	}

	public void onResume() {
		imageFetcher.resume(true);
	}

	public void onPause() {
		imageFetcher.pause();
	}

	public void onDestroy() {
		// A null token removes every pending callback and message, so none runs after the screen
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	/** Opens the game's page in the Play Store */
	protected void showInPlayStore(Promo promo) {
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promo.getStoreUrl())));
	}
}
