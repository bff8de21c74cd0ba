/*
 * Shows one flight's details. setData or a restored instance state supplies the Flight, and
 * handleFlightData fills the inflated layout from it: the text views, the web check-in button, the
 * subscription button and the message list. handleFlightData runs from onStart, or at once when
 * the fragment is already visible. The subscribe button and doSubscribeOfNotAlready both go
 * through doChangeSubscription, which asks MyFlightSubscriber to toggle the subscription behind a
 * progress dialog and, on success, refreshes the button and shows a confirmation. A subscription
 * asked for before the fragment is added and visible is held in doSubscribeOnStartup and run once
 * in onStart.
 */
package cz.sw.upis.upisand.flightlist.detail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.flightlist.Util;
import cz.sw.upis.upisand.flightlist.mhd.MhdListFragment;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.MicrositeHistory;
import cz.sw.upis.upisand.model.MobileContent;
import cz.sw.upis.upisand.myflight.MyFlightSubscriber;

public class DetailFragment extends UFragment
{
	protected TextView subTitle;
	protected ImageView themeImage;
	private TextView title;
	/**
	 * Set by setData or restored in onCreate; handleFlightData reads it directly, so it must be
	 * set before onStart runs.
	 */
	protected Flight flight;
	
	protected LinearLayout contentWrap;
	
