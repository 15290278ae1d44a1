/*
 * Customizes the popup: inflate builds an outer layout from the host app's "ta_popup" resource,
 * wires its close button and records the animation style ids, getProgressBar hands that layout's
 * progress bar to the WebView setup, and show places the window. The static popup method calls
 * setPopup, then inflate, then getProgressBar, then measures the content, then show. So inflate
 * must run first, because it fills outerView and the style ids that every other method reads. The
 * show variants compute screen coordinates from the display size, the anchor's on-screen position
 * and the content size measured on the popup.
 */
package com.galtafen.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.galtafen.sdk.GaltaFenPopupHelper;

/**
 * This is an example for a custom popup-helper
 *
 * The 'inflate' method inflates (sets up) the outer-view (which contains the inner WebView and a progress-bar)
 * The custom-person needs to add a 'close' button to the outer-view
 *
 * The custom-person can alter the popup's size, and also the distance from the anchor-view
 * In order to manipulate the anchor view, make use of the 'popup' field (see its implementation in  super-class
 */

public class CustomPopupHelper extends GaltaFenPopupHelper {
  /**
   * Outer layout returned by the popup after inflation; it holds the placeholder that receives the
   * WebView, the close button and the progress bar.
   */
  private ViewGroup outerView;
  private ImageButton closeBtn;
  /**
   * Animation style ids looked up by name in inflate. getIdentifier gives 0 for a missing name,
   * and these stay 0 until inflate runs.
   */
  private int R_style_Animations_PopDownMenu;
  private int R_style_Animations_GrowFromTop;
  private int R_style_Animations_GrowFromBottom;
  
