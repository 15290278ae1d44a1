/*
 * Entry point an app holds to show offers and to query a user's points. The constructor checks the
 * mandatory values and derives the device id, which also stands in as client id when none is
 * given. showOffers either launches the offer-wall activity with these values as extras, or loads
 * the offers URL into a WebView registered with setWebView. showPopup builds a popup URL and hands
 * it to the popup class, anchored on the activity's content view. getPoints makes an HTTP request
 * on a new thread, verifies the signed response and posts success or error through the Handler
 * created with the agent.
 */
package com.galtafen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * GaltaFen SDK for Android
 */
public final class GaltaFenAgent {
  private final static String SDK_VERSION = "Android-3.0.0";
  
  // Agent fields
  private Activity activity;
  private String appId;
  private String clientId;
  private String secretKey;
  private String itemId;
  private String uuid;
  private String customParams;
  private boolean verbose = false;
  /**
   * Defaults to video offers; a change applies to the next showPopup.
   */
  private PopupType popupContent = PopupType.VIDEOs;
  /**
   * Created on the thread that constructs the agent, so that thread needs a Looper. Every
   * getPoints callback runs on that thread.
   */
  private Handler handler = new Handler();
  private WebView externalWebView;
  
  // Public enums
  public enum PopupType {APP_INSTALLs("mpopup", 4), VIDEOs("vpopup", 19);
    /**
     * Package-private values carried by each constant; showPopup passes the chosen constant to the
     * popup URL builder.
     */
    final String style; final int focusCategory;
    private PopupType(String style, int category) {this.style = style; this.focusCategory = category;}
  }
  
  /** Constructor */
  public GaltaFenAgent(Activity act, String appId, String secretKey, String clientId, String item) {
    // Validate the client's details
    if (act == null || appId == null || appId.length() == 0 || secretKey == null || secretKey.length() == 0) {
      // Thrown for empty appId or secretKey as well as for nulls. clientId and item may be null.
      throw new NullPointerException("Not all mandatory values passed");
    }
    
    // Fields that user must pass
    this.activity = act;
    this.appId = appId;
    this.secretKey = secretKey;
    // Analyze fields, re-use or generate if needed
    this.uuid = GaltaFenUtils.getDeviceId(act);
    // Example: with clientId null, the device id becomes the client id, so points requests use it
    // too.
    this.clientId = (clientId == null) ? uuid : clientId;
    this.itemId = item;
  }
  
  /** Setters */
  public void setVerbose(boolean verbose) {this.verbose = verbose;}
  public void setCustomParams(String customParams) {this.customParams = customParams;}
  
  /** Method for the developer to initialize a webview to display the offers */
  public void setWebView(WebView wv, WebViewClient client, ProgressBar loadingProgressBar){
    if (wv == null) {
      throw new NullPointerException("Not all mandatory values passed");
    }
    
    // Once set, showOffers loads into this WebView instead of starting the activity. A null
    // WebView is rejected, so it cannot be cleared through this setter.
    externalWebView = wv;
    GaltaFenWebViewTweak.tweak(wv, client, loadingProgressBar, null, verbose);
  }
  
  /**
   * Show to the user all the offers available
   *
   * If original webview is passed, this method will load the offers on that webview
   * Otherwise, open up a new activity, to display the new offer wall
   */
  public void showOffers() {
    if (externalWebView == null) {
      Intent offersIntent = new Intent(activity, GaltaFenOffersActivity.class);
      offersIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // These keys match the ones the offer-wall activity reads back to rebuild the same URL.
      offersIntent.putExtra(GaltaFenConst.EXTRA_APP_ID, appId);
      offersIntent.putExtra(GaltaFenConst.EXTRA_CLIENT_ID, clientId);
      offersIntent.putExtra(GaltaFenConst.EXTRA_ITEM_ID, itemId);
      offersIntent.putExtra(GaltaFenConst.EXTRA_UUID, uuid);
      offersIntent.putExtra(GaltaFenConst.EXTRA_CUSTOM_PARAMS, customParams);
      offersIntent.putExtra(GaltaFenConst.EXTRA_VERBOSE, verbose);
      activity.startActivity(offersIntent);
    } else {
      String offersURL = GaltaFenUtils.generateOffersUrl(this.activity, this.appId, this.clientId, this.itemId, this.uuid, this.customParams);
      externalWebView.loadUrl(offersURL);
    }
  }
  
  public void showPopup() {
    showPopup(null, null);
  }
  
  public void showPopup(Rect suggestedRect) { showPopup(suggestedRect, null); }
  
