/*
 * Shows the home dashboard: a horizontally paged row of the user's subscribed flights with a dot
 * indicator, a flight search list, and buttons that open content sections. onStart registers the
 * fragment as the change handler of MyFlightSubscriber and calls done(), which picks the current
 * flight and rebuilds the pager through setFlight(). onStop unregisters the handler. The field
 * actualFlight is the shared selection: the fling gesture, the snap on touch-up and the card click
 * all read or update it, and refreshDottedStepper keeps the dots in step with it. Search text goes
 * through Search.search, and the results are sorted by local time and handed to the adapter;
 * tapping a result loads the flight detail before navigating to it.
 */
package cz.sw.upis.upisand.dashboard;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.flightlist.DataHelper;
import cz.sw.upis.upisand.flightlist.FlightListRecyclerAdapter;
import cz.sw.upis.upisand.flightlist.detail.DetailFragment;
import cz.sw.upis.upisand.htmlview.HtmlViewFragment;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.MobileContentCache;
import cz.sw.upis.upisand.model.SubscribedFlight;
import cz.sw.upis.upisand.myflight.MyFlightFragment;
import cz.sw.upis.upisand.myflight.MyFlightSubscriber;
import cz.sw.upis.upisand.search.Search;
import cz.sw.upis.upisand.search.SearchMatch;
import cz.sw.upis.upisand.util.AsyncDataLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;

/**
 * Also serves as the DoneCallback that MyFlightSubscriber calls when subscribed flights change, so
 * done(Void) rebuilds the pager on each change.
 */
public class DashboardFragment extends UFragment implements DoneCallback<Void> {

    private HorizontalScrollView myFlightsScrollView;
    private LinearLayout dottedStepper;
    private TextView titleLabel;

    private View myFlightHelp;
    private LayoutInflater inflater;
    /**
     * The flight whose card is selected in the pager, or null when nothing is subscribed; done(),
     * onStart, the fling handler and the touch-up snap all replace it.
     */
    private Flight actualFlight;
    /**
     * A Boolean object rather than a primitive, so null means the settings file has not been read
     * yet; onCreateView fills it once and the value survives later view recreation.
     */
    private Boolean allowServerUrlChange;

    // komponenty pro vyhledavaci seznam
    private EditText searchBox;
    private RecyclerView recycler;
    private FlightListRecyclerAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Flights parsed by performXmlParse accumulate here; filteredData below is the list the
     * adapter receives at construction.
     */
    protected ArrayList<Flight> realData = new ArrayList<>();
    protected ArrayList<Flight> filteredData = new ArrayList<>();

