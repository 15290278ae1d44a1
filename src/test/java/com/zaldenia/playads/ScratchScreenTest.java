/*
 * Robolectric tests that run ScratchScreenActivity against the fixture server with native
 * graphics, so bitmaps and canvas drawing hold real pixels. start launches the activity with the
 * fixture's app id and secret. It waits until the scratch card exists and accepts touches, and
 * asserts that the promotion under the card was never shown before then. The tests scratch with
 * synthetic touch strokes, then move the main looper clock with idle to check timed behavior.
 * tearDown resets the static base URL and ResponseCache, which would otherwise leak into later
 * tests.
 */
package com.zaldenia.playads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenia.playads.http.HttpClient;
import com.zaldenia.playads.ui.widget.ScratchView;
import com.zaldenia.playads.util.Res;

import java.net.ResponseCache;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.PromotionsServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchScreenTest {
	private PromotionsServer server;
	private ActivityController<ScratchScreenActivity> controller;
	private ScratchScreenActivity act;
	private ScratchView card;

	private void start(String promoText) throws Exception {
		server = PlayAdsFixture.start(promoText);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScratchScreenActivity.class)
				.putExtra(ScratchScreenActivity.EXTRA_APP_ID, PlayAdsFixture.APP_ID)
				.putExtra(ScratchScreenActivity.EXTRA_APP_SECRET, PlayAdsFixture.SECRET);
		controller = Robolectric.buildActivity(ScratchScreenActivity.class, intent).create();
		act = controller.get();
		// the promotion behind the card stays hidden until the card has faded in
		final boolean[] shownEarly = { false };
		// The listener is registered before start so that it sees every layout pass. It flags any
		// pass where the current slide and the card are visible but the card does not yet take
		// touches.
		act.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			ViewFlipper slides = view("al_slide_flipper");
			ScratchView over = view("scratch_view");
			if (slides != null && slides.getCurrentView() != null && slides.getCurrentView().getVisibility() == View.VISIBLE
					&& over.getVisibility() == View.VISIBLE && !over.isTouchEnabled()) {
				shownEarly[0] = true;
			}
		});
		controller.start().postCreate(null).resume().visible();
		// The card appears only after asynchronous loading, so the test waits for it before
		// reading it.
		await(() -> act.findViewById(Res.id(act, "scratch_view")) != null);
		card = view("scratch_view");
		await(() -> card.isTouchEnabled());
		assertFalse(shownEarly[0]);
	}

	@After
	public void tearDown() {
		// clearedShareIsMeasured never calls start, so there is nothing to destroy or stop.
		if (controller == null) return;
		controller.destroy();
		server.stop();
		HttpClient.setCustomBaseUrl(null);
		ResponseCache.setDefault(null);
	}

	private <T extends View> T view(String name) {
		return act.findViewById(Res.id(act, name));
	}

	/**
	 * Draws a zigzag: down at x 0, then for each row every 20 px a move to the right edge at y and
	 * back to x 0 at y + 10, then up at toY. For example, 0 to 80 gives rows 0, 20, 40, 60 and 80,
	 * with the last return at 90. All events share one timestamp.
	 */
	private static void scratch(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, fromY, 0));
		for (float y = fromY; y <= toY; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, v.getWidth(), y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y + 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, toY, 0));
	}

	/**
	 * Advances the looper clock and runs the tasks that fall due, without real waiting, unlike
	 * await.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void scratchingUncoversThePromotionAndDownloadOpensTheStore() throws Exception {
		start("Swing through 40 levels");
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(1f, card.getAlpha(), 0f);
		assertEquals("Jungle Run", ((TextView) view("daily_name")).getText().toString());
		TextView free = view("daily_free_label");
		assertEquals("FREE", free.getText().toString());
		assertEquals(Color.parseColor("#2E7D32"), free.getCurrentTextColor());
		assertEquals("Get it", ((Button) view("daily_store_btn")).getText().toString());

		// Scratching the top 60% of the card is enough for it to be removed (GONE).
		scratch(card, 0, card.getHeight() * 0.6f);
		await(() -> card.getVisibility() == View.GONE);
		view("daily_store_btn").performClick();
		// The download button starts an activity whose data is the promotion's store_url.
		assertEquals("market://details?id=com.example.jungle", shadowOf(act).getNextStartedActivity().getDataString());
		view("al_close_btn").performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void infoBoxTogglesByButtonAndTimer() throws Exception {
		start("Swing through 40 levels");
		TextView info = view("daily_info_box");
		view("daily_showinfo_btn").performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("Swing through 40 levels", info.getText().toString());
		// The second click hides the box. 300 ms of idling lets the delayed hide complete.
		view("daily_showinfo_btn").performClick();
		idle(300);
		assertEquals(View.GONE, info.getVisibility());

		scratch(card, 0, card.getHeight());
		await(() -> card.getVisibility() == View.GONE);
		// Three seconds after the card is gone, the info box shows itself without a click.
		idle(3000);
		assertEquals(View.VISIBLE, info.getVisibility());

		TextView appInfo = view("daily_app_info");
		view("daily_show_app_info_btn").performClick();
		assertEquals(View.VISIBLE, appInfo.getVisibility());
		assertEquals("2.1.0-201311140", appInfo.getText().toString());
		// The app info box hides itself once 3300 ms have passed.
		idle(3300);
		assertEquals(View.GONE, appInfo.getVisibility());
	}

	@Test
	public void noPromoTextHidesTheInfoButton() throws Exception {
		// A null promo text hides the info button entirely.
		start(null);
		assertEquals(View.GONE, view("daily_showinfo_btn").getVisibility());
	}

	@Test
	public void pauseStopsTheCheckAndResumeRestartsIt() throws Exception {
		start("Swing through 40 levels");
		controller.pause();
		// Real sleeps and looper idling are both used, so neither a wall-clock check nor a
		// looper-posted check could run unseen. The card still being visible proves the check is
		// off while paused.
		Thread.sleep(2000);
		scratch(card, 0, card.getHeight());
		Thread.sleep(1200);
		idle(1000);
		assertEquals(View.VISIBLE, card.getVisibility());
		controller.resume();
		await(() -> card.getVisibility() == View.GONE);
	}

	@Test
	public void clearedShareIsMeasured() {
		// A standalone card with a 10×10 blue overlay, laid out at 200×200, isolates the
		// measurement from the activity.
		ScratchView view = new ScratchView(RuntimeEnvironment.getApplication());
		Bitmap overlay = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		overlay.eraseColor(Color.BLUE);
		view.setOverlayImage(overlay);
		view.layout(0, 0, 200, 200);
		assertFalse(view.isClearedPercent(0.01f));
		view.setTouchEnabled(true);
		// The strokes cover y 0 to 90 across the full 200 px width. The asserts pin the cleared
		// share above 40% and below 60%.
		scratch(view, 0, 80);
		assertTrue(view.isClearedPercent(0.4f));
		assertFalse(view.isClearedPercent(0.6f));
	}
}