  /**
   * Display the offers in a popup instead of a new screen
   */
  public void showPopup(Rect suggestedRect, GaltaFenPopupHelper popupHelper)
  {
    // The activity's root content view serves as the anchor the popup window attaches to.
    View view = this.activity.findViewById(android.R.id.content);
    String popupURL = GaltaFenUtils.generatePopupOfferUrl(this.activity, this.appId, this.clientId, this.itemId, this.uuid, this.customParams, this.popupContent);
    
    if (this.verbose) {
      Log.v(GaltaFenConst.LOG_TAG, "Suggested Rect: " + ((suggestedRect != null) ? suggestedRect.toString() : "N/A"));
    }
    
    GaltaFenPopup.popup(view, popupURL, suggestedRect, popupHelper, verbose);
  }
  
  /** Which popup-type to show - APP_INSTALLs or VIDEOs */
  public void setPopupContent(PopupType popupContent) {
    this.popupContent = popupContent;
  }
  
  /**
   * Get the user's points
   *
   * Server will send the user's points along with an MD5 signature
   * The agent would verify the signature, and then inform the developer about the results
   */
  public void getPoints(final GaltaFenBalanceListener listener) {
    if (listener == null) {
      throw new NullPointerException("Balance-listener is mandatory");
    }
    
    (new Thread(new Runnable() {
      @Override
      public void run() {
        String responseText;
        String[] responseSegments;
        final String responsePoints;
        
        // Call the webservice. If there's any fail - report an error
        try {
          // The request token is the md5 of clientId + appId + secretKey, in that order. Only the
          // token, not the secret, goes into the URL.
          String data = clientId + appId + secretKey;
          String token = GaltaFenUtils.md5(data);
          String url = String.format(GaltaFenConst.GET_POINTS_URL, appId, clientId, token, uuid);
          if (verbose)
            Log.v(GaltaFenConst.LOG_TAG, "Get Points: " + url);
          
          responseText = GaltaFenUtils.executeHttpGet(url);
          if (verbose) {
            Log.v(GaltaFenConst.LOG_TAG, responseText);
          }
          
        } catch (Exception ex) {
          ex.printStackTrace();
          // Any exception from hashing or from the request ends the thread after posting onError,
          // so onReceivePoints is never called.
          reportError("HTTP Error: " + ex.getClass().getSimpleName() + " - " + ex.getMessage());
          return;
        }
        
        // Validate the server's response
        if (responseText == null) {
          reportError("HTTP Error: Empty response received from server");
          return;
          
        } else if (((responseSegments = responseText.split(",")) == null) || (responseSegments.length != 2) || (!GaltaFenUtils.isFloat(responseSegments[1]))) {
          // An accepted response is exactly two comma-separated parts whose second part parses as
          // a float, for example "<hash>,15.5". Anything else is reported along with the raw text.
          reportError("Server error: " + responseText);
          return;
          
        } else {
          String serverHash = responseSegments[0];
          responsePoints = responseSegments[1];
          
          // Validate the hash. If there's something wrong - die
          String data = clientId + appId + responsePoints + secretKey;
          // The expected hash covers clientId + appId + the points text + secretKey. In the
          // example that is clientId, appId, "15.5" and secretKey joined. The points stay the
          // string received and are not parsed.
          String calculatedHash = GaltaFenUtils.md5(data);
          if (!serverHash.contentEquals(calculatedHash)) {
            reportError("Security error: Key mismatch");
            return;
          }
        }
        
        // Get out to the UI thread, and say that we have the points
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (verbose)
              Log.i(GaltaFenConst.LOG_TAG, "getPoints() returned '" + responsePoints + "' points");
            // Runs on the Handler's thread. Exactly one of onReceivePoints or onError is called
            // per request.
            listener.onReceivePoints(responsePoints);
          }
        });
      }
      
      // Logs the error even when verbose is off, then posts it to the listener on the Handler's
      // thread.
      private void reportError(final String errMsg) {
        Log.e(GaltaFenConst.LOG_TAG, errMsg);
        handler.post(new Runnable() {
          @Override
          public void run() {listener.onError(errMsg);}
        });
      }
    
    })).start();
  }
  
  /** Accessors **/
  public static String getSdkVersion() {return SDK_VERSION;}
  public String getAppId() {return appId;}
  public String getClientId() {return clientId;}
  public String getItemId() {return itemId;}
  public String getUuid() {return uuid;}
  public String getCustomParams() {return customParams;}
  public String getMacAddress() {return GaltaFenUtils.getMacAddress(activity);}
  
  /** Interface that will be triggered with the points for the requested user, or an error */
  public interface GaltaFenBalanceListener {
    public void onReceivePoints(String points);
    public void onError(String errMsg);
  }
  
}
