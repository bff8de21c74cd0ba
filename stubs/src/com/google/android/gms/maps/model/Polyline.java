// Stand-in for Google Maps' Polyline (a renderer that can't be had here): a drawn line; remove() takes its options
// off the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
	private final List<PolylineOptions> lines;
	private final PolylineOptions options;

	public Polyline(List<PolylineOptions> lines, PolylineOptions options) {
		this.lines = lines;
		this.options = options;
	}

	public void remove() {
		lines.remove(options);
	}
}
