/*
 * Defines how a GaltaFenPopup gets its layout. The popup is attached through setPopup, then
 * inflate builds the views and hands the outer layout back to the popup, and show places the
 * PopupWindow on screen. Subclasses override getProgressBar to expose a progress view; the base
 * returns null, meaning no progress display.
 */
package com.galtafen.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * This class defines the layout of the {@link GaltaFenPopup} and the size accordingly.
 * Overwrite this class and set it to the popup to customize the layout.
 */
public abstract class GaltaFenPopupHelper {

	/**
	 * Back-reference for subclasses. It is null until setPopup runs (unless a subclass assigns
	 * it), so inflate and show must not rely on it earlier.
	 */
	protected GaltaFenPopup popup;

	/**
	 * Sets the associated {@link GaltaFenPopup}.
	 *
	 * @param popup The popup that uses this helper.
	 */
	public void setPopup(GaltaFenPopup popup) {
		// Rejecting null here means that once setPopup succeeds, the field always holds a popup
		// that subclasses can dereference.
		if (popup == null)
			throw new NullPointerException("popup reference is required");
		this.popup = popup;
	}

	/**
	 * Returns the associated {@link GaltaFenPopup}.
	 *
	 * @return The associated popup.
	 */
	public GaltaFenPopup getPopup() {
		return popup;
	}

	/**
	 * Returns the progress bar of the popup or <code>null</code> if the helper doesn't
	 * have a progress view.
	 *
	 * @return The {@link android.widget.ProgressBar} of the popup or <code>null</code>.
	 */
	public ProgressBar getProgressBar() {
		// Default for helpers with no progress view; callers must accept null.
		return null;
	}


	/**
	 * This is the opportunity to initialize the views of the popup and to set the outer
	 * layout {@link GaltaFenPopup#setOuterLayout(android.view.ViewGroup, android.widget.FrameLayout)}.
	 *
	 * @param ctx  The {@link android.content.Context}.
	 * @param rect The suggested rectangle, or <code>null</code>
	 */
	public abstract void inflate(Context ctx, Rect rect);

	/**
	 * The implementation of this methods must show the popup.
	 *
	 * @param popup The {@link android.widget.PopupWindow} to show.
	 */
	public abstract void show(PopupWindow popup);


}
