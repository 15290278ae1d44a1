/*
 * Static fade helpers for views, built on ViewPropertyAnimator.
 */
package com.zaldenia.playads.ui.anim;

import android.view.View;

public class AnimationHelper {

	/** Shows the view at once and fades it in */
	public static void fadeIn(View view, long millis) {
		// Alpha is zeroed before the view turns visible, so it never shows at full opacity before
		// the fade.
		view.setAlpha(0f);
		view.setVisibility(View.VISIBLE);
		view.animate().alpha(1f).setDuration(millis);
	}

	/** Fades the view out; it's gone once the fade has ended */
	public static void fadeOut(final View view, long millis) {
		view.animate().alpha(0f).setDuration(millis).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Runs only when the fade ends normally, so a cancelled fade leaves the view
				// visible.
				view.setVisibility(View.GONE);
			}
		});
	}

	private AnimationHelper() {
	}
}
