/*
 * Shows a flight board. onStart fetches the XML through FlightLoader, and a pull parser over it is
 * kept. parse reads flights from that parser into realData only as far as the listed count needs.
 * The search field, the flight rows and the load-more and reload rows call back into applyFilter,
 * the detail navigation, parse and load. realData, listed and parser are reset together in load's
 * callback. applyFilter shows the first listed flights that match the query, and setLoading drives
 * the adapter's state row.
 */
package cz.sw.upis.upisand.flightlist;

import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.flightlist.detail.DetailFragment;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.myflight.MyFlightSubscriber;
import cz.sw.upis.upisand.util.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The departures board: loads on start, lists 20 flights and 20 more on each load more, filters
 * the loaded flights by the search field. ArrivalsListFragment is the same for arrivals.
 */
public class DeparturesListFragment extends UFragment {

    /**
     * Protected so a subclass constructor can replace them before onCreateView and onStart read
     * them.
     */
    protected Flight.FlightDirection direction = Flight.FlightDirection.departure;
    protected int title = R.string.departures;
    protected String screenName = "DEPARTURES";

    private EditText searchBox;
    private FlightListRecyclerAdapter adapter;
    /**
     * Stays open across load-more clicks, so each continues where the last stopped; null after a
     * failed load or unreadable XML.
     */
    private XmlPullParser parser;
    private boolean allItemsParsed;
    // the flights read so far: those listed, and one more while more remain
    private final ArrayList<Flight> realData = new ArrayList<>();
    /**
     * Never exceeds realData.size(), because parse caps it with Math.min.
     */
    private int listed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flights_layout, container, false);
        ((TextView) view.findViewById(R.id.flightListTitle)).setText(getString(title).toUpperCase());
        searchBox = (EditText) view.findViewById(R.id.flightSearchView);

        adapter = new FlightListRecyclerAdapter(getActivity(), new ArrayList<Flight>(),
                view.findViewById(R.id.flightsSearch), (ProgressBar) view.findViewById(R.id.loadingProgressBar));
        adapter.searchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        };
        adapter.loadMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each load more lists 20 further flights.
                parse(20);
            }
        };
        adapter.reloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        };
        adapter.detailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Flight data = (Flight) v.getTag();

                MyFlightSubscriber.loadFlightDetail(data.getFlightId(), data.getFlightNumber(),
                        data.getDirection(), new DoneCallback<Flight>() {
                            @Override
                            public void done(Flight result) {
                                // The callback can arrive after the fragment has lost its navigator.
                                if (getNavigator() == null) {
                                    return;
                                }
                                adapter.hideKeyboard();
                                // Falls back to the row's own flight when the detail load delivers
                                // null.
                                getNavigator().changeView(DetailFragment.class, true).setData(
                                        result == null ? data : result, getMobileContent());
                            }
                        });
            }
        };

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.flightListRecycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        load();
        AnalyticsHelper.trackScreen(screenName);
    }

    /**
     * Loads the board anew, parsing as many flights as were listed before, at least 20. A failed
     * load leaves the list empty, with the reload row.
     */
    private void load() {
        // Shows the loading row and the progress bar until parse runs.
        adapter.setLoading(true, false);
        FlightLoader.load(getActivity(), direction, new DoneCallback<FlightLoader.LoadResult>() {
            @Override
            public void done(FlightLoader.LoadResult res) {
                // Computed before the reset, so a reload keeps the list as long as before: 45
                // listed gives 45, and 0 gives 20.
                int size = Math.max(20, listed);

                realData.clear();
                listed = 0;
                parser = null;
                // With no data the parser stays null, so parse reads nothing and the empty list
                // shows the reload row.
                if (res.data != null) {
                    try {
                        parser = Xml.newPullParser();
                        parser.setInput(new StringReader(res.data));
                    } catch (XmlPullParserException e) {
                        LogUtil.e("Failed reading the flight board", e);
                        parser = null;
                    }
                }
                parse(size);
            }
        });
    }

    private void parse(int count) {
        // one flight is read past those listed, so the load-more row shows only while one remains
        if (parser != null) {
            // Fills realData up to listed + count + 1 flights. The first load asks for 0+20+1-0 =
            // 21. The next load more asks for 20+20+1-21 = 20, reaching 41. Codeshare entries
            // attach to their main flight and do not count toward this.
            DataHelper.moreItems(parser, direction, realData, listed + count + 1 - realData.size());
        }
        // With 41 read, listed becomes 40 and load more stays; if only 30 could be read, listed
        // becomes 30, equal to the size, and the row goes away.
        listed = Math.min(listed + count, realData.size());
        allItemsParsed = listed == realData.size();
        applyFilter();
        adapter.setLoading(false, allItemsParsed);
    }

    /**
     * Lists the loaded flights whose text contains the search field's text, ignoring case.
     */
    private void applyFilter() {
        // Locale.US keeps case folding independent of the device language; an empty query matches
        // every flight.
        String query = searchBox.getText().toString().toLowerCase(Locale.US);
        List<Flight> result = new ArrayList<>();

        // Only listed flights are searched, never the extra read-ahead one.
        for (Flight f : realData.subList(0, listed)) {
            if (f.toString().toLowerCase(Locale.US).contains(query)) {
                result.add(f);
            }
        }
        adapter.setData(result);
    }
}
