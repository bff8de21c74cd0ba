/*
 * Lists public transit routes between an origin and a fixed destination chosen by the flight's
 * terminal, reversed for arriving flights. setData stores the flight and sets forceRefresh.
 * connectServiceGetLocation, called from setData or onStart, runs once per such refresh. When a
 * Geocoder exists, GPS is on and a LocationUtil is held, it gets the device location,
 * reverse-geocodes it in a background task into the search field and starts doMhdLookup. Choosing
 * a place in the search view also starts doMhdLookup, whose RoutingListener fills the adapter;
 * tapping a route opens MhdRouteFragment. One ProgressDialog in currentProgress is shared by both
 * steps.
 */
package cz.sw.upis.upisand.flightlist.mhd;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.directions.route.Step;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.MobileContent;

import java.util.List;

public class MhdListFragment extends UFragment
{
	/**
	 * Request code passed to requestPermissions.
	 */
	private static final int REQUEST_LOCATION_PERMISSION = 7;
	public static final String DEFAULT_ORIGIN_LOCATION = "Prague";

	private PlacesAutocomplete search;
	/**
	 * Last location delivered by LocationUtil; findOrigin uses it when the search field is blank.
	 */
	private Location currentLocation;
	private LocationUtil locationUtil;
	private Flight flight;
	/**
	 * Set by setData and cleared by connectServiceGetLocation, so each new flight triggers at most
	 * one location lookup; onStart alone does not repeat it.
	 */
	private boolean forceRefresh = false;
	
	ProgressDialog currentProgress;
	
	private ArrayAdapter<Route> adapter;
	private ListView list;
	/**
	 * Root view kept after the first inflation and returned on later onCreateView calls, so the
	 * list, adapter and listeners are set up only once.
	 */
	private View inflate;
	private LocationManager lm;
	private boolean gps_enabled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (inflate != null)
		{
			// reuse the already inflated view, with a LocationUtil once permission has been granted
			if(locationUtil == null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				locationUtil = new LocationUtil(getActivity());
			return inflate;
		}
		
        // The permission is requested through the activity, so the result is delivered to the
        // activity rather than handled here.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
             //Request location updates:
			ActivityCompat.requestPermissions(getActivity(),
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					REQUEST_LOCATION_PERMISSION);

		}
        else
        {
        	// A LocationUtil exists only if permission was already granted when the view was
        	// created or reused; without one, no location is looked up.
        	if(locationUtil == null)
        	{
        		locationUtil = new LocationUtil(getActivity());
        	}
        }
        
        lm = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
		inflate = inflater.inflate(R.layout.mhd_list, container, false);

		// setup list
		list = (ListView)inflate.findViewById(R.id.mhdListList);
		list.setSelector(android.R.color.transparent);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(position<0 || position > adapter.getCount())
					return;
				Route report = adapter.getItem(position);
				
