/*
 * Bridges a host application's string-only calls to the Google Analytics v2 tracking library,
 * converting the arguments and doing each library call on a newly started thread. startSession
 * binds the library to the activity and sets the shared tracker. Every track method reads that
 * tracker, so it must run after the session setup has assigned it. Calls that find it still null
 * are logged under "GA Plugin" and dropped, and endSession stops the activity tracking.
 */
package com.jalvalio.googleanalyticsver2feb;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

public class GoogleAnalyticsVer2Feb {

	public static GoogleAnalytics myInstance;
	/**
	 * Written by the session thread and read by every tracking thread, so volatile makes the
	 * assignment visible across them; null until StartSessionRunner has run.
	 */
	public static volatile Tracker tracker = null;
	
	/**
	 * Only the string "debug", in any letter case, turns on library debug mode; any other value
	 * turns it off.
	 */
	public static void startSession(final Activity _active, final String _trackingID, final String _debugString) {
		final Boolean _debug;
		if(_debugString.equalsIgnoreCase("debug"))
			_debug = true;
		else
			_debug = false;
		new Thread(new Runnable() {
			public void run() {
				StartSessionRunner(_active, _trackingID, _debug);
			}
		}).start();
	}
	
	public static void endSession(final Activity _active) {
		new Thread(new Runnable() {
			public void run() {
				endSessionRunner (_active);
			}
		}).start();
	}

	public static void trackIAP(
			final String _transactionID, 
			final String _itemName, 
			final String _itemPrice,
			final String _productCategory) {
		new Thread(new Runnable() {
			public void run() {
				trackIAPRunner (_transactionID, _itemName, _itemPrice, _productCategory);
			}
			
		}).start();
	}

	public static void trackEvent(
			final String _category, 
			final String _action, 
			final String _label, 
			final String _value) {
		Long _value2;
		// The literal text "null" (any case) sends the event with no value; any other text must
		// parse as a long, and a NumberFormatException is thrown here on the caller's thread
		// before any thread starts.
		if(_value.equalsIgnoreCase("null"))
			_value2 = null;
		else 
			_value2 = Long.parseLong(_value);
		final Long l = _value2;
		new Thread(new Runnable() {
			public void run() {
				trackEventRunner(_category, _action, _label, l);
			}
			
		}).start();
	}

	public static void trackPage(
			final String _pageName) {
		new Thread(new Runnable() {
			public void run() {
				trackPageRunner(_pageName);
			}
			
		}).start();
	}

	public static void trackSocial(
			final String _network, 
			final String _action) {
		new Thread(new Runnable() {
			public void run() {
				trackSocialRunner(_network,_action);
			}
			
		}).start();
	}
	
	public static void trackNewSession() {
		new Thread(new Runnable() {
			public void run() {
				trackNewSessionRunner();
			}
			
		}).start();
	}

	public static void trackTiming(final String _time, final String _category, final String _name,final String _label) {
		// Parsed on the caller's thread, so a non-numeric time throws before the worker thread is
		// created.
		final Long _time2 = Long.parseLong(_time);
		new Thread(new Runnable() {
			public void run() {
				trackTimeRunner(_time2, _category, _name, _label);
			}
			
		}).start();
	}
	public static void StartSessionRunner(Activity _active, String _trackingID, Boolean _debug)
	{
		// The application context is handed to EasyTracker so it is not tied to the single
		// activity passed in.
		Context mCtx = _active.getApplicationContext();
		EasyTracker.getInstance().setContext(mCtx);
		EasyTracker.getInstance().activityStart(_active);
		myInstance = GoogleAnalytics.getInstance(_active);
		tracker = myInstance.getTracker(_trackingID);
		// A rate of 100.0 percent keeps every hit rather than a sample of them.
		tracker.setSampleRate(100.0);
		// Queued hits are sent in batches every 120 seconds instead of one at a time.
		GAServiceManager.getInstance().setDispatchPeriod(120);
		if(_debug)
			myInstance.setDebug(true);
		else
			myInstance.setDebug(false);
	}
	
	public static void endSessionRunner(Activity _active)
	{
		EasyTracker.getInstance().activityStop(_active);
	}
	
	public static void trackIAPRunner(
			String _transactionID, 
			String _itemName, 
			String _itemPrice,
			String _productCategory)
	{
		// The price is converted to micros: "0.99" becomes 0.99 * 1000000, cast to 990000. The
		// same amount is the transaction total and the price of its single item with quantity 1,
		// and tax and shipping are zero.
		Float itemPrice = Float.valueOf(_itemPrice);
		Transaction myTrans = new Transaction.Builder(_transactionID,(long)(itemPrice * 1000000)).setAffiliation("In-App Purchase").setTotalTaxInMicros(0L).setShippingCostInMicros(0L).build();
		myTrans.addItem(new Transaction.Item.Builder(_itemName, _itemName, (long)(itemPrice*1000000),1L).setProductCategory(_productCategory).build());
		if(tracker != null)
			tracker.sendTransaction(myTrans);
		else 
			Log.i("GA Plugin","no tracker");
	}

	public static void trackEventRunner(
			String _category, 
			String _action, 
			String _label, 
			Long _value) 
	{
		if(tracker != null)
			tracker.sendEvent(_category,_action, _label, _value);
		else 
			Log.i("GA Plugin","no tracker");
	}

	public static void trackPageRunner(String _pageName)
	{
		if(tracker != null)
			tracker.sendView(_pageName);
		else 
			Log.i("GA Plugin","no tracker");
	}
	
	public static void trackNewSessionRunner() 
	{
		// Flags the tracker so that its next hit begins a new session.
		if(tracker != null)
		{	tracker.setStartSession(true);
		}
		else 
			Log.i("GA Plugin","no tracker");
	}

	public static void trackSocialRunner(String _network, String _action)
	{
		// Sent with a null target, so only the network and the action are reported.
		if(tracker != null)
		{	tracker.sendSocial(_network, _action, null);
		}
		else 
			Log.i("GA Plugin","no tracker");
	}

	public static void trackTimeRunner(Long _time,String _category, String _name, String _label)
	{
		if(tracker != null)
		{	tracker.sendTiming(_category, _time, _name, _label);
		}
		else 
			Log.i("GA Plugin","no tracker");
	}
	
}