    /**
     * Every card shares this listener, so it opens whichever flight is selected in actualFlight
     * rather than the card that was tapped; it does nothing when no flight is selected.
     */
    private final View.OnClickListener myFlightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actualFlight != null) {
                getNavigator().changeView(MyFlightFragment.class, true).setData(actualFlight, MobileContentCache.myFlights);
            }
        }
    };

    /**
     * Turns a fast horizontal swipe into a step of exactly one card; slower drags are left to the
     * snap logic in the scroll view's touch listener.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getActivity(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true; // znacka pro ostatni, ze "tady na to koukame"
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    List<Flight> flights = MyFlightSubscriber.getAllFlightsFromSubscribedFlights();
                    int index = flights.indexOf(actualFlight);

                    if (flights.isEmpty()) {
                        return true;
                    }

                    // The threshold is 500 pixels per second on the X axis. With three flights and
                    // index 1, velocityX 800 gives index 0 and velocityX -800 gives index 2; at
                    // either end of the list the index stays put.
                    if (velocityX > 500 && index > 0) { // posunout listovani vlevo
                        index--;
                    }
                    if (velocityX < -500 && index < flights.size() - 1) { // posunout listovani doprava
                        index++;
                    }

                    if (index < flights.size()) {
                        actualFlight = flights.get(index);
                        // Each card is as wide as the scroll view, so card N starts at width * N.
                        myFlightsScrollView.smoothScrollTo(myFlightsScrollView.getWidth() * index, 0);
                        refreshDottedStepper(index);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

    /**
     * Set on the adapter as its searchListener; it reruns the filter only while the search box has
     * focus, so a stray call with the box unfocused does not reopen the list.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (searchBox.hasFocus()) {
                recycler.setVisibility(View.VISIBLE);
                applyFilters(true);
            }
        }
    };

    /**
     * Each result row carries its Flight as the view tag; rows without a tag are ignored.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Flight data = (Flight) v.getTag();

            if (data == null) {
                return;
            }

            MyFlightSubscriber.loadFlightDetail(data.getFlightId(), data.getFlightNumber(),
                    data.getDirection(), new DoneCallback<Flight>() {
                        @Override
                        public void done(Flight result) {
                            // If loading the detail yields null, the detail page falls back to the
                            // flight from the search row; the search is closed after the page
                            // change, so the text and keyboard are cleared behind it.
                            getNavigator().changeView(DetailFragment.class, true).setData(
                                    result == null ? data : result, getMobileContent()
                            );
                            closeSearch();
                        }
                    }
            );
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so setFlight can inflate the flight cards later, outside onCreateView.
        this.inflater = inflater;
        View page = inflater.inflate(R.layout.dashboard_layout, container, false);

        myFlightsScrollView = (HorizontalScrollView) page.findViewById(R.id.dashboard_myflights_scroll_view);
        myFlightHelp = page.findViewById(R.id.dashboard_myflight_none);
        dottedStepper = (LinearLayout) page.findViewById(R.id.dotted_stepper);
        // skrolovani je plynule
        myFlightsScrollView.setSmoothScrollingEnabled(true);
        // onStart shows the first flight, so the scroll position is not restored
        myFlightsScrollView.setSaveEnabled(false);

        titleLabel = ((TextView) page.findViewById(R.id.flightListTitle));
        titleLabel.setText(getResources().getString(R.string.myflight).toUpperCase());

        // The assets file is read only on the first view creation; later recreations reuse the
        // cached value.
        if (allowServerUrlChange == null) { allowServerUrlChange = allowServerUrlChange(); }

        // pripravim list komponent pro ziskavani a filtrovani dat (pro vyhledavani letu)
        recycler = (RecyclerView) page.findViewById(R.id.flightListRecycler);
        progressBar = (ProgressBar) page.findViewById(R.id.loadingProgressBar);

        ((Button) page.findViewById(R.id.dashboard_button_departures)).setText(
                getString(R.string.departures).toUpperCase());
        ((Button) page.findViewById(R.id.dashboard_button_arrivals)).setText(
                getString(R.string.arrivals).toUpperCase());

        // The adapter receives filteredData and the search layout and progress bar, which it
        // controls while loading.
        adapter = new FlightListRecyclerAdapter(getActivity(), filteredData,
                page.findViewById(R.id.flightsSearch), progressBar);
        adapter.searchListener = searchClickListener;
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // pripravim manipulaci s vyhledavacim seznamem (pocatecni stavy prvku)
        final View layout = page.findViewById(R.id.flightsSearch);
        searchBox = (EditText) layout.findViewById(R.id.flightSearchView);

        // pokud se popisek FAQ zalomi na vice nez dva radky, pouzije se kratsi text
        final Button faqButton = (Button) page.findViewById(R.id.dashboard_button_faq);
        // The listener is never removed, so the line-count check runs again on every layout pass.
        faqButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (faqButton.getLineCount() > 2) {
                    faqButton.setText(R.string.dashboard_faq_short);
                }
            }
        });

        setupListeners(inflater, page);

        return  page;
    }

    //////////////////////////////////////////////////////
    // SEKCE PRO POUZITI VYHLEDAVACIHO SEZNAMU
    //////////////////////////////////////////////////////

    private void applyFilters(final boolean allItemsParsed) {
        // Runs a search on the current text and turns the matches into flights by casting each
        // match's object to Flight. They are sorted by local date and time, and a null entry
        // compares as equal to anything. The result list appears only while the box holds text,
        // and allItemsParsed is passed to the adapter's loading state.
        Search.search(searchBox.getText().toString(), new DoneCallback<List<SearchMatch>>() {
            @Override
            public void done(List<SearchMatch> searchMatches) {
                List<Flight> result = new ArrayList<>();

                for (int i = 0; i < searchMatches.size(); ++i) {
                    result.add((Flight) searchMatches.get(i).object);
                }
                Collections.sort(result, new Comparator<Flight>() {
                    @Override
                    public int compare(Flight f1, Flight f2) {
                        if (f1 == null || f2 == null) { return 0; }
                        return f1.getLocalDateTime().compareTo(f2.getLocalDateTime());
                    }
                });

                recycler.setVisibility(searchBox.getText().length() > 0 ? View.VISIBLE : View.GONE);
                adapter.setData(result);
                adapter.setLoading(false, allItemsParsed);
            }
        }, false);
    }

    /**
     * Parses the next batch of flights into realData and then refilters. newSize is taken from the
     * size before any clear, so a refresh asks for at least as many items as were shown before: an
     * old size of 35 asks for 35, and an empty list asks for 20.
     */
    protected void performXmlParse(boolean clearExisting, XmlPullParser parser,
                                   Flight.FlightDirection direction) {
        int oldSize = realData.size(), newSize;

        if (clearExisting) realData.clear();

        newSize = Math.max(20, oldSize);
        // this boolean will tell fragment that all items were parsed; finish loading
        boolean allItemsParsed =
                DataHelper.moreItems(parser, direction, realData, newSize);

        applyFilters(allItemsParsed);
    }

    //////////////////////////////////////////////////////
    // SEKCE PRO VYHLEDAVACI SEZNAM - END
    //////////////////////////////////////////////////////

    private void refreshDottedStepper(int actualIndex) {
        // Only recolours the dots that exist; drawDots must already have created one dot per
        // flight. An index with no matching dot leaves every dot green.
        if (dottedStepper == null) { return; }

        for (int i = 0; i < dottedStepper.getChildCount(); i++) {
            if (i == actualIndex) {
                ImageView dot = (ImageView) dottedStepper.getChildAt(i);
                dot.setImageResource(R.drawable.white_dot);
            } else {
                ImageView dot = (ImageView) dottedStepper.getChildAt(i);
                dot.setImageResource(R.drawable.green_dot);
            }
        }
    }

    // funkce vraci, jestli se aplikovaci pusti na produkci, nebo to je build na testy (kde by tester
    // mohl modifikovat adresu url serveru
    private Boolean allowServerUrlChange() {
        // Reads allow.server.url.change from settings.properties in the app's assets. Any failure
        // while opening or reading is logged and gives false, and a missing key also gives false
        // because Boolean.valueOf(null) is false.
        Boolean result = null;
        InputStream input = null;

        try {
            input = getResources().getAssets().open("settings.properties");

            Properties prop = new Properties();
            prop.load(new InputStreamReader(input, "UTF-8"));

            result = Boolean.valueOf(prop.getProperty("allow.server.url.change"));
        } catch (Exception e) {
            Log.e(AviationConstants.APPLICATION_TAG, "Unable to read settings.properties file:", e);
        } finally {
            AsyncDataLoader.closeQuietly(input);
        }

        return result == null ? false : result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before done(null), so subscription changes made while the fragment is started
        // rebuild the pager.
        MyFlightSubscriber.setMyFlightChangeHandler(this);

        done(null);
        // After done() rebuilds the row with the previous selection, the selection is reset to the
        // first subscribed flight, the dots redrawn with index 0 and the pager scrolled back to the
        // first card. When nothing is subscribed, zero dots are drawn.
        actualFlight = MyFlightSubscriber.getSubscribedFlights().isEmpty() ?
                null : MyFlightSubscriber.getAllFlightsFromSubscribedFlights().get(0);
        // Dots are drawn for the subscription count with the first one highlighted, matching the
        // scroll reset on the next line.
        drawDots(MyFlightSubscriber.getSubscribedFlights().size(), 0);
        myFlightsScrollView.scrollTo(0, 0);
        AnalyticsHelper.trackScreen("DASHBOARD");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops change callbacks while the fragment is not visible; onStart registers it again and
        // rebuilds the view.
        MyFlightSubscriber.unsetMyFlightChangeHandler(this);
    }

    /**
     * Rebuilds the pager from scratch. With no selected flight it shows the help view and hides
     * the dots and the title. Otherwise it adds one card per subscription inside a horizontal
     * LinearLayout and highlights the dot of the selected subscription.
     */
    public void setFlight() {
        myFlightsScrollView.removeAllViews();

        if (actualFlight == null) {
            dottedStepper.setVisibility(View.GONE);
            myFlightHelp.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.GONE);
            return;
        }

        List<SubscribedFlight> items = MyFlightSubscriber.getSubscribedFlights();
        // If the selected flight has no matching subscription the index is -1, so drawDots leaves
        // every dot green.
        int actualIndex = items.indexOf(MyFlightSubscriber.getSubscribedFlightByFlight(actualFlight));

        drawDots(items.size(), actualIndex);

        // musim vytvorit zvlastni layout, jelikoz obycejny nema hodnotu linearLayout
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (SubscribedFlight item : items) {
            DashboardFlightItem blk = new DashboardFlightItem(inflater, item.getFlight());
            // velikost prvku je podle velikosti obrazovky
            blk.setLayoutParams(new ViewGroup.LayoutParams(getDispalyWidth() -
                    (((View)myFlightsScrollView.getParent()).getPaddingLeft()*2),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            blk.setOnClickListener(myFlightClickListener);
            linearLayout.addView(blk);
        }

        myFlightsScrollView.addView(linearLayout);

        dottedStepper.setVisibility(View.VISIBLE);
        myFlightHelp.setVisibility(View.GONE);
        titleLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the stepper and adds one dot per child, white at index actual and green elsewhere; a
     * value of actual outside 0..children-1 gives all green dots, and zero children leaves the
     * stepper empty.
     */
    private void drawDots(int children, int actual) {
        dottedStepper.removeAllViews();
        // pridam children teckujici, jeden bude mit jinou barvu
        for (int i = 0; i < children; i++) {
            if (i == actual) {
                ImageView dot = new ImageView(getActivity());
                dot.setImageResource(R.drawable.white_dot);
                dot.setPadding(10, 10, 10, 10);
                dottedStepper.addView(dot);
            } else {
                ImageView dot = new ImageView(getActivity());
                dot.setImageResource(R.drawable.green_dot);
                dot.setPadding(10, 10, 10, 10);
                dottedStepper.addView(dot);
            }
        }
    }

    /**
     * Binds each dashboard button to its handler method; subclasses can change the destinations by
     * overriding the protected handlers.
     */
    private void setupListeners(final LayoutInflater inflater, View page) {
        //Ovladaci prvky
        page.findViewById(R.id.dashboard_button_arrivals).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        arrivalsClicked(inflater, v);
                    }
                }
        );
        page.findViewById(R.id.dashboard_button_checkin).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkinClicked(inflater, v);
                    }
                }
        );
        page.findViewById(R.id.dashboard_button_contacts).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactsClicked(inflater, v);
                    }
                }
        );
        page.findViewById(R.id.dashboard_button_departures).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        departuresClicked(inflater, v);
                    }
                }
        );
        page.findViewById(R.id.dashboard_button_parking).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parkingClicked(inflater, v);
                    }
                }
        );
        page.findViewById(R.id.dashboard_button_faq).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        faqClicked(inflater, v);
                    }
                }
        );

        page.findViewById(R.id.dashboard_button_at_the_airport).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        atTheAirtportClicked(inflater, v);
                    }
                }
        );
        page.findViewById(R.id.dashboard_button_map).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mapClicked(inflater, v);
                    }
                }
        );
        // With no flights, every touch is consumed so the empty pager cannot scroll. Otherwise the
        // gesture detector sees each event first: it claims ACTION_DOWN through onDown and a
        // completed fling on ACTION_UP. Move events fall through to the scroll view, which scrolls
        // freely.
        myFlightsScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final List<Flight> flights = MyFlightSubscriber.getAllFlightsFromSubscribedFlights();

                if (flights.isEmpty()) {
                    return true;
                }

                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }

                // On release without a fling, the pager snaps to the nearest card. With a width of
                // 1000, a scrollX of 1600 gives ratio 1.6 and index 2, while 1500 gives 1.5 and
                // stays at index 1, because only a fraction above 0.5 rounds up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int width = myFlightsScrollView.getWidth();
                    float floatRatio =  (float) myFlightsScrollView.getScrollX() / (float) width;
                    int newIndex = (int) floatRatio;

                    if (floatRatio - newIndex > 0.5) {
                        newIndex += 1;
                    }

                    // An index past the last flight leaves the selection and the scroll position
                    // unchanged, but the release is still consumed.
                    if (newIndex < flights.size()) {
                        actualFlight = flights.get(newIndex);
                        refreshDottedStepper(newIndex);
                        myFlightsScrollView.smoothScrollTo(newIndex * width, 0);
                    }

                    return true;
                }

                return false;
            }
        });

        // Test builds, where the settings file allows it, open the page for changing the server
        // URL; otherwise the plain help page opens. Both are HtmlViewFragment subclasses and get
        // the pick-flight content.
        myFlightHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlViewFragment htmlFragment = allowServerUrlChange == true ?
                        getNavigator().changeView(DashboardChangeServerUrlFragment.class, true) :
                        getNavigator().changeView(DashboardHelpFragment.class, true);

                htmlFragment.setMobileContent(MobileContentCache.home_pickFlight);
            }
        });

        // pokud uzivatel pouziva recycler view, chci skryt klavesnici
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A layout pass can report a scroll of zero, so the keyboard is hidden only when
                // the list actually moved.
                if (dx != 0 || dy != 0) {
                    adapter.hideKeyboard();
                }
            }
        });

        ///////////////////////////////////////////
        // nastaveni overridovacich listeneru
        ///////////////////////////////////////////
        adapter.detailClickListener = detailClickListener;

        // On gaining focus the adapter's loading state is cleared, and earlier results are shown
        // again only if the box still holds text.
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    adapter.setLoading(false, true);

                    if (searchBox.getText().length() > 0) {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Done ends the search; true is returned for every editor action, so the IME's default
        // handling never runs.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeSearch();
                }
                return true;
            }
        });

    }

    /**
     * Resets the search UI completely: clears the text, hides the list and the spinner, hides the
     * keyboard and then drops focus, so the next tap on the box fires the focus handler again.
     */
    private void closeSearch() {
        searchBox.setText("");
        recycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        adapter.hideKeyboard();
        searchBox.clearFocus();
    }

    /**
     * Arrivals and departures open their content pages directly; the handlers below open a menu
     * section looked up by its title string resource.
     */
    private void arrivalsClicked(LayoutInflater inflater, View v) {
        getNavigator().openContent(MobileContentCache.arrivals);
    }

    protected void departuresClicked(LayoutInflater inflater, View v) {
        getNavigator().openContent(MobileContentCache.departures);
    }
    protected void parkingClicked(LayoutInflater inflater, View v) {
        getNavigator().openMenuCategory(MobileContentCache.getSectionByTitle(R.string.parking));
    }
    protected void atTheAirtportClicked(LayoutInflater inflater, View v) {
        getNavigator().openMenuCategory(MobileContentCache.getSectionByTitle(R.string.atTheAirport));
    }
    protected void checkinClicked(LayoutInflater inflater, View v) {
        getNavigator().openMenuCategory(MobileContentCache.getSectionByTitle(R.string.checkin));
    }
    protected void mapClicked(LayoutInflater inflater, View v) {
        getNavigator().openMenuCategory(MobileContentCache.getSectionByTitle(R.string.map));
    }
    protected void faqClicked(LayoutInflater inflater, View v) {
        getNavigator().openMenuCategory(MobileContentCache.getSectionByTitle(R.string.faq));
    }
    protected void contactsClicked(LayoutInflater inflater, View v) {
        getNavigator().openMenuCategory(MobileContentCache.getSectionByTitle(R.string.contacts));
    }

    /**
     * Keeps the current selection if it is still subscribed and swaps in the subscriber's own
     * Flight instance, so the card shows fresh data. If the selection was unsubscribed, it falls
     * back to the first subscribed flight, or to null when none remain, and then rebuilds the
     * pager.
     */
    @Override
    public void done(Void v) { // callback pro zmenu let
        SubscribedFlight actualFlightSubcribed = MyFlightSubscriber.getSubscribedFlightByFlight(actualFlight);

        if (actualFlightSubcribed != null) {
            actualFlight = actualFlightSubcribed.getFlight();
        } else {
            actualFlight = MyFlightSubscriber.getSubscribedFlights().isEmpty() ?
                    null : MyFlightSubscriber.getAllFlightsFromSubscribedFlights().get(0);
        }

        setFlight(); // zmenit informace letu
    }
}
