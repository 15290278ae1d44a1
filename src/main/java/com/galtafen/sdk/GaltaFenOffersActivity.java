/*
 * Full-screen offer wall. onCreate reads the values the agent put in its Intent, rebuilds the
 * offers URL, builds a WebView with a centered progress bar in code and loads the URL. onResume
 * loads the URL again, and onDestroy releases the WebView. When started without extras it only
 * shows a message dialog and builds nothing, leaving both fields null.
 */
package com.galtafen.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**GaltaFen offer-wall */
public final class GaltaFenOffersActivity extends Activity {
  private WebView offersWebView;
  private String offersURL;
  private ProgressBar progressBar;
  private boolean verbose = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, which generateLayout calls later.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      // Die gracefully, in case the SDK was implemented incorrectly
      Log.e(GaltaFenConst.LOG_TAG, "Illegal invocation of the offer-wall. Please consult the manual");
      GaltaFenUtils.showMessageDialog(this, "Illegal invocation of the offer-wall");
      return;
    }

    // Populate fields
    verbose = extras.getBoolean(GaltaFenConst.EXTRA_VERBOSE);
    offersURL = generateOffersUrl(extras);

    // Generate the layout and the offer-wall view. And display the URL in the webview
    generateLayout();
    GaltaFenWebViewTweak.tweak(offersWebView, null, progressBar, null, verbose);
    offersWebView.loadUrl(offersURL);
  }
  
  /**Setup the dynamic layout */
  private void generateLayout() {
    progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    progressBar.setLayoutParams(layoutParams);
    
    offersWebView = new WebView(this);
    RelativeLayout layout = new RelativeLayout(this);
    layout.addView(offersWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // Added after the WebView so that the RelativeLayout draws the progress bar on top of it.
    layout.addView(progressBar);
    
    setContentView(layout);
  }
  
  /** Generate the URL to which the webview should be redirected */
  private String generateOffersUrl(Bundle extras) {
    final String app_id = extras.getString(GaltaFenConst.EXTRA_APP_ID);
    final String client_id = extras.getString(GaltaFenConst.EXTRA_CLIENT_ID);
    final String item_id = extras.getString(GaltaFenConst.EXTRA_ITEM_ID);
    final String uuid = extras.getString(GaltaFenConst.EXTRA_UUID);
    final String custom = extras.getString(GaltaFenConst.EXTRA_CUSTOM_PARAMS);

    return GaltaFenUtils.generateOffersUrl(this, app_id, client_id, item_id, uuid, custom);
  }

  /** Reload the offers whenever the screen is resumed */
  @Override
  protected void onResume() {
    super.onResume();
    
    // Both fields are null when onCreate returned early because the extras were missing.
    if ((offersURL != null) && (offersWebView != null)) {
      offersWebView.loadUrl(offersURL);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (offersWebView != null) {
      // Frees the WebView's resources; nothing uses it after this.
      offersWebView.destroy();
    }
  }
}
