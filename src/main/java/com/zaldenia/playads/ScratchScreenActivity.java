/*
 * Shows the scratch-card promotion. onCreate copies the credentials from the Intent into InMem,
 * then a background thread fetches the settings and the scratch-screen games through HttpClient.
 * The settings and the first promotion go to a ScratchScreenDelegate built on the UI thread, and
 * from then on every lifecycle call is forwarded to it. Since the delegate can arrive after
 * onResume has run, the resumed flag tells whether to resume it at once; any failure while loading
 * finishes the Activity.
 */
package com.zaldenia.playads;

import android.app.Activity;
import android.os.Bundle;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.delegate.ScratchScreenDelegate;
import com.zaldenia.playads.http.HttpClient;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.http.GameServerResponse;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.persist.InMem;

import org.droidparts.util.L;

/**
 * The scratch screen. A game starts it with its EXTRA_APP_ID and EXTRA_APP_SECRET; it loads the
 * settings and a promotion, then hands its lifecycle to ScratchScreenDelegate.
 */
public class ScratchScreenActivity extends Activity {

	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_APP_SECRET = "app_secret";

	private ScratchScreenDelegate delegate;
	private boolean resumed;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is read as an int; without the extra, the current InMem.appId stays.
		InMem.appId = getIntent().getIntExtra(EXTRA_APP_ID, InMem.appId);
		if (getIntent().hasExtra(EXTRA_APP_SECRET)) {
			InMem.appSecret = getIntent().getStringExtra(EXTRA_APP_SECRET);
		}
		// The two requests block, so they run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient client = new HttpClient(ScratchScreenActivity.this);
					final Settings settings = client.getSettingsResponse().settings;
					GameServerResponse games = client.getGames(PlayAdsType.SCRATCH_SCREEN, true);
					// With no promotion, the exception leads to the catch below, which ends the
					// screen.
					if (games.promotions.isEmpty()) {
						throw new IllegalStateException("No promotion to show");
					}
					final Promo game = games.promotions.get(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The user may have left while the requests ran; then no delegate is
							// made.
							if (isFinishing()) {
								return;
							}
							delegate = new ScratchScreenDelegate(ScratchScreenActivity.this, settings, game);
							delegate.onCreate(savedInstanceState);
							// onResume may have run while loading, so the late delegate is resumed
							// here to match.
							if (resumed) {
								delegate.onResume();
							}
						}
					});
				} catch (Exception e) {
					L.e(e);
					finish();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Kept so that a delegate arriving later is resumed only while the Activity is.
		resumed = true;
		if (delegate != null) {
			delegate.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (delegate != null) {
			delegate.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (delegate != null) {
			delegate.onDestroy();
		}
	}
}
