/*
 * Static entry points, called from Unity with an Activity, that load Facebook interstitial and
 * banner ads. Each public loader reads the debug flag and then posts the real work to the UI
 * thread, where views and ads are created and attached. The interstitial is rebuilt on every load
 * and is shown by its listener once it has loaded. The banner is one shared view, created once and
 * attached to the window while isVisable is true; removeBanner detaches it but keeps it.
 */
package com.jalvalio.facebookadplugin2;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.facebook.ads.AdInterstitial;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FaceBookAdsPlugin {

    /**
     * Replaced on each createAd; FaceBookInterstitialListener reads it to show the loaded ad.
     */
    public static AdInterstitial adInterstitial;
    public static AdView adView = null;
    public static Boolean isVisable = false;
    
    
   
    ////
    /// Interstitial
    ///
    public static void loadAd(Context context, String placementID, String debug) {
    	Boolean _isDebug = false;
    	
    	// Test mode is on for any string containing DEBUG, e.g. "DEBUG" or "DEBUG_BUILD", and off
    	// otherwise.
    	if (debug.contains("DEBUG")) {
    		_isDebug = true;
    	}
    	
    	final Boolean isDebug = _isDebug;
    	final String _placementID = placementID;
        final Activity _context = (Activity) context;
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAd(_context, _placementID, isDebug);
            }
        });
    }

    private static void createAd(Context context, String placementID, Boolean debug) {
        adInterstitial = new AdInterstitial(context, placementID);
        adInterstitial.setAdListener(new FaceBookInterstitialListener());
        adInterstitial.setTestMode(debug);
        adInterstitial.loadAd();
    }
    
    ////
    /// Banner
    ////
    public static void loadBanner(Context context, String placementID, String debug) {
    	Boolean _isDebug = false;
    	if (debug.contains("DEBUG")) {
    		_isDebug = true;
    	}
    	final Boolean isDebug = _isDebug;
    	final String _adUnitID = placementID;
        final Activity _context = (Activity) context;
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	createBanner(_context, _adUnitID, isDebug);
            }
        });
    }
    
    private static void createBanner(Context context, String adUnitID, Boolean debug) {
    	
    	// The view is built only once, and nothing in this class sets adView back to null, so the
    	// placement id and test mode passed on later calls are ignored.
    	if (adView == null) {
    		 adView = new AdView(context, adUnitID, AdSize.BANNER_320_50);
    	     adView.setTestMode(debug);
    	     adView.setAdListener(new FaceBookAdListener());
    	}
    	
       // isVisable keeps the same view from being added to the decor view twice; removeBanner
       // clears it.
       if (isVisable == false) {
	        Window window = ((Activity) context).getWindow();
	       
	       	ViewGroup adViewContainer =  (ViewGroup) window.getDecorView();
	       
	    	adView.setId(999);
	   
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
	
			parms.addRule(RelativeLayout.CENTER_IN_PARENT, adView.getId() );
	
			adViewContainer.addView(adView);
			isVisable = true;
       }
		// Runs on every call, so calling loadBanner while the banner is shown requests a fresh ad
		// for the same view.
		adView.loadAd();
    }
    
    public static void destroyBanner(Context context) {
        final Activity _context = (Activity) context;
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	 removeBanner(_context);
            }
        });
    }
    
    /**
     * Does not switch threads itself; destroyBanner is the wrapper that posts it to the UI thread.
     * The view is kept, so a later loadBanner re-attaches and reloads it.
     */
    public static void removeBanner(Context context) {
    	if (adView != null) {
			isVisable = false;
			Window window = ((Activity) context).getWindow();
			ViewGroup adViewContainer = (ViewGroup) window.getDecorView();
			adViewContainer.removeView(adView);
    	}
    }
}
