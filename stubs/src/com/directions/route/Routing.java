// Stand-in for the directions library's Routing (not served; its web service can't be had here): it builds one route
// itself between the given points ("lat,lng", or a place name found by the platform Geocoder): a walk (5 km/h, at most
// 400 m) to a stop, then a city bus (25 km/h), or an intercity bus (60 km/h) when the points lie over 50 km apart;
// arriving at the given time (epoch seconds), else leaving now. Runs in the background, reports on the main thread.
package com.directions.route;

import android.app.AppGlobals;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.joda.time.DateTime;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Routing extends AbstractRouting {
	private final Builder b;

	private Routing(Builder b) {
		this.b = b;
	}

	@Override
	protected void onPreExecute() {
		b.listener.onRoutingStart();
	}

	/**
	 * Unlike the library, which asks the Google Directions web service, this stub builds the route
	 * on the device, and any failure, such as a place the Geocoder cannot find, gives null and so
	 * onRoutingFailure.
	 */
	@Override
	protected List<Route> doInBackground(Void... params) {
		try {
			LatLng from = find(b.origin), to = find(b.destination);
			return from == null || to == null ? null : Collections.singletonList(route(from, to));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<Route> routes) {
		if (routes == null)
			b.listener.onRoutingFailure();
		else
			b.listener.onRoutingSuccess(routes);
	}

	@Override
	protected void onCancelled() {
		b.listener.onRoutingCancelled();
	}

	private LatLng find(String point) throws Exception {
		Matcher m = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*").matcher(point);
		if (m.matches())
			return new LatLng(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
		// The builder is given no Context, so the Geocoder gets the application's.
		List<Address> found = new Geocoder(AppGlobals.getInitialApplication(), new Locale(b.locale)).getFromLocationName(point, 1);
		return found.isEmpty() ? null : new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
	}

	private Route route(LatLng from, LatLng to) {
		float[] meters = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, meters);
		double km = meters[0] / 1000.0, walkKm = Math.min(0.4, km / 2), rideKm = km - walkKm, f = km == 0 ? 0 : walkKm / km;
		boolean intercity = km > 50;
		LatLng stop = new LatLng(from.latitude + (to.latitude - from.latitude) * f, from.longitude + (to.longitude - from.longitude) * f);
		int walkMin = (int) Math.ceil(walkKm / 5 * 60), rideMin = (int) Math.ceil(rideKm / (intercity ? 60 : 25) * 60);
		DateTime start = b.arrival == null ? DateTime.now()
				: new DateTime(Long.parseLong(b.arrival) * 1000).minusMinutes(walkMin + rideMin);
		DateTime ride = start.plusMinutes(walkMin), end = ride.plusMinutes(rideMin);

		TransitDetail t = new TransitDetail();
		t.setLineType(intercity ? "INTERCITY_BUS" : "BUS");
		t.setLineName(intercity ? "Intercity bus" : "City bus");
		t.setHeadsign(b.destination);
		t.setNumOfStops(Math.max(1, (int) (rideKm / (intercity ? 20 : 0.8))));
		t.setDepartureStop(b.origin);
		t.setDepartureLocation(stop);
		t.setDepartureTime(ride);
		t.setArrivalStop(b.destination);
		t.setArrivalLocation(to);
		t.setArrivalTime(end);

		Route r = new Route();
		r.steps.add(step("WALKING", from, stop, walkKm, walkMin, "Walk to the stop"));
		r.steps.add(step("TRANSIT", stop, to, rideKm, rideMin, t.getLineName() + " towards " + b.destination));
		r.steps.get(1).setTransitDetail(t);
		r.time = start.toString("HH:mm") + " - " + end.toString("HH:mm");
		r.duration = (walkMin + rideMin) + " mins";
		r.distance = distance(km);
		r.start = b.origin;
		r.end = b.destination;
		r.locationEnd = to;
		r.bounds = new LatLngBounds(new LatLng(Math.min(from.latitude, to.latitude), Math.min(from.longitude, to.longitude)),
				new LatLng(Math.max(from.latitude, to.latitude), Math.max(from.longitude, to.longitude)));
		return r;
	}

	private static Step step(String mode, LatLng from, LatLng to, double km, int minutes, String text) {
		Step s = new Step();
		s.setTravelMode(mode);
		s.setLocationStart(from);
		s.setLocationEnd(to);
		s.setPolyline(Arrays.asList(from, to));
		s.setDistance(distance(km));
		s.setDuration(minutes + " mins");
		s.setHtmlInstructions(text);
		return s;
	}

	private static String distance(double km) {
		return km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
	}

	public static class Builder {
		private RoutingListener listener;
		private String origin, destination, arrival, locale;

		/**
		 * The mode is ignored here, unlike the library, which sends it with the Directions
		 * request; every route is a walk followed by a bus.
		 */
		public Builder travelMode(TravelMode mode) {
			return this;
		}

		public Builder withListener(RoutingListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withOrigin(String origin) {
			this.origin = origin;
			return this;
		}

		public Builder withDestination(String destination) {
			this.destination = destination;
			return this;
		}

		public Builder withArrivalTime(String epochSeconds) {
			this.arrival = epochSeconds;
			return this;
		}

		public Builder withLocale(String language) {
			this.locale = language;
			return this;
		}

		public Routing build() {
			return new Routing(this);
		}
	}
}
