// Stand-in for Google Play services' fused location, a device service that can't be had here: it hands on the
// platform LocationManager's fix, the last known one from any provider (posted on the main looper) and then its updates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
	public static final Object API = new Object();
	public static final Fused FusedLocationApi = new Fused();

	public static class Fused {
		private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();

		private static LocationManager lm(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			removeLocationUpdates(client, listener);
			final android.location.LocationListener fix = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (updates.get(listener) == this)
						listener.onLocationChanged(location);
				}
			};
			updates.put(listener, fix);
			LocationManager lm = lm(client);
			for (String provider : lm.getAllProviders()) {
				final Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							fix.onLocationChanged(last);
						}
					});
					break;
				}
			}
			// Only one platform provider is asked, GPS for high accuracy and network otherwise,
			// where the Play services fused provider combines sources; the fastest interval is not
			// passed on.
			lm.requestLocationUpdates(request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
					: LocationManager.NETWORK_PROVIDER, request.interval, 0, fix, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener fix = updates.remove(listener);
			if (fix != null)
				lm(client).removeUpdates(fix);
		}
	}
}
