/*
 * Shows a route on a Google map. The route comes from setRoute or is drawn again in onStart, and
 * processRoute asks the MapView for its map asynchronously. The ready callback then draws a marker
 * and a colored line for each step, plus an end marker. The overrides pass the fragment's
 * lifecycle calls on to the MapView after their super calls.
 */
package cz.sw.upis.upisand.flightlist.mhd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.directions.route.Route;
import com.directions.route.Step;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.model.MobileContent;

public class MhdMapFragment extends UFragment {

	private MapView mapView;
	private GoogleMap map;
	private Route route;
	private Polyline polyline;

	public MhdMapFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.mhd_map, container, false);
		mapView = (MapView) rootView.findViewById(R.id.mhd_map_view);
		mapView.onCreate(savedInstanceState);

		MapsInitializer.initialize(getActivity());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Stores the route before processRoute reads it; when the fragment is not visible, drawing
	 * waits for onStart.
	 */
	public void setRoute(final Route route, final MobileContent content) {
		this.route = route;
		setMobileContent(content);
		if (isVisible()) {
			processRoute();
			getNavigator().fragmentActivated(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		processRoute();
		AnalyticsHelper.trackScreen("MHD MAP");
	}

	private void processRoute() {
		if (route == null) {
			return;
		}

		// The callback may run later, so all drawing happens inside it, once map is set; every
		// call registers a new callback and redraws.
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				map = googleMap;
				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);
				drawRouteToMap();
			}
		});

	}

	private void drawRouteToMap() {
		// Fits the camera to the route's bounds with 20 pixels of padding on each side.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(route.getLatLgnBounds(), 20));
		if (polyline != null) {
			polyline.remove();
		}
		// Takes off the markers and step lines of an earlier draw as well.
		map.clear();
		// Keeps the location layer on but hides the button that onMapReady had just shown.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.setMyLocationEnabled(true);

		MarkerOptions marker;
		PolylineOptions polyline;
		for (final Step step : route.getSteps()) {
			marker = new MarkerOptions();
			marker.position(step.getLocationStart());
			marker.title(step.getHtmlInstructions());

			map.addMarker(marker);

			polyline = new PolylineOptions();
			// Steps without transit detail get dark orange, trams gray, trains brown and other
			// transit steps blue; tram is tested first, so a step reporting both is gray.
			int color = R.color.blue;
			if (step.getTransitDetail() == null) {
				color = R.color.DarkOrange;
			} else if (step.isTram()) {
				color = R.color.Gray;
			} else if (step.isTrain()) {
				color = R.color.Brown;
			}
			// The color constants are resource ids, so they are resolved to color values here.
			polyline.color(getResources().getColor(color));
			polyline.width(10);
			polyline.addAll(step.getPolyline());
			map.addPolyline(polyline);
		}

		// Adds the destination marker, since the loop only marks where each step starts.
		marker = new MarkerOptions();
		marker.position(route.getLocationEnd());
		marker.title(route.getEndAddressText());
		map.addMarker(marker);
	}

}
