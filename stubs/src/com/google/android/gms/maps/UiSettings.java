// Stand-in for Google Maps' UiSettings (a renderer that can't be had here): keeps the my-location button flag.
package com.google.android.gms.maps;

public class UiSettings {
	public boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
