// Stand-in for the directions library's Route (not served; its web service can't be had here): one route as
// Routing builds it, with the getters the app reads.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class Route {
	final List<Step> steps = new ArrayList<>();
	String time, duration, distance, start, end;
	LatLng locationEnd;
	LatLngBounds bounds;

	public List<Step> getSteps() {
		return steps;
	}

	public Step firstTransitStep() {
		for (Step step : steps)
			if (step.getTransitDetail() != null)
				return step;
		return null;
	}

	public String getTimeText() {
		return time;
	}

	public String getDurationText() {
		return duration;
	}

	public String getDistanceText() {
		return distance;
	}

	public String getStartAddressText() {
		return start;
	}

	public String getEndAddressText() {
		return end;
	}

	public LatLng getLocationEnd() {
		return locationEnd;
	}

	public LatLngBounds getLatLgnBounds() {
		return bounds;
	}

	public String getCopyright() {
		return "Route estimated on the device";
	}
}
