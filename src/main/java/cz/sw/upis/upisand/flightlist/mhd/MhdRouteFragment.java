/*
 * Shows the details of one route: header texts for time, duration and distance, and a list with
 * one row per step. processRoute fills them once setRoute has supplied a route. The route reaches
 * the views in onStart or, when the fragment is already visible, straight from setRoute. A button
 * hands the same route and mobile content to the map fragment through the navigator.
 */
package cz.sw.upis.upisand.flightlist.mhd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.directions.route.Route;
import com.directions.route.Step;
import com.directions.route.TransitDetail;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.model.MobileContent;

public class MhdRouteFragment extends UFragment {

	private TextView mhd_route_time = null;
	private TextView mhd_route_length = null;
	private TextView mhd_route_duration = null;
	private ListView list;

	private Route route;
	private ArrayAdapter<Step> adapter;

	public MhdRouteFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.mhd_route_detail, container, false);

		mhd_route_time = (TextView) rootView.findViewById(R.id.mhd_route_time);
		mhd_route_duration = (TextView) rootView.findViewById(R.id.mhd_route_duration);
		mhd_route_length = (TextView) rootView.findViewById(R.id.mhd_route_length);

		Button button = (Button) rootView.findViewById(R.id.mhd_route_map_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Passes the route held at click time, so the map shows the same route as this
				// list.
				getNavigator().changeView(MhdMapFragment.class, true).setRoute(route, getMobileContent());
			}
		});

		list = (ListView) rootView.findViewById(R.id.mhdRouteStepList);
		list.setSelector(android.R.color.transparent);

		// Rows are built straight from Step objects. A step without transit detail shows its
		// instructions and leaves the line, time and arrival-stop fields blank. A transit step
		// shows its line name, departure and arrival times and both stops.
		adapter = new ArrayAdapter<Step>(getActivity(), R.layout.mhd_route_detail_step_item) {
			@Override
			public View getView(final int position, View convertView, final android.view.ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.mhd_route_detail_step_item, parent, false);
				}
				// For a position past the current items, returns the row unfilled instead of
				// reading a missing item.
				if (position >= getCount()) {
					return convertView;
				}
				final Step step = getItem(position);
				ImageView typeOfTransport = (ImageView) convertView.findViewById(R.id.mhd_list_step_type);
				typeOfTransport.setImageResource(step.getStepImage());

				final TransitDetail transitDetail = step.getTransitDetail();
				TextView name = (TextView) convertView.findViewById(R.id.mhd_list_line_info);
				name.setText(transitDetail == null ? "" : transitDetail.getLineName());

				TextView start_time = (TextView) convertView.findViewById(R.id.mhd_list_step_start);
				start_time.setText(transitDetail == null ? "" : MhdUtil.formatTime(transitDetail.getDepartureTime()));

				TextView end_time = (TextView) convertView.findViewById(R.id.mhd_list_step_end);
				end_time.setText(transitDetail == null ? "" : MhdUtil.formatTime(transitDetail.getArrivalTime()));

				TextView line1 = (TextView) convertView.findViewById(R.id.mhd_list_step_line1);
				line1.setText(transitDetail == null ? step.getHtmlInstructions() : transitDetail.getDepartureStop());

				// Builds the middle line. For example, a transit step of 12 min with 4 stops over
				// 3.1 km gives "12 min (4 " plus the mhd_num_stops string plus ") 3.1 km". A step
				// without transit detail gives "12 min 3.1 km".
				String info = step.getDuration();
				if (transitDetail != null) {
					info += " (" + transitDetail.getNumOfStops() + " " + getString(R.string.mhd_num_stops) + ")";
				}
				info += " " + step.getDistance();

				TextView line2 = (TextView) convertView.findViewById(R.id.mhd_list_step_line2);
				line2.setText(info);

				TextView line3 = (TextView) convertView.findViewById(R.id.mhd_list_step_line3);
				line3.setText(transitDetail != null ? transitDetail.getArrivalStop() : "");

				return convertView;
			}
		};
		list.setAdapter(adapter);

		return rootView;
	}

	public void setRoute(final Route route, final MobileContent content) {
		this.route = route;
		setMobileContent(content);
		// Only a visible fragment is refreshed here; otherwise onStart shows the route when the
		// fragment starts.
		if (isVisible()) {
			processRoute();
			getNavigator().fragmentActivated(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreateView, so the header views and adapter exist when processRoute uses
		// them.
		processRoute();
		AnalyticsHelper.trackScreen("MHD ROUTE");
	}

	/**
	 * Shows nothing until setRoute has supplied a route, as after the system recreated this fragment.
	 */
	private void processRoute() {
		if (route == null) {
			return;
		}

		mhd_route_time.setText(route.getTimeText());
		mhd_route_duration.setText(route.getDurationText());
		mhd_route_length.setText(route.getDistanceText());

		// Clearing first keeps the rows of an earlier route out of the list.
		adapter.clear();
		for (final Step step : route.getSteps()) {
			adapter.add(step);
		}

		MhdListFragment.setCopyright(getView(), route);
	}
}
