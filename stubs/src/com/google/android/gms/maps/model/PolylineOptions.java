// Stand-in for Google Maps' PolylineOptions (a renderer that can't be had here): keeps the colour and the points;
// the width is not drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	public int color;
	public final List<LatLng> points = new ArrayList<>();

	public void color(int color) {
		this.color = color;
	}

	public void width(float width) {
	}

	public void addAll(List<LatLng> points) {
		this.points.addAll(points);
	}
}
