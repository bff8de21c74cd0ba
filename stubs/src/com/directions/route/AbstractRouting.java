// Stand-in for the directions library's AbstractRouting (not served; its web service can't be had here): the travel
// mode the app asks for, and the background task Routing runs on.
package com.directions.route;

import android.os.AsyncTask;

import java.util.List;

public abstract class AbstractRouting extends AsyncTask<Void, Void, List<Route>> {
	public enum TravelMode {
		TRANSIT
	}
}
