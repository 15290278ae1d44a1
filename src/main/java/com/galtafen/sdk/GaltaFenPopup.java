/*
 * Wraps an Android PopupWindow that shows an inner view, optionally placed inside an outer layout,
 * attached to an anchor view. The static popup method drives the whole sequence. It creates the
 * popup, lets a helper inflate the outer layout and supply a progress bar, makes a WebView the
 * inner view and registers a dismiss listener. Then internalOnShow measures the inner view and
 * installs the content, and finally the helper shows the window. Helpers read the content size,
 * the context and the anchor to position it, and a touch interceptor dismisses the popup on
 * touches outside the content view.
 */
package com.galtafen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

/** Represents an inline popup */
public final class GaltaFenPopup {
  /**
   * When false, outside touches are passed on instead of dismissing the popup.
   */
  public final static boolean ESCAPABLE = true;
  
  // Constants
  protected final View anchorView;
  protected final Context context;
  
  // Measurements
  private final int UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
  protected int maxWidth;
  protected int maxHeight;
  /**
   * Filled by measureContent during internalOnShow and 0 until then, so helpers should read them
   * only inside show.
   */
  protected int contentWidth, contentHeight;
  protected int defaultYOffset;
  protected int defaultXOffset;
  
  // The layout of the popup, and some more details about it
  protected View innerView; // The main view
  protected View contentView; // The "official content" view (inner + outer layout)
  protected int classLayoutId;
  protected String placeholderIdName; // Name of the holder-view inside the outer-layout
  /**
   * Cached once found by name, and reset to null whenever a new outer layout is set by name.
   */
  protected ViewGroup placeholderViewGroup; // The holder-view inside the outer-layout
  protected ViewGroup outerLayout; // The outer-layout which wraps the inner view
  
  // Flags and vars
  protected Drawable popupBackground; // The background drawable for the popup window
  private boolean visible;
  /**
   * Created once per instance. internalOnShow sets its content view, and the helper shows it.
   */
  private final PopupWindow popupWindow;
  