  /**
   * Sets up the popup-view
   *
   * The suggestedRect is relevant only to the default-helper. The developer can safely ignore  it
   */
  @Override
  public void inflate(Context context, Rect suggestedRect)
  {
    String PACKAGE_NAME = context.getPackageName();
    Resources resources = context.getResources();
    
    R_style_Animations_PopDownMenu = resources.getIdentifier("Animations_PopDownMenu", "style", PACKAGE_NAME);
    R_style_Animations_GrowFromTop = resources.getIdentifier("Animations_GrowFromTop", "style", PACKAGE_NAME);
    R_style_Animations_GrowFromBottom = resources.getIdentifier("Animations_GrowFromBottom", "style", PACKAGE_NAME);
    
    // Set the content of the popup (layout of the entire popup)
    int popupLayoutId = context.getResources().getIdentifier(
      "ta_popup",
      "layout",
      context.getPackageName()
    );
    // Inflates the layout and registers it as the outer layout. The WebView is added later into
    // the view whose id name is "placeholder", and if that id is missing the preparation step
    // before show throws.
    outerView = popup.setOuterLayout(popupLayoutId, "placeholder"); // In order to set the layout from  a string-identifier
    // Set the offset (from the anchor view) of the popup
    popup.setDefaultOffsets(-10, -15);
    
    // Set up the close-button on the custom popup
    // The close should dismiss the popup, so we add a click-listener to it
    int popupCloseBtnId = context.getResources().getIdentifier(
      "popupCloseBtn",
      "id",
      context.getPackageName()
    );
    // The cast assumes popupCloseBtn is an ImageButton. If the layout lacks it, findViewById
    // returns null and the next line throws.
    closeBtn = (ImageButton) outerView.findViewById(popupCloseBtnId);
    closeBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Dismissing through the popup also clears its visible flag, and the dismiss listener set
        // while building the popup then destroys the WebView.
        popup.dismiss();
      }
    });
  }
  
  /**
   * The method shows the popup-window at the top of the screen
   */
  @Override
  public void show(PopupWindow popupWindow)
  {
    // Example: a screen width of 1080 and a measured content width of 600 give x = 240, so the
    // window sits horizontally centered, 100 pixels below the top.
    showAtop(popupWindow, 100);
  }
  
  /**
   * Gives access to the popup's progress-bar
   *
   * We use it in order to override the default progress-bar with a custom-designed one
   */
  @Override
  public ProgressBar getProgressBar()
  {
    // Resolved against outerView, so inflate must have run first.
    int progressBarId = outerView.getResources().getIdentifier(
      "progressBar",
      "id",
      outerView.getContext().getPackageName()
    );
    return (ProgressBar)outerView.findViewById(progressBarId);
  }
  
  /**
   * Shows the popup as if it was a pop-down-menu
   */
  public void showLikePopDownMenu(PopupWindow popupWindow, int x, int y)
  {
    // The style is set before showing because it applies to the next show. The window then drops
    // below the anchor, shifted by x and y.
    popupWindow.setAnimationStyle(R_style_Animations_PopDownMenu);
    popupWindow.showAsDropDown(popup.getAnchorView(), x, y);
  }
  
  /**
   * Shows the window in the center of the screen. Simple
   *
   * @param popupWindow The popup that this method shows
   */
  public void showCentered(PopupWindow popupWindow)
  {
    // Get the screen dimensions
    WindowManager wm = (WindowManager) popup.getContext().getSystemService(Context.WINDOW_SERVICE);
    int screenWidth = wm.getDefaultDisplay().getWidth();
    int screenHeight = wm.getDefaultDisplay().getHeight();
    
    // Calculate where to display the popup
    int x = (screenWidth - popup.getContentWidth()) / 2;
    // Example: a 1080 by 1920 screen with 600 by 800 content gives x = 240 and y = 560. No
    // animation style is set on this path.
    int y = (screenHeight - popup.getContentHeight()) / 2;
    
    popupWindow.showAtLocation(popup.getAnchorView(), Gravity.NO_GRAVITY, x, y);
  }
  
  /**
   * Show the popup at the top of the screen, horizontally centered
   */
  public void showAtop(PopupWindow popupWindow, int yOffset)
  {
    // Get the screen width
    WindowManager wm = (WindowManager) popup.getContext().getSystemService(Context.WINDOW_SERVICE);
    int screenWidth = wm.getDefaultDisplay().getWidth();
    
    // Calculate where to display the popup
    int x = (screenWidth - popup.getContentWidth()) / 2;
    
    popupWindow.setAnimationStyle(R_style_Animations_GrowFromTop);
    popupWindow.showAtLocation(popup.getAnchorView(), Gravity.NO_GRAVITY, x, yOffset);
  }
  
  /**
   * Display a window that's near the anchor
   *
   * Note: This is only a sample algorithm that may not apply to all cases
   */
  public void showNearAnchor(PopupWindow popupWindow, int xOffset, int yOffset)
  {
    WindowManager wm = (WindowManager) popup.getContext().getSystemService(Context.WINDOW_SERVICE);
    
    // Data
    View anchor = popup.getAnchorView();
    int contentWidth = popup.getContentWidth();
    int contentHeight = popup.getContentHeight();
    int anchorX, anchorY;
    
    // Load anchor location
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    anchorX = location[0];
    anchorY = location[1];
    
    // Prepare positioning
    int width = wm.getDefaultDisplay().getWidth();
    int height = wm.getDefaultDisplay().getHeight();
    
    // The x and y position for the popup
    int x = 0;
    int y = 0;
    
    // Position the window vertically; the animation follows the chosen side
    if(anchorY + anchor.getHeight() + contentHeight < height) {
      // Room below. With height 1920, anchorY 300, anchor height 100 and content 800, 1200 < 1920,
      // so y = min(300 + yOffset, 1120 + yOffset) = 300 + yOffset. The min keeps the bottom edge
      // from passing the screen by more than yOffset.
      y = Math.min(anchorY + yOffset, height - contentHeight + yOffset);
      popupWindow.setAnimationStyle(R_style_Animations_GrowFromTop);
    } else {
      // No room below. With anchorY 1500 the window ends at the anchor's bottom: y = max(1600 -
      // 800 - yOffset, -yOffset) = 800 - yOffset. The max stops the top from going above -yOffset.
      y = Math.max(anchorY + anchor.getHeight() - contentHeight - yOffset, (-yOffset));
      popupWindow.setAnimationStyle(R_style_Animations_GrowFromBottom);
    }
    
    // Position the window horizontally
    if (anchorX + anchor.getWidth() + contentWidth < width) {
      // Width 1080, anchorX 100, anchor width 200, content 600: 900 < 1080, so x = 300 + xOffset,
      // to the anchor's right. Otherwise the window goes to the anchor's left and ends xOffset
      // before it.
      x = anchorX + anchor.getWidth() +  xOffset;
    } else {
      x = anchorX - contentWidth - xOffset;
    }
    
    // Show the window
    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
  }
  
  /**
   * Show the popup in the manner of a QuickAction: horizontally centered, above the anchor,
   * or below it if there's no room above
   */
  public void showLikeQuickAction(PopupWindow popupWindow, int xOffset, int yOffset)
  {
    WindowManager wm = (WindowManager) popup.getContext().getSystemService(Context.WINDOW_SERVICE);
    
    // Data
    View anchor = popup.getAnchorView();
    int contentWidth = popup.getContentWidth();
    int contentHeight = popup.getContentHeight();
    
    // Animate bottom-up
    popupWindow.setAnimationStyle(R_style_Animations_GrowFromBottom);
    
    // Get the location of the anchor relative to the screen
    int[] location = new int[2] ;
    anchor.getLocationOnScreen(location);
    Rect anchorRect = new Rect(
      location[0],
      location[1],
      location[0] + anchor.getWidth(),
      location[1] + anchor.getHeight()
    );
    
    // Center the popup window horizontally
    int width = wm.getDefaultDisplay().getWidth();
    // Centered on the screen rather than on the anchor: width 1080 and content 600 give x = 240 +
    // xOffset.
    int x = ((width - contentWidth) / 2) + xOffset;
    
    // Position the window vertically
    int y = anchorRect.top - contentHeight + yOffset;
    // Not enough room above the anchor. For example, with top 500 and content 800 the window moves
    // to the anchor's bottom edge plus yOffset and grows downward instead.
    if (contentHeight > anchorRect.top) {
      y = anchorRect.bottom + yOffset;
      popupWindow.setAnimationStyle(R_style_Animations_GrowFromTop);
    }
    
    // Display the window
    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
  }
}
