/*
 * Connects a Unity game on Android to the Aarki offer SDK. A shared instance, created on first
 * use, looks up Unity's player class by reflection. Calls to register the app, show the offer wall
 * and set the user id run on the current activity's UI thread. Results go back to Unity as
 * messages to the AarkiAndroidManager object, and balance results carry the placement id as JSON.
 * If the Unity class can't be found, the public _activity field supplies the activity and outgoing
 * messages are only logged.
 */
package com.ixsafen;

import android.app.Activity;
import android.util.Log;

import com.aarki.AarkiContact;
import com.aarki.AarkiOffer;
import com.aarki.AarkiOfferActivity;
import com.aarki.AarkiOfferRequestListener;
import com.aarki.AarkiUserBalance;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AarkiPlugin implements AarkiOfferRequestListener
{
	private static AarkiPlugin _instance;
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;

	/**
	 * Only the call that creates the instance sets the SDK client type to "unity", so it is set
	 * once per process.
	 */
	public static AarkiPlugin instance()
	{
		if( _instance == null )
		{
			_instance = new AarkiPlugin();
			AarkiContact.setClientType( "unity" );
		}

		return _instance;
	}

	public AarkiPlugin()
	{
		try
		{
			// Each lookup needs the one before it, so a failure leaves the later fields null.
			// getActivity and UnitySendMessage check those fields and fall back instead of
			// throwing.
			_unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
			_unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" );
			_unitySendMessageMethod = _unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
		}
		catch( ClassNotFoundException e )
		{
			Log.i( "Prime31", "could not find UnityPlayer class: " + e.getMessage() );
		}
		catch( NoSuchFieldException e )
		{
			Log.i( "Prime31", "could not find currentActivity field: " + e.getMessage() );
		}
		catch( Exception e )
		{
			Log.i( "Prime31", "unkown exception occurred locating getActivity(): " + e.getMessage() );
		}
	}

	/**
	 * gets the current Activity from the Unity UnityPlayer class or falls back to _activity
	 * 
	 * @return Activity currentActivity
	 */
	private Activity getActivity()
	{
		if( _unityPlayerActivityField != null )
		{
			try
			{
				// currentActivity is read as a static field, so Field.get ignores the class object
				// passed here as its receiver.
				return (Activity)_unityPlayerActivityField.get( _unityPlayerClass );
			}
			catch( Exception e )
			{
				Log.i( "Prime31", "error getting currentActivity: " + e.getMessage() );
			}
		}

		// Used when the reflected field was never found or reading it failed.
		return _activity;
	}

	/**
	 * Sends a message to a Unity GameObject from Java
	 * 
	 * @param go
	 *            gameObject
	 * @param m
	 *            method to call
	 * @param p
	 *            string to pass to the method
	 */
	private void UnitySendMessage( String go, String m, String p )
	{
		if( _unitySendMessageMethod != null )
		{
			try
			{
				// The receiver is null because UnitySendMessage is static. Its three arguments are
				// the game object, the method name and the string payload.
				_unitySendMessageMethod.invoke( null, go, m, p );
			}
			catch( IllegalArgumentException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( IllegalAccessException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( InvocationTargetException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
		}
		else
		{
			// Outside Unity the message is logged rather than delivered, so callers still run.
			Log.i( "Prime31", "UnitySendMessage: " + go + ", " + m + ", " + p );
		}
	}

	/**
	 * Fallback Activity used when UnityPlayer's currentActivity is unavailable
	 */
	public Activity _activity;

	/**
	 * Returns null for null, empty or unparsable input. Otherwise each top-level key is read with
	 * getString, and keys whose value can't be read that way are logged and skipped.
	 */
	private Map<String, String> fromJSON( String userInfoJSON )
	{
		if( userInfoJSON == null || userInfoJSON.length() == 0 )
			return null;

		Map<String, String> userParams = new HashMap<String, String>();

		JSONObject jObject;
		try
		{
			jObject = new JSONObject( userInfoJSON );
		}
		catch( JSONException e )
		{
			Log.i( "Prime31", "failed to parse userInfoJSON: " + e.getMessage() );
			return null;
		}

		@SuppressWarnings( "unchecked" )
		Iterator<String> iter = jObject.keys();
		while( iter.hasNext() )
		{
			String key = iter.next();
			try
			{
				String value = jObject.getString( key );
				userParams.put( key, value );
			}
			catch( JSONException e )
			{
				Log.i( "Prime31", "failed to extract userInfo paramter for key: " + key + ", error: " + e.getMessage() );
			}
		}

		return userParams;
	}

	/**
	 * The same callback form serves both check and add. Status OK sends {"placementId", "balance"}
	 * with the balance as a string to userBalanceRetrieved. Any other status sends its name to
	 * userBalanceFailed.
	 */
	private AarkiUserBalance.Listener getNewListener( final String placementId )
	{
		return new AarkiUserBalance.Listener()
		{
			@Override
			public void onFinished( AarkiUserBalance.Status status, Integer balance )
			{
				try
				{
					JSONObject res = new JSONObject();
					res.put( "placementId", placementId );
					switch( status )
					{
						case OK:
							res.put( "balance", balance.toString() );
							UnitySendMessage( "AarkiAndroidManager", "userBalanceRetrieved", res.toString() );
							break;

						default:
							res.put( "status", status.name() );
							UnitySendMessage( "AarkiAndroidManager", "userBalanceFailed", res.toString() );
							break;
					}
				}
				catch( JSONException e )
				{
					Log.i( "Prime31", "error encoding balance to JSON: " + e.getMessage() );
				}
			}
		};
	}

	public void registerApp( final String clientSecurityKey )
	{
		// The SDK call runs on the UI thread, and the activity is looked up again when the
		// runnable runs.
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AarkiContact.registerApp( getActivity(), clientSecurityKey, null );
			}
		} );
	}

	public void showOfferWall( final String placementId, final String optionsJSON )
	{
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// fromJSON runs on the UI thread, and missing or malformed options reach launch as
				// null.
				AarkiOfferActivity.launch( getActivity(), placementId, fromJSON( optionsJSON ) );
			}
		} );
	}

	public void setUserId( final String userId )
	{
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AarkiContact.setUserId( userId );
			}
		} );
	}

	//////// AarkiOfferRequestListener
	@Override
	public void onFailedToLoadOffer( String placementId, int error )
	{
		// These listener callbacks send an empty payload, so Unity gets neither the placement id
		// nor the error code.
		UnitySendMessage( "AarkiAndroidManager", "onFailedToLoadOffer", "" );
	}

	@Override
	public void onIgnoreOffer( String placementId )
	{
		UnitySendMessage( "AarkiAndroidManager", "onIgnoreOffer", "" );
	}

	@Override
	public void onLoadOffer( AarkiOffer offer )
	{
		UnitySendMessage( "AarkiAndroidManager", "onLoadOffer", "" );
	}
	
	public void checkUserBalance( final String placementId )
	{
		// The result arrives later through the listener, tagged with the same placementId.
		AarkiUserBalance.check( placementId, getNewListener( placementId ) );
	}

	public void addToBalance( final String placementId, int amount )
	{
		AarkiUserBalance.add( placementId, amount, getNewListener( placementId ) );
	}

}
