// Stand-in for Google Maps' OnMapReadyCallback (a renderer that can't be had here): receives the MapView's GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