	/**
	 * Set when a subscription is asked for before the fragment is added and visible; onStart
	 * clears it and runs the subscription once.
	 */
	private boolean doSubscribeOnStartup = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.flights_detail, container, false);

        contentWrap = (LinearLayout)rootView.findViewById(R.id.detailContentWrap);
        ViewTreeObserver vto = contentWrap.getViewTreeObserver();
        themeImage = (ImageView)rootView.findViewById(R.id.themeImage);
        title = (TextView)rootView.findViewById(R.id.detailTitle);
        subTitle = (TextView)rootView.findViewById(R.id.detailSubTitle);
        
        rootView.findViewById(R.id.webcheckinButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				// Clicks arrive only while the button is visible, which handleFlightData allows
				// only for departures that may subscribe and have a non-empty check-in URL.
				browserIntent.setData(Uri.parse(flight.getWebCheckinUrl()));
				startActivity(browserIntent);
			}
		});

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Keeps the theme image as tall as the title plus the content below it, e.g. 60 px
				// + 400 px gives 460 px; the params are replaced only when that sum changes, so a
				// pass that already has the right height does not request another layout.
				if(themeImage.getLayoutParams().height != title.getHeight()+contentWrap.getHeight())
					themeImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, title.getHeight()+contentWrap.getHeight()));
			}
		});
        
        rootView.findViewById(R.id.mhdButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				doMhd();
			}
		});
        
        rootView.findViewById(R.id.subscribeButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				doChangeSubscription();
			}
		});

        return rootView;
    }
    
    private void doMhd()
    {
    	// Opens the transit list fragment with this flight and content; that fragment then looks
    	// up routes for the flight.
    	getNavigator().changeView(MhdListFragment.class, true).setData(flight, getMobileContent());
    }

	protected String getTitle()
	{
		// The prefix depends on direction, e.g. an arrival gives the arrival string, ': ' and the
		// flight number; without a flight the generic detail string is used.
		if(flight != null)
			return (flight.getDirection() == Flight.FlightDirection.arrival? getString(R.string.flightArrivalDetail)
																	: getString(R.string.flightDepartureDetail)) + ": " + flight.getFlightNumber();
		else
			return getString(R.string.flightDetail);
	}

	public void setData(Flight flight, MobileContent cont)
	{
		this.flight = flight;
		setMobileContent(cont);
		// When not visible, only the fields are stored; onStart later fills the views from them.
		if(isVisible())
		{
			handleFlightData();
			getNavigator().fragmentActivated(this);
		}
	}
	
    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putSerializable("fDetailcurrentFlight", flight);
	}
    
	@Override
	public void onStart()
	{
		super.onStart();
		handleFlightData();
		
		if(doSubscribeOnStartup)
		{
			// The flag is cleared first so a later onStart does not subscribe again.
			doSubscribeOnStartup = false;
			doSubscribeOfNotAlready();
		}
		
		AnalyticsHelper.trackScreen("FLIGHT DETAIL");
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
			flight = (Flight)savedInstanceState.getSerializable("fDetailcurrentFlight");
	}

	protected void handleFlightData()
	{
		// Refills every bound view from flight; the view must already exist, because getTextView
		// goes through getView().
		title.setText(getTitle().toUpperCase());
		
		getTextView(R.id.detailStatus).setVisibility(View.GONE);
		
		getTextView(R.id.date).setText(flight.getDateLT());
		getTextView(R.id.time).setText(flight.getTimeLT());
		getTextView(R.id.airline).setText(flight.getICAO_Air());
		getTextView(R.id.code).setText(flight.getCombinedFlightNumber());
		// Half of the width reported by getDispalyWidth.
		getTextView(R.id.code).setWidth(getDispalyWidth()/2);
		getTextView(R.id.destination).setText(flight.getDestination());
		
		TextView remark = getTextView(R.id.remark);
		remark.setText(flight.getRemark());
		remark.setTextColor(Util.remarkColor(getActivity(), flight.getRemarkO()));
		
		if(flight.isMultiTerm())
		{
			getTextView(R.id.terminal).setText(getString(R.string.multi_term));
			// setTextSize with a plain number uses scaled pixels.
			getTextView(R.id.terminal).setTextSize(32);
		}
		else
		{
			getTextView(R.id.terminal).setText(flight.getTerminal());
		}
		
		if(flight.getDirection() == Flight.FlightDirection.departure)
		{
			getTextView(R.id.beltLabel).setVisibility(View.GONE);
			getTextView(R.id.belt).setVisibility(View.GONE);
			
			// Visible only when the flight may be subscribed and has a non-empty check-in URL;
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			if(flight.isMaySubscribe() && flight.getWebCheckinUrl() != null && !flight.getWebCheckinUrl().isEmpty())
				getView().findViewById(R.id.webcheckinButton).setVisibility(View.VISIBLE);
			else
				getView().findViewById(R.id.webcheckinButton).setVisibility(View.INVISIBLE);
			
			if(flight.getCHIN_F() != null)
			{
				// Check-in shows CHIN_F alone or 'CHIN_F - CHIN_L', e.g. 10 and 14 give '10 - 14';
				// with no CHIN_F the field is emptied even if CHIN_L is set.
				String val = flight.getCHIN_F();
				if(flight.getCHIN_L() != null)
				{
					val += " - " + flight.getCHIN_L();
				}
				getTextView(R.id.checkin).setText(val);
			}
			else
			{
				getTextView(R.id.checkin).setText("");
			}
		}
		else
		{
			// Arrivals never offer web check-in and hide the check-in row; the belt is shown
			// instead, empty when unknown.
			getView().findViewById(R.id.webcheckinButton).setVisibility(View.INVISIBLE);
			
			getTextView(R.id.checkin).setVisibility(View.GONE);
			getTextView(R.id.checkinLabel).setVisibility(View.GONE);
			
			getTextView(R.id.belt).setText(emptyIfNull(flight.getBelt()));
		}
		
		updateSubscriptionView();
		
		getView().findViewById(R.id.detailMessagesHolder).setVisibility(View.VISIBLE);
		LinearLayout list = (LinearLayout)getView().findViewById(R.id.detailMessageList);
		// Cleared first so that running this again, as both setData and onStart do, does not
		// duplicate message rows.
		list.removeAllViews();
		if(flight.getMessages() != null)
		{
			for(MicrositeHistory history : flight.getMessages())
			{
				View line = new View(getActivity());
				line.setBackgroundColor(Color.rgb(33, 33, 33));
				int height = (int)TypedValue.applyDimension(
				        TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
				
				LayoutInflater inflater = getActivity().getLayoutInflater();
				// Inflated against the list to get its layout params but not attached, then added
				// explicitly; each row shows one history entry's creation text and content.
				View row = inflater.inflate(R.layout.myflight_messageitem, list, false);
				((TextView)row.findViewById(R.id.msgDate)).setText(history.created);
				((TextView)row.findViewById(R.id.msgContent)).setText(history.content);
				
				list.addView(row);
			}
		}
	}
	
	private void updateSubscriptionView()
	{
		if(getView() == null)
			return; // may happen after the value is set but before the view is created
		
		Button button = getButton(R.id.subscribeButton);
		if(flight == null)
		{
			// Without a flight the whole button bar is hidden.
			getView().findViewById(R.id.detailButtonBar).setVisibility(View.GONE);
			button.setEnabled(true);
		}
		else
		{
			// A subscribed flight only has its text switched to unsubscribe; its enabled state and
			// colour stay as they were set earlier.
			if(MyFlightSubscriber.isAlreadySubscribed(flight))
			{
				button.setText(getResources().getText(R.string.unsubscribe));
			}
			else
			{
				// An unsubscribed flight is enabled and white only if subscribing is allowed;
				// otherwise it is disabled and grey.
				if(flight.isMaySubscribe())
				{
					button.setEnabled(true);
					button.setTextColor(getResources().getColor(R.color.WhiteSmoke));
				}
				else
				{
					button.setEnabled(false);
					button.setTextColor(getResources().getColor(R.color.Gray));
				}
				button.setText(getResources().getText(R.string.subscribe));
			}
		}
	}
	
	private void showSubscriptionOK(int message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The message is the given string resource, a space and the flight number.
		builder.setMessage(getResources().getString(message) + " " + flight.getFlightNumber())
		       .setCancelable(true)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		                dialog.dismiss();
		                updateSubscriptionView();
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Updates UI for subscription status
	 * @param subscribed whether the flight is now subscribed
	 */
	private void handleSubscribeResult(boolean subscribed /* new state */)
	{
		updateSubscriptionView();
		
		// show info dialog
		if(subscribed)
		{
			showSubscriptionOK(R.string.subscribe_ok);
		}
		else
		{
			showSubscriptionOK(R.string.unsubscribe_ok);
		}
	}

	/**
	 * Subscribes to the flight unless already subscribed; if the view is not ready yet,
	 * the subscription is deferred until onStart
	 */
	public void doSubscribeOfNotAlready()
	{
		// wait until the view is attached
		boolean added = isAdded();
		boolean visible = isVisible();
		// Both added and visible are required; otherwise the request is parked in
		// doSubscribeOnStartup, and a second early call only sets the flag again.
		if(!(added && visible))
		{
			doSubscribeOnStartup = true;
			return;
		}
		
		try
		{
			// Only subscribes, so an already subscribed flight is left as is; anything thrown here
			// is logged, not passed on.
			if(!MyFlightSubscriber.isAlreadySubscribed(flight))
			{
				doChangeSubscription();
			}
		}
		catch(Exception e)
		{
			Log.e(AviationConstants.APPLICATION_TAG, "failerd subscription", e);
		}
	}
	
	private void doChangeSubscription()
	{
		// The state is read before the request, so on success the new state is its negation: e.g.
		// subscribed (true) becomes unsubscribed, and the unsubscribe confirmation is shown.
		final boolean alreadySubscribed = MyFlightSubscriber.isAlreadySubscribed(flight);
		String msg = getResources().getString(alreadySubscribed? R.string.unsubscribe_start : R.string.subscribe_start);
        // An indeterminate progress dialog with an empty title, dismissed in the callback below.
        final ProgressDialog progDialog = ProgressDialog.show(
	    		getActivity(),
	    		"",
	    		msg,
	    		true); 
		MyFlightSubscriber.changeSubscription(flight, new DoneCallback<Boolean>()
		{
			@Override
			public void done(Boolean success)
			{
				// The answer can come after the fragment was detached; then nothing is touched.
				if(!isAdded())
					return;
				progDialog.dismiss();
				// On failure the dialog only closes; the button and its text stay unchanged.
				if(success)
				{
					handleSubscribeResult(!alreadySubscribed);
				}
			}
		});
	}
	
	public TextView getTextView(int id)
	{
		// Looks up the id in the current fragment view, so callers must run after onCreateView.
		return (TextView)getView().findViewById(id);
	}
	
	public ImageView getImageView(int id)
	{
		return (ImageView)getView().findViewById(id);
	}
	
	public Button getButton(int id)
	{
		return (Button)getView().findViewById(id);
	}
	
	private String emptyIfNull(String val)
	{
		// Used for the belt, so a missing value clears the field instead of leaving old text.
		if(val == null)
			return "";
		else
			return val;
	}
}
