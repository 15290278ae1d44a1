/*
 * Static entry points for Unity scripts. Each call captures its arguments and posts the work onto
 * the UI thread of UnityPlayer.currentActivity, where one shared GaltaFenAgent is created and
 * used. Because posted runnables run in call order, init must be called before the other commands.
 * The getters read the agent directly on the calling thread, so they need init's runnable to have
 * already run. Asynchronous results return to Unity through UnitySendMessage, naming a game object
 * and a method.
 */
package com.galtafen.unity;

import android.graphics.Rect;
import android.util.Log;

import com.galtafen.sdk.GaltaFenAgent;
import com.galtafen.sdk.GaltaFenPopupHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Bridge to use Unity C# function to call Java SDK
 *
 */
public class GaltaFenUnityBridge {
	
	private static final String TAG = "GaltaFen.Unity";
	
	/**
	 * Assigned only inside init's UI-thread runnable. Every other method dereferences it without a
	 * null check.
	 */
	private static GaltaFenAgent galtaFenAgent;
	/**
	 * Read on both the calling thread and the UI thread. It gates only the bridge's own log lines;
	 * setVerbose also forwards the value to the agent.
	 */
	private static boolean verbose = false;
	
	/**
	 * Creates the agent on the UI thread.
	 * @param appId appId
	 * @param secretKey The secret key.
	 * @param clientId The client ID specific to the user.
	 * @param itemId The item ID specific to the user.
	 */
	public static void init(final String appId, final String secretKey, final String clientId, final String itemId) {	
		// The secret key is deliberately kept out of this log line.
		if (verbose) Log.d(TAG, "Java GaltaFenInit: appId="+appId+" clientId="+clientId+" itemId="+itemId);
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {			
		    public void run() {
				if (verbose) Log.d(TAG, "Java GaltaFenInit: run");
		    	
				// empty strings are passed on as null
				String _appId = null;
				String _secretKey = null;
				String _clientId = null;
				String _itemId = null;
				if (appId != null && appId.length() > 0) {
					if (verbose) Log.d(TAG, "Java GaltaFenInit: appId not empty");
					_appId = appId;
				}
				if (secretKey != null && secretKey.length() > 0) {
					if (verbose) Log.d(TAG, "Java GaltaFenInit: secretKey not empty");
					_secretKey = secretKey;
				}
				if (clientId != null && clientId.length() > 0) {
					if (verbose) Log.d(TAG, "Java GaltaFenInit: clientId not empty");
					_clientId = clientId;
				}
				if (itemId != null && itemId.length() > 0) {
					if (verbose) Log.d(TAG, "Java GaltaFenInit: itemId not empty");
					_itemId = itemId;
				}

				// The agent is bound to whatever activity is current when the runnable executes.
				galtaFenAgent = new GaltaFenAgent(UnityPlayer.currentActivity, 
						_appId, _secretKey, _clientId, _itemId);
		    }
		});
	}
	
	/**
	 * Used to set verbose logging, on the UI thread after init.
	 * 
	 * @param verb
	 *            Whether to print more messages in LogCat or not.
	 */
	public static void setVerbose(final boolean verb) {
		// Set right away, so the bridge's own logging changes immediately while the agent receives
		// the flag only once the UI thread runs.
		verbose = verb;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
				galtaFenAgent.setVerbose(verb);
		    }
		});
	}
	
	/**
	 * Custom user specific parameters, set on the UI thread after init.
	 * 
	 * @param params
	 *            URL Query Params for example: "foo=bar&m=232"
	 */
	public static void setCustomParams(final String params) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
				galtaFenAgent.setCustomParams(params);
		    }
		});
	}
	
    /**
     * Get points value from tokens ads server, asked on the UI thread after init.
     */
    public static void getPoints(final String gameObject, 
    		final String methodNameSuccess, final String methodNameFail) {
		if (verbose) Log.d(TAG, "(Java) getPoints: gameObject="+gameObject+" methodNameSuccess="+methodNameSuccess+" methodNameFail"+methodNameFail);

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	// Either callback sends back one string: the points on success or the error
		    	// message on failure, to the method the caller named.
		    	galtaFenAgent.getPoints(new GaltaFenAgent.GaltaFenBalanceListener() {
					@Override
					public void onReceivePoints(String points) {
						if (verbose) Log.d(TAG, "(Java) getPoints: onReceivePoints: "+points);
						UnityPlayer.UnitySendMessage(gameObject, methodNameSuccess, points);
					}
					@Override
					public void onError(String errMsg) {
						if (verbose) Log.d(TAG, "(Java) getPoints: onError: "+errMsg);
						UnityPlayer.UnitySendMessage(gameObject, methodNameFail, errMsg);
					}
				});
		    }
		});
    }
    
    /**
     * Shows the offers on the UI thread.
     */
    public static void showOffers() {
        if (verbose) Log.d(TAG, "(Java) showOffers: runOnUiThread");
        
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
				if (verbose) Log.d(TAG, "(Java) showOffers: run");
		    	
		    	galtaFenAgent.showOffers();
		    }
		});
    }
    
    /**
     * Opens the popup on the UI thread.
     */
    public static void showPopup() {
        if (verbose) Log.d(TAG, "(Java) showPopup: runOnUiThread");
        
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
				if (verbose) Log.d(TAG, "(Java) showPopup: run");
		    	
		    	galtaFenAgent.showPopup();
		    }
		});
    }
    
    /**
     * Loads a helper by reflection. className must be a fully qualified subclass of
     * GaltaFenPopupHelper with a public no-argument constructor. Any lookup, instantiation or cast
     * failure is rethrown as a RuntimeException on the UI thread.
     */
    public static void showPopupCustom(final String className) {
        if (verbose) Log.d(TAG, "(Java) showPopup: className="+className+", runOnUiThread");
        
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
				if (verbose) Log.d(TAG, "Java GaltaFenShowPopup: run");
		    	
	            try {
	            	Class<?> theClass = Class.forName(className);
	            	GaltaFenPopupHelper helper = 
	            			(GaltaFenPopupHelper) theClass.newInstance();
	            	// A null rectangle lets the helper choose its own area.
	            	galtaFenAgent.showPopup(null, helper);
	            } catch (Exception e) {
	            	throw new RuntimeException(e);
	            }
		    }
		});
    }
    
    /**
     * Opens the popup in the given rectangle on the UI thread.
     *
     * @param x,y,width,height
     *            The Rect the popup window has.
     */
    public static void showPopupInRect(int x, int y, int width, int height) {
    	// Converts position and size to edges: (50,100,600,400) becomes Rect(50,100,650,500). It
    	// is built before posting so the runnable can capture it.
    	final Rect rect = new Rect(x, y, x+width, y+height);
        if (verbose) Log.d(TAG, "(Java) showPopupInRect: "+rect.toShortString()+", runOnUiThread");
        
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
				if (verbose) Log.d(TAG, "(Java) showPopupInRect: run");
		    	
		    	galtaFenAgent.showPopup(rect);
		    }
		});
    }
    
    /**
     * Filter the content shown in the offer popup, on the UI thread after init.
     * 
     * @param content
     *            0 for videos, any other value for app installs.
     */
    public static void setPopupContent(final int content) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
		        galtaFenAgent.setPopupContent(
		        		(content == 0) ? GaltaFenAgent.PopupType.VIDEOs : GaltaFenAgent.PopupType.APP_INSTALLs );
		    }
		});
    }
    
    /** Returns the SDK version. */
    public static String getSdkVersion() {
        // Static on the agent class, so it works before init.
        return GaltaFenAgent.getSdkVersion();
    }
    
    /** 
     * Returns the clientId from this object, or null if the it wasn't set.
     */
    public static String getClientId() {
    	// Read synchronously on the caller's thread, unlike the posted commands.
    	return galtaFenAgent.getClientId();
    }
    
    /** Returns the AppId of this object, or null if it wasn't set. */
    public static String getAppId() {
    	return galtaFenAgent.getAppId();
    }
    
    /** 
     * Returns the itemId from this object, or null if the it wasn't set.
     */
    public static String getItemId() {
    	return galtaFenAgent.getItemId();
    }
    
    /** Returns the custom params of this object, or null if it wasn't set. */
    public static String getCustomParams() {
    	return galtaFenAgent.getCustomParams();
    }
    
    /** Returns the UUID of the agent. */
    public static String getUuid() {
    	return galtaFenAgent.getUuid();
    }
    
    /** Returns the MAC address of this device. */
    public static String getMacAddress() {
    	return galtaFenAgent.getMacAddress();
    }
    
}