				if(report instanceof Route)
					getNavigator().changeView(MhdRouteFragment.class, true).setRoute(report, getMobileContent());
			}
		});
		
		// Its select callback runs doMhdLookup with whatever text the field then holds.
		search = (PlacesAutocomplete)inflate.findViewById(R.id.mhdListSearchView);
		
		search.setSelectCallback(new DoneCallback<Void>()
		{
			@Override
			public void done(Void result)
			{
				doMhdLookup();
			}
		});

		adapter = new ArrayAdapter<Route>(getActivity(), R.layout.mhd_list_item)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Rows are recycled; a new one is inflated only when none is offered.
				if(convertView == null)
				{
					LayoutInflater inflater = LayoutInflater.from(getContext());
					convertView = inflater.inflate(R.layout.mhd_list_item, parent, false);
				}
				
				if(position >= getCount())
					return convertView;

				Route rp = getItem(position);
				
				((TextView)convertView.findViewById(R.id.mhd_list_time)).setText(rp.getTimeText());
				((TextView)convertView.findViewById(R.id.mhd_list_duration)).setText(rp.getDurationText());
				
				// Without a transit step the route is walking only, shown with the walk icon, the
				// route's start address and an empty line name; otherwise the first transit step's
				// icon, departure stop and line name are used.
				Step firstTrans = rp.firstTransitStep();
				
				((ImageView)convertView.findViewById(R.id.mhd_list_route_type)).setImageResource(firstTrans == null? 
						R.drawable.mhd_walk : firstTrans.getStepImage());
				((TextView)convertView.findViewById(R.id.mhd_list_route_start)).setText(firstTrans == null?
																						rp.getStartAddressText() :
																							firstTrans.getTransitDetail().getDepartureStop());
				((TextView)convertView.findViewById(R.id.mhd_list_route_info)).setText(firstTrans == null? "" : firstTrans.getTransitDetail().getLineName());
				
				return convertView;
			}
		};
		list.setAdapter(adapter);
		
		
		return inflate;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Old routes and the no-route message are cleared on each start, before a possible new
		// lookup.
		adapter.clear();
		((TextView)getView().findViewById(R.id.mhd_no_route)).setVisibility(View.GONE);
		connectServiceGetLocation();
		AnalyticsHelper.trackScreen("MHD LIST");
	}
	
	public void setData(Flight flight, MobileContent content)
	{
		this.flight = flight;
		forceRefresh = true;
		setMobileContent(content);
		if (isVisible())
		{
			connectServiceGetLocation();
			getNavigator().fragmentActivated(this);
		}
	}
	
	private void connectServiceGetLocation()
	{
		// Runs only with a flight and a pending refresh; the flag is cleared before the Geocoder
		// and GPS checks, so failing either one still consumes it.
		if(flight == null)
			return;
		if(!forceRefresh)
			return;
		
		forceRefresh = false;
		 
		if(!Geocoder.isPresent())
		{
			return;
		}
		
		try
		{
			// If the check throws, gps_enabled keeps its earlier value, which is false at first.
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch(Exception e){}
		
		if(locationUtil != null && gps_enabled)
		{
			showDialog(getString(R.string.mhd_loading), getString(R.string.mhd_loading_location));
			locationUtil.getLocation(new DoneCallback<Location>(){

				@Override
				public void done(final Location location)
				{
					currentLocation = location;
					// Reverse geocoding runs off the main thread, and the result is applied in
					// onPostExecute.
					new AsyncTask<Void, Void, String>()
					{
						@Override
						protected String doInBackground(Void... params)
						{
							try
							{
								Geocoder geoCoder = new Geocoder(getActivity());
								// Only one address is requested; an empty list or any exception
								// yields null, which leaves the search field and route list
								// unchanged.
								List<Address> address = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
								if(address.isEmpty())
									return null;
								
								return MhdUtil.addressToString(address.get(0));
							}catch(Exception e)
							{
								return null;
							}
						}
						
						@Override
						protected void onPostExecute(String result)
						{
							// Results that arrive after the fragment stopped being visible are
							// dropped.
							if(!isVisible())
							{
								return; /* canceled */
							}
							hideDialog();
							if(result != null)
							{
								search.setText(result);
								doMhdLookup();
							}
						}
					}.execute();
				}
			}, new DoneCallback<Void>(){

				@Override
				public void done(final Void result)
				{
					// On connection failure only the dialog closes, and no routes are looked up.
					hideDialog();
				}
			});
		}
	}
	
	private void hideDialog()
	{
		if(currentProgress != null)
		{
			currentProgress.dismiss();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if(locationUtil != null)
			locationUtil.onStop();
	}
	
	private void showDialog(String msg, String desc)
	{
		// Any earlier dialog is closed first so only one shows at a time; this one can be
		// cancelled by the user.
		hideDialog();
		currentProgress = ProgressDialog.show(getActivity(), msg, desc, true, true);
	}

	private void doMhdLookup()
	{
		showDialog(getString(R.string.mhd_loading), "");
		
		String origin = findOrigin();
		
		// The destination is a fixed coordinate string picked by the terminal value '1' or '2',
		// with a third one for any other value.
		String destination = "50.1006397,14.258202";
		if("1".equals(flight.getTerminal()))
			destination = "50.1078352,14.2665496";
		if("2".equals(flight.getTerminal()))
			destination = "50.1055301,14.265204";
			
		String arrival = null;
		// For arrivals, origin and destination swap, so the route leads from the fixed point to
		// the user's origin, and no arrival time is set.
		if(flight.getDirection() == Flight.FlightDirection.arrival)
		{
			arrival = origin;
			origin = destination;
			destination = arrival;
			arrival = null;
		}
		else
		{
			// For departures, the requested arrival is the flight's local date and time minus two
			// hours, in epoch seconds. For example, a 14:30 flight gives a target of 12:30 the
			// same day, divided from milliseconds to seconds and turned into a string.
			arrival = ((flight.getLocalDate().toDateTime(flight.getLocalTime()).minusHours(2).getMillis()/1000) + "");
		}
		
		// The request uses transit travel mode and the device language as its locale.
		Routing routing = new Routing.Builder().travelMode(AbstractRouting.TravelMode.TRANSIT)
		.withListener(new RoutingListener()
		{
			@Override
			public void onRoutingStart() { }
			
			@Override
			public void onRoutingFailure()
			{
				// The answer can come after the view was destroyed.
				if(getView() == null)
					return;
				hideDialog();
				adapter.clear();
				((TextView)getView().findViewById(R.id.mhd_no_route)).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onRoutingCancelled()
			{
				// The answer can come after the view was destroyed.
				if(getView() == null)
					return;
				adapter.clear();
				((TextView)getView().findViewById(R.id.mhd_no_route)).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onRoutingSuccess(List<Route> reports)
			{
				// The answer can come after the view was destroyed.
				if(getView() == null)
					return;
				hideDialog();
				adapter.clear();

				Route showReport = null;
				for(Route report : reports)
				{
					if(showReport == null)
						showReport = report;
					boolean isIntercity = false;
					List<Step> step = report.getSteps();
					// Scans steps backwards to the last one with transit details and skips the
					// route if that final transit leg is an intercity bus. For example, bus then
					// intercity bus is dropped, while intercity bus then tram is kept.
					for(int i = step.size()-1; i>=0; i--)
					{
						Step rs = step.get(i);
						if(rs.getTransitDetail() == null)
							continue;
						if(rs.isIntercityBus())
						{
							isIntercity = true;
						}
						break;
					}
					
					if(isIntercity)
						continue;
						
					adapter.add(report);
				}
				
				// The no-route text shows when nothing survived the filter, even if routes came
				// back.
				if(adapter.getCount() == 0)
				{
					((TextView)getView().findViewById(R.id.mhd_no_route)).setVisibility(View.VISIBLE);
				}
				else
				{
					((TextView)getView().findViewById(R.id.mhd_no_route)).setVisibility(View.GONE);
				}
				
				setCopyright(getView(), showReport);
			}
		})
		.withOrigin(origin)
		.withDestination(destination)
		.withArrivalTime(arrival)
		.withLocale(getResources().getConfiguration().locale.getLanguage())
		.build();
		
		routing.execute();
	}

	private String findOrigin()
	{
		// The origin is taken in this order: non-blank search text, then the current location as
		// 'latitude,longitude' (e.g. 49.5 and 17.25 give '49.5,17.25'), then
		// DEFAULT_ORIGIN_LOCATION. Whichever fallback is chosen is written into the search field.
		String origin = search.getText();
		if(origin != null && !origin.trim().isEmpty())
			return origin;
		
		if(currentLocation == null)
		{
			search.setText(DEFAULT_ORIGIN_LOCATION);
			return search.getText();
		}
		
		// A RuntimeException while reading the location also falls back to the default origin.
		try
		{
			origin = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
			search.setText(origin);
			return origin;
		}catch(RuntimeException e)
		{
			search.setText(DEFAULT_ORIGIN_LOCATION);
			return search.getText();
		}
	}
	
	public static void setCopyright(View page, Route report)
	{
		String copyright = (report != null? ("Powered by Google\n" + report.getCopyright()) : "Powered by Google");
		((TextView)page.findViewById(R.id.mhd_copyright)).setText(copyright);
	}
}
