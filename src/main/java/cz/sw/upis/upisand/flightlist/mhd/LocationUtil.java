/*
 * Fetches a single device location through the Google Play services fused location API.
 * getLocation stores one success and one fail callback, replacing any earlier pair, and builds and
 * connects a GoogleApiClient on first use; once connected, it requests high-accuracy updates. The
 * first non-null update removes the request and is passed to success. A failed connection drops
 * the client and calls fail, and onStop clears both callbacks and disconnects.
 */
package cz.sw.upis.upisand.flightlist.mhd;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;

public class LocationUtil implements LocationListener
{
	private Context ctx;
	private DoneCallback<Location> success;
	private DoneCallback<Void> fail;
	private GoogleApiClient mGoogleApiClient;
	
	public LocationUtil(Context ctx)
	{
		this.ctx = ctx;
	}
	
	private void callFailed()
	{
		// fail is cleared after the call, so it runs at most once per getLocation.
		if(fail != null)
			fail.done(null);
		fail = null;
	}
	
	private void getLocationOnGClientConnected()
	{
		LocationRequest mLocationRequest = new LocationRequest();
		// Updates come every 10 s and no faster than every 5 s; only the first one is used.
		mLocationRequest.setInterval(10000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		if(location == null)
			return;
		// Updates are removed before the callback runs; an exception thrown by the callback is
		// logged, not propagated.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		if(success != null)
		{
			try
			{
				success.done(location);
			}
			catch(Exception e)
			{
				Log.e(AviationConstants.APPLICATION_TAG, "failed doing callback from getLocation: ", e);
			}
		}
		success = null;
	}

	@SuppressWarnings("deprecation")
	public void getLocation(DoneCallback<Location> success, DoneCallback<Void> fail)
	{
		this.success = success;
		this.fail = fail;
		
		if(mGoogleApiClient == null)
		{
			mGoogleApiClient = new GoogleApiClient.Builder(ctx)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
					{
						@Override
						public void onConnected(Bundle connectionHint)
						{
							getLocationOnGClientConnected();
						}

						@Override
						public void onConnectionSuspended(int cause) {}
						
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
					{
						@Override
						public void onConnectionFailed(ConnectionResult result)
						{
							// Dropping the client makes the next getLocation build a new one.
							mGoogleApiClient = null;
							callFailed();
						}
					})
					.addApi(LocationServices.API)
					.build();
			mGoogleApiClient.connect();
			return;
		}
		// A client that is still connecting will request updates from onConnected; a disconnected
		// one, e.g. after onStop, is connected again.
		if(mGoogleApiClient.isConnected())
		{
			getLocationOnGClientConnected();
		}
		else if(!mGoogleApiClient.isConnecting())
		{
			mGoogleApiClient.connect();
		}
	}
	
	public void onStop()
	{
		this.success = null;
		this.fail = null;
		if(mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()))
		{
			mGoogleApiClient.disconnect();
		}
	}
}
