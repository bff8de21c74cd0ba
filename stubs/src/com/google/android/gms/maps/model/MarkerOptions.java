// Stand-in for Google Maps' MarkerOptions (a renderer that can't be had here): keeps the position and title.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	public LatLng position;
	public String title;

	public void position(LatLng position) {
		this.position = position;
	}

	public void title(String title) {
		this.title = title;
	}
}
