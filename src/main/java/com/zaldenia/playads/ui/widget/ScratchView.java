/*
 * A custom view for the scratch card. setOverlayImage stores a source bitmap, and prepareOverlay
 * copies it, stretched, into an ARGB bitmap of the view's size, redone whenever the size changes.
 * onDraw paints that bitmap, and each touch draws a CLEAR stroke into it so the pixels under the
 * finger turn transparent and what lies behind the view shows through. isClearedPercent counts the
 * fully transparent pixels to tell how much is scratched. The overlay's bitmap and canvas are only
 * touched under the view's own lock, which the image methods, the pixel count, drawing and touch
 * handling all share.
 */
package com.zaldenia.playads.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: draws the overlay image over what is behind it, and a finger clears the overlay
 * along its way while touch is enabled.
 */
public class ScratchView extends View {

	public interface Listener {
		void onFadeInStart();

		void onFadeInComplete();

		void onFadeOutComplete();
	}

	private static final long FADE_MILLIS = 500;
	/**
	 * Stroke width in dp; at density 2 it is 72 pixels wide.
	 */
	private static final float STROKE_DP = 36;

	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap source;
	private Bitmap overlay;
	private Canvas overlayCanvas;
	private float lastX, lastY;
	private boolean touchEnabled;
	private Listener listener;
	private View overlayButton;

	public ScratchView(Context context) {
		this(context, null);
	}

	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// CLEAR sets the pixels under the stroke to fully transparent, and round caps join the
		// short segments of a drag smoothly.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setStyle(Paint.Style.STROKE);
		clearPaint.setStrokeCap(Paint.Cap.ROUND);
		clearPaint.setStrokeWidth(STROKE_DP * getResources().getDisplayMetrics().density);
	}

	public void setFadingListener(Listener listener) {
		this.listener = listener;
	}

	/** A button above the card: touches on it are left to it and scratch nothing */
	public void setOverlayButton(View button) {
		overlayButton = button;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public synchronized void setOverlayImage(Bitmap bitmap) {
		source = bitmap;
		// Before the first layout the width and height are 0 and nothing is built; onSizeChanged
		// builds the overlay later.
		prepareOverlay(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (this) {
			prepareOverlay(w, h);
		}
	}

	// The overlay is a copy of the image in the view's size, so the finger's points are its pixels
	private void prepareOverlay(int w, int h) {
		if (source == null || w <= 0 || h <= 0) {
			return;
		}
		overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		overlayCanvas = new Canvas(overlay);
		// The source is stretched to fill the whole view, so its aspect ratio is not kept; e.g. a
		// 200x100 image in a 400x400 view is drawn 2 times wider and 4 times taller.
		overlayCanvas.drawBitmap(source, null, new Rect(0, 0, w, h), null);
		invalidate();
	}

	public synchronized void destroyOverlayImage() {
		if (overlay != null) {
			// Fields are nulled after recycling, so onDraw, touches and isClearedPercent skip the
			// overlay from then on.
			overlay.recycle();
		}
		overlay = null;
		overlayCanvas = null;
		source = null;
	}

	/** Whether at least the given share (0..1) of the overlay is scratched away */
	public synchronized boolean isClearedPercent(float share) {
		if (overlay == null) {
			return false;
		}
		int w = overlay.getWidth(), h = overlay.getHeight();
		// Allocates one int per pixel on every call, e.g. 1080x1920 gives 2,073,600 ints, about 8
		// MB.
		int[] pixels = new int[w * h];
		overlay.getPixels(pixels, 0, w, 0, 0, w, h);
		int cleared = 0;
		for (int p : pixels) {
			// The top byte is the alpha; only alpha exactly 0 counts, so the half-transparent,
			// anti-aliased edges of a stroke don't.
			if (p >>> 24 == 0) {
				cleared++;
			}
		}
		// E.g. a 100x50 overlay has 5000 pixels, and share 0.6 needs at least 3000 of them
		// cleared.
		return cleared >= share * pixels.length;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (overlay != null) {
			canvas.drawBitmap(overlay, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the event reach other views, such as the button above the card.
		if (!touchEnabled || isOnOverlayButton(event)) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		synchronized (this) {
			if (overlayCanvas != null) {
				// On ACTION_DOWN the line starts at the touch itself, so a new gesture is never
				// joined to where the last one ended.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastX = x;
					lastY = y;
				}
				overlayCanvas.drawLine(lastX, lastY, x, y, clearPaint);
			}
		}
		// Updated outside the lock, as only onTouchEvent reads these fields.
		lastX = x;
		lastY = y;
		invalidate();
		// Returning true on the down event keeps the gesture's later move events coming to this
		// view.
		return true;
	}

	private boolean isOnOverlayButton(MotionEvent event) {
		if (overlayButton == null || overlayButton.getVisibility() != VISIBLE) {
			return false;
		}
		int[] pos = new int[2];
		overlayButton.getLocationOnScreen(pos);
		Rect rect = new Rect(pos[0], pos[1], pos[0] + overlayButton.getWidth(), pos[1] + overlayButton.getHeight());
		// getRawX, getRawY and getLocationOnScreen all use screen coordinates, unlike getX and
		// getY, which are relative to this view.
		return rect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	public void fadeIn() {
		if (listener != null) {
			listener.onFadeInStart();
		}
		// Alpha is zeroed before the view turns visible, so it fades in from nothing.
		setAlpha(0f);
		setVisibility(VISIBLE);
		animate().alpha(1f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFadeInComplete();
				}
			}
		});
	}

	public void fadeOut() {
		animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Runs only when the fade ends normally, and the view is hidden before the
				// listener hears of it.
				setVisibility(GONE);
				if (listener != null) {
					listener.onFadeOutComplete();
				}
			}
		});
	}
}