  /** Constructor */
  public GaltaFenPopup(View anchor) {
    this.anchorView = anchor;
    this.context = anchor.getContext();
    this.visible = false;
    // A drawable with no bitmap. It becomes the window background in internalOnShow unless
    // setBackgroundDrawable replaces it first.
    this.popupBackground = new BitmapDrawable(context.getResources(), (Bitmap) null); // Transparent.
    
    // Create a new popup window
    // Two things to keep in mind:
    // 1. Only the interception of touches that are outside the popup window allow us to dismiss it
    // 2. Set touchable/outside touchable as needed.
    this.popupWindow = new PopupWindow(this.context);
    this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    this.popupWindow.setTouchable(true);
    // Focusable together with outside-touchable lets the window take key input and see touches
    // beyond its bounds.
    this.popupWindow.setFocusable(true);
    this.popupWindow.setOutsideTouchable(true);
    this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
      private int[] pos = new int[2];
      
      // Dismiss the popup when a touch event outside the popup is detected. Touches inside are passed to the popup's inner views,
      // so a WebView inside keeps handling them
      public boolean onTouch(View v, MotionEvent event) {
        boolean eventConsumedAndStop;
        
        // Returning true stops the window from handling the touch any further; returning false
        // lets its own views receive it.
        if (isTouchOutside(event) && ESCAPABLE) {
          dismiss();
          eventConsumedAndStop = true; // We're done here, discontinue event's propagation
        } else {
          eventConsumedAndStop = false; // Pass this to the inner layout. Consequently, video pause/play should work
        }
        
        return eventConsumedAndStop;
      }
      
      // Determine whether the touch was inside the popup's content view or not
      private boolean isTouchOutside(MotionEvent motionEvent) {
        // Compares raw screen coordinates with the content view's on-screen box. For example,
        // content at (100, 200) sized 600 by 800 spans 100..700 by 200..1000, so a touch at (50,
        // 300) is outside. contentView is set in internalOnShow, which runs before the window is
        // shown.
        contentView.getLocationOnScreen(pos);
        Rect rect = new Rect(pos[0], pos[1], pos[0] + contentView.getWidth(), pos[1] + contentView.getHeight());
        return !rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
      }
    });
  }
  
  public boolean isVisible() {return this.visible;}
  
  /** Callback method invoked prior to showing the window */
  protected void onShow() {}
  
  /** Measures the content, then sets the background and the contentView of the popup window **/
  private void internalOnShow() {
    // Handle no inner view at all
    if (innerView == null) {throw new IllegalStateException("setContentView was not called with a view to display.");}
    
    // Measure the inner content view
    measureContent();
    
    // Invoke the overrider callback onShow
    onShow();
    
    // Mark as visible, and set the main-popup's background-drawable
    this.visible = true;
    // The background is applied here, so a later setBackgroundDrawable call only affects a later
    // preparation.
    this.popupWindow.setBackgroundDrawable(popupBackground);
    
    // Handle the case where no outer layout was set. A simple takeover of the contentView. Easy breezy
    if (outerLayout == null) {
      // Without an outer layout, the inner view itself is the content and the placeholder fields
      // are ignored.
      contentView = innerView;
      
    } else {
      // Handle the case where we need to inject the inner view to the outer-layout. At least basic work must be done
      if (placeholderViewGroup == null) {
        // Looks the placeholder up by name in the outer layout's package. An unknown name gives id
        // 0 and is turned into an exception, as is a layout that lacks that view.
        int placeholderId = outerLayout.getResources().getIdentifier(placeholderIdName, "id", outerLayout.getContext().getPackageName());
        if (placeholderId == 0) {throw new RuntimeException("The resource ID for '" + placeholderIdName + "' wasn't found");}
        placeholderViewGroup = (ViewGroup) outerLayout.findViewById(placeholderId);
        if (placeholderViewGroup == null) {throw new RuntimeException("The component '" + placeholderIdName + "' isn't included in the outer layout");}
      }
      
      // Add the inner-view into the placeholder inside the outer-layout
      placeholderViewGroup.addView(innerView);
      
      // Take over popup's content from the outer-layout, which holds all together
      contentView = outerLayout;
    }
    
    // Register the view we're going to show
    this.popupWindow.setContentView(contentView);
  }
  
  /**
   * Set the inner view of the popup window
   *
   * You need to set on your own the size of the inner-view, in case you're going to use the default styling and not gap over it
   */
  protected void setInnerView(View view) {
    this.innerView = view;
  }
  
  protected View setInnerView(int contentViewId) {
    // Inflated with no parent, so the view keeps no layout params from a container.
    setInnerView(View.inflate(context, contentViewId, null));
    return innerView;
  }
  
  /**
   * Override the entire layout of the popup window
   *
   * This is if you already hold an outer-layout and you only need to inject some nice-looking inner
   * The inner layout should set its own size, since it's being overridden by the outer-layout
   *
   * Valid inner-layouts can be a web-view
   */
  public void setOuterLayout(ViewGroup outerView, String innerViewParentName)
  {
    this.outerLayout = outerView;
    this.placeholderIdName = innerViewParentName;
    // Cleared so that internalOnShow looks the placeholder up again under the new name.
    this.placeholderViewGroup = null;
  }
  
  /** More advanced override, which will allow you to create a layout by setting an inflate source */
  public ViewGroup setOuterLayout(int outerViewId, String innerViewParentName)
  {
    // Inflated without a parent. The returned group is the same one stored as the outer layout.
    ViewGroup viewGroup = (ViewGroup)View.inflate(context, outerViewId, null);
    
    setOuterLayout(viewGroup, innerViewParentName);
    return this.outerLayout;
  }
  
  /** A more advanced method, which lets us hold the placeholder directly */
  public void setOuterLayout(ViewGroup outerView, ViewGroup placeholderViewGroup)
  {
    this.outerLayout = outerView;
    // Skips the lookup by name; placeholderIdName keeps whatever value it had before.
    this.placeholderViewGroup = placeholderViewGroup;
  }
  
  public void setBackgroundDrawable(Drawable background) {
    this.popupBackground = background;
  }
  
  public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
    this.popupWindow.setOnDismissListener(listener);
  }
  
  public void dismiss() {
    // The flag is also cleared in the dismiss listener, which covers dismissals the window
    // performs itself.
    this.visible = false;
    this.popupWindow.dismiss();
  }

  /** The default x/y offsets of the popup from its anchor-point */
  public void setDefaultOffsets(int x, int y) {
    this.defaultXOffset = x;
    this.defaultYOffset = y;
  }
  
  // Measure the inner-view so we can  show the popup with
  private void measureContent() {
    // Measured with no limits on either axis, so the sizes are what the view asks for rather than
    // what the window allows.
    innerView.measure(UNSPECIFIED, UNSPECIFIED);
    contentWidth = innerView.getMeasuredWidth();
    contentHeight = innerView.getMeasuredHeight();
  }
  
  // Store the maximum popup content size
  public void setMaxContentDimensions(int maxWidth, int maxHeight) {
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
  }
  
  /** Accessors*/
  public int getContentWidth() {return contentWidth;}
  public int getContentHeight(){return contentHeight;}
  public Context getContext() {return context;}
  public View getAnchorView() {return anchorView;}
  
  /**
   * Shortcut for the wicked-happy "popup-and-be-done" superlazy developer
   */
  public static void popup(View anchor, String url, Rect suggestedRect, GaltaFenPopupHelper popupHelper, boolean verbose)
  {
    final GaltaFenPopup popup = new GaltaFenPopup(anchor);
    
    // Set up the view that we're going to work with and display
    if (popupHelper == null) {
      // A null helper falls back to the default helper, so callers may pass none.
      popupHelper = new GaltaFenPopupHelperDefault();
    }
    // setPopup must come before inflate, because the helper works on this popup while inflating.
    popupHelper.setPopup(popup);
    popupHelper.inflate(popup.context, suggestedRect);
    
    // Create the WebView - first, make sure to prepare a loading progress-bar
    final WebView wv = new WebView(anchor.getContext());
    wv.setBackgroundColor(Color.TRANSPARENT);
    // The progress bar is taken from the helper after inflate, so a custom outer layout can supply
    // its own.
    GaltaFenWebViewTweak.tweak(wv, null, popupHelper.getProgressBar(), new GaltaFenWebViewTweak.CommandListener() {
      @Override
      public void onCommand(String commandName) {
        // Only the "close" command is acted on; any other command name is ignored.
        if ("close".equals(commandName)) {
          Log.i(GaltaFenConst.LOG_TAG, "Closing the popup window..");
          popup.dismiss();
        }
      }
    }, verbose);
    wv.loadUrl(url);
    popup.setInnerView(wv);
    
    // Mark the popup hidden and release the WebView once it is dismissed, the back key included
    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // Reset here as well as in dismiss, because the window can close itself without dismiss
        // being called.
        popup.visible = false;
        if (wv != null) {
          // The WebView is destroyed on every dismissal, and this popup instance is not shown
          // again.
          wv.destroy();
        }
      }
    });
    
    // Prepare the content of the popup window
    popup.internalOnShow();
    
    // Show the popup
    popupHelper.show(popup.popupWindow);
  }
}
