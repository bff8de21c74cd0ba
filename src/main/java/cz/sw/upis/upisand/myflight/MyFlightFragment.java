/*
 * Shows the detail screen of a subscribed flight and keeps it in sync with MyFlightSubscriber. On
 * start and on resume it refreshes the subscriptions and swaps in the subscriber's current copy of
 * the flight. Between onStart and onStop the fragment is registered as the change handler, and
 * done replaces the flight and redraws when notified. handleFlightData adds a last-update subtitle
 * when the subscriber reports a date.
 */
package cz.sw.upis.upisand.myflight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.flightlist.Util;
import cz.sw.upis.upisand.flightlist.detail.DetailFragment;
import cz.sw.upis.upisand.model.SubscribedFlight;

public class MyFlightFragment extends DetailFragment implements DoneCallback<Void> {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        MyFlightSubscriber.refreshMyFlights();
        // A flight no longer subscribed keeps the copy it was given.
        final SubscribedFlight subscr = MyFlightSubscriber.getSubscribedFlightByFlight(flight);
        setData(subscr != null ? subscr.getFlight() : flight, mobileContent);
        // Registered here and removed in onStop, so done is only called while the fragment is
        // started.
        MyFlightSubscriber.setMyFlightChangeHandler(this);
        super.onStart();
        AnalyticsHelper.trackScreen("MY FLIGHT");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the lookup done in onStart, so returning from a paused state also picks up
        // updates made while paused.
        MyFlightSubscriber.refreshMyFlights();
        final SubscribedFlight subscr = MyFlightSubscriber.getSubscribedFlightByFlight(flight);
        setData(subscr != null ? subscr.getFlight() : flight, mobileContent);
    }

    @Override
    protected String getTitle() {
        final String title = getString(R.string.myflights).toUpperCase();
        // With a myflights string of "My flights" and flight number OK123, the title is "MY
        // FLIGHTS: OK123"; without a flight, only the upper-cased string is shown.
        return flight != null ? title + ": " + flight.getFlightNumber() : title;
    }

    @Override
    public void onStop() {
        super.onStop();
        MyFlightSubscriber.unsetMyFlightChangeHandler(this);
    }

    @Override
    protected void handleFlightData() {
        // Skips all rendering, including the parent's, while no flight is set.
        if(flight == null) return;
        super.handleFlightData();
        // A non-null date from getLatestUpdateIffOffline is shown as the last update time; null
        // hides the subtitle.
        if(MyFlightSubscriber.getLatestUpdateIffOffline() != null){
            subTitle.setText(getString(R.string.lastUpdate)+" "+ Util.localisedDateFormat(MyFlightSubscriber.getLatestUpdateIffOffline()));
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void done(final Void t) {
        final SubscribedFlight subscr = MyFlightSubscriber.getSubscribedFlightByFlight(flight);
        // If the flight was unsubscribed in the meantime, the data already shown is left
        // unchanged.
        if(subscr != null) {
            flight = subscr.getFlight();
            handleFlightData();
        }
    }

}
