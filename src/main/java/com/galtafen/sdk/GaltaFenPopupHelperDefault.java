/*
 * Default popup layout. inflate first settles the target rectangle: the caller's if it is large
 * enough, otherwise one derived from the screen. It then builds a placeholder frame of that size
 * holding a centered indeterminate progress bar, wraps it in an outer frame, and registers both
 * with the popup. show later positions the window at the rectangle's top-left corner. The
 * rectangle and the views are instance state shared by these steps, so inflate must run before
 * show and before getProgressBar returns anything but null.
 */
package com.galtafen.sdk;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * This class gives a very basic example of the necessary steps for implementing
 * the pop-up and to create a UI for it. You will probably create your own UI.
 */
public class GaltaFenPopupHelperDefault extends GaltaFenPopupHelper {

	/**
	 * A suggested rectangle must be strictly larger than these pixel sizes. For example, 400x500
	 * is rejected because its width must exceed 400.
	 */
	private static final int MIN_RECT_WIDTH = 400;
	private static final int MIN_RECT_HEIGHT = 300;

	private ViewGroup outerView;
	private FrameLayout placeholder;
	private ProgressBar progressBar;
	private Rect rect;

	/*
	 * (non-Javadoc)
	 *
	 * @see com.galtafen.sdk.GaltaFenPopupHelper#inflate(android.content.Context,
	 * android.graphics.Rect)
	 */
	@Override
	public void inflate(Context context, Rect rect) {
		calcActualRect(rect);
		generateLayout(context);
		popup.setOuterLayout(outerView, placeholder);
	}

	private void calcActualRect(Rect rect) {
		// this.rect is only ever reassigned, never cleared. A later inflate with null or a
		// too-small rectangle therefore keeps the one chosen earlier.
		if (rect != null && rect.width() > MIN_RECT_WIDTH && rect.height() > MIN_RECT_HEIGHT)
			this.rect = rect;
		if (this.rect == null) {
			// fall back to the screen minus a tenth on each side
			DisplayMetrics dm = popup.getContext().getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// Example: on a 1080x1920 screen, left=108 and top=192, giving Rect(108,192,972,1728),
			// a centered 864x1536 area. Integer division truncates odd remainders.
			int left = screenWidth / 10;
			int top = screenHeight / 10;
			this.rect = new Rect(left, top, left * 9, top * 9);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.galtafen.sdk.GaltaFenPopupHelper#show(android.widget.PopupWindow)
	 */
	@Override
	public void show(PopupWindow popupWindow) {
		// With NO_GRAVITY, rect.left and rect.top are used as plain window offsets. rect is set
		// only by inflate, so calling show first dereferences null.
		popupWindow.showAtLocation(popup.getAnchorView(),
				Gravity.NO_GRAVITY, rect.left, rect.top);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.galtafen.sdk.GaltaFenPopupHelper#getProgressBar()
	 */
	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	private void generateLayout(Context ctx) {
		// this is the placeholder holding the popup content
		placeholder = new FrameLayout(ctx);
		// The placeholder is fixed to the rectangle's size, and the outer wrap-content frame
		// shrinks to fit around it.
		placeholder.setLayoutParams(new LayoutParams(rect.width(), rect
				.height()));

		// this is the progress bar showing until the web view was loaded
		progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleLarge);
		LayoutParams plp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		plp.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(plp);
		progressBar.setIndeterminate(true);
		placeholder.addView(progressBar);

		// this is wrapper around the popup
		outerView = new FrameLayout(ctx);
		outerView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		outerView.addView(placeholder);
	}

	/**
	 * Builds a rounded fill with a 5-pixel radius at every corner (eight values: an x and a y
	 * radius per corner) and no inner cut-out, painted in backColor.
	 */
	private ShapeDrawable getRoundRectBackground(int backColor) {
		float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR,
				null, null));
		Paint p = drawable.getPaint();
		p.setColor(backColor);
		return drawable;
	}

}
