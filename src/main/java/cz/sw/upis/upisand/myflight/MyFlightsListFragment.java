/*
 * Shows the subscribed flights from MyFlightSubscriber in a recycler, or a status view when there
 * are none. While resumed it listens for the same broadcast action as MyFlightSubscriber and
 * reloads the adapter; it also registers itself as MyFlightSubscriber's change handler, so stored
 * refreshes reload the list. Tapping a row fetches fresh detail and opens MyFlightFragment, using
 * the row's own data if the fetch fails. With exactly one subscription, onStart goes straight to
 * that flight's detail.
 */
package cz.sw.upis.upisand.myflight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.flightlist.ARecyclerAdapter;
import cz.sw.upis.upisand.flightlist.PeriodicTimerService;
import cz.sw.upis.upisand.flightlist.SubscribedFlightsRecyclerAdapter;
import cz.sw.upis.upisand.model.Flight;

import java.util.List;

/**
 * Implements DoneCallback so it can act as MyFlightSubscriber's change handler.
 */
public class MyFlightsListFragment extends UFragment implements DoneCallback<Void> {

    private RecyclerView recycler;
    private ARecyclerAdapter adapter;
    /**
     * Registered in onResume and unregistered in onPause, so it receives broadcasts only while the
     * fragment is resumed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(AviationConstants.APPLICATION_TAG, "RECEIVE!");
            reload();
        }
    };

    /**
     * Skipped on an empty list, and while adapter was never set because onCreateView returned the
     * status view.
     */
    private void reload(){
        if (adapter != null && !MyFlightSubscriber.getAllFlightsFromSubscribedFlights().isEmpty()) {
            adapter.setLoading(false, true);
            adapter.setData(MyFlightSubscriber.getAllFlightsFromSubscribedFlights());
        }
    }

    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The data comes only from the local list, so load-more just clears the loading state.
            adapter.setLoading(false, true);
        }
    };

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the local list again and makes no network request.
            adapter.setData(MyFlightSubscriber.getAllFlightsFromSubscribedFlights());
        }
    };

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row view carries its Flight in the tag, and untagged views are ignored.
            final Flight data = (Flight) v.getTag();
            if (data == null) {
                return;
            }

            MyFlightSubscriber.loadFlightDetail(data.getFlightId(), data.getFlightNumber(), data.getDirection(), new DoneCallback<Flight>() {
                @Override
                public void done(Flight detailedFlight) {
                    // On a failed download the row's own list data is shown.
                    if (detailedFlight == null) {
                        detailedFlight = data;
                    }
                    // The fragment may be detached by the time the response arrives.
                    if (getNavigator() == null) {
                        return;
                    }
                    getNavigator().changeView(MyFlightFragment.class, true).setData(detailedFlight, getMobileContent());
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        final List<Flight> myFlights = MyFlightSubscriber.getAllFlightsFromSubscribedFlights();

        if (myFlights.isEmpty()) {
            // recycler and adapter stay null on this path, which is why reload checks adapter.
            return getNoSubscribedFlightDetailView(inflater, container);
        }

        view = inflater.inflate(R.layout.flights_layout, container, false);

        recycler = (RecyclerView) view.findViewById(R.id.flightListRecycler);
        ((TextView) view.findViewById(R.id.flightListTitle)).setText(getTitle().toUpperCase());

        view.findViewById(R.id.flightsSearch).setVisibility(View.GONE);
        View headerWrap = view.findViewById(R.id.headerWrap);
        ViewGroup.LayoutParams params = headerWrap.getLayoutParams();
        // Converts 50 dp to pixels, for example 150 px at a density of 3.0.
        params.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                50,
                getActivity().getResources().getDisplayMetrics()
        );
        headerWrap.setLayoutParams(params);
        // give the header's parent the same height
        View headerParent = (View) (headerWrap.getParent());
        params = headerParent.getLayoutParams();
        params.height = headerWrap.getLayoutParams().height;
        headerParent.setLayoutParams(params);


        adapter = new SubscribedFlightsRecyclerAdapter(getActivity(), myFlights);
        adapter.loadMoreClickListener = loadMoreClickListener;
        adapter.reloadClickListener = reloadClickListener;
        adapter.detailClickListener = detailClickListener;

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the timer service on every resume; it has no effect on a service that is already
        // running beyond a new start command.
        getActivity().startService(new Intent(getActivity(), PeriodicTimerService.class));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("cz.sw.android.services.broadcastaction"));
    }
    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, since unregistering a receiver that is not
        // registered throws.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private View getNoSubscribedFlightDetailView(final LayoutInflater inflater, final ViewGroup container) {
        final View view = inflater.inflate(R.layout.flights_detail, container, false);
        view.findViewById(R.id.detailRest).setVisibility(View.GONE);
        final ImageView themeImage = (ImageView) view.findViewById(R.id.themeImage);
        view.findViewById(R.id.detailButtonBar).setVisibility(View.GONE);
        view.findViewById(R.id.detailStatus).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.detailStatus)).setText(getText(R.string.noFlightSubscribed));

        ((TextView) view.findViewById(R.id.detailTitle)).setText(getTitle().toUpperCase());
        // The listener stays attached and runs on every layout pass; the height check skips
        // setting equal params, which would only ask for another layout.
        view.findViewById(R.id.detailStatus).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // adjust image height to the title height
                if (themeImage.getLayoutParams().height != view.findViewById(R.id.detailTitle).getHeight())
                themeImage.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        view.findViewById(R.id.detailTitle).getHeight()
                ));
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        reload();
        // With exactly one subscription, the detail screen opens at once and this fragment is not
        // set as the change handler.
        final List<Flight> myFlights = MyFlightSubscriber.getAllFlightsFromSubscribedFlights();

        if (MyFlightSubscriber.getAllFlightsFromSubscribedFlights().size() == 1) {
            getNavigator().changeView(MyFlightFragment.class, false).setData(myFlights.get(0), getMobileContent());
        } else {
            MyFlightSubscriber.setMyFlightChangeHandler(this);
        }
        AnalyticsHelper.trackScreen("MY FLIGHTS");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because unset compares by reference, a handler set by another instance is left in place.
        MyFlightSubscriber.unsetMyFlightChangeHandler(this);
    }

    protected String getTitle() {
        return getString(R.string.myflights);
    }

    @Override
    public void done(Void input) {
        // Called by MyFlightSubscriber after each refreshed flight is stored; the argument is
        // always null and is not used.
        reload();
    }
}
