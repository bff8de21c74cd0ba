/*
 * Reuses the departures board, replacing its direction, title and screen name before any lifecycle
 * method reads them.
 */
package cz.sw.upis.upisand.flightlist;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.Flight;

/**
 * The arrivals board.
 */
public class ArrivalsListFragment extends DeparturesListFragment {

    public ArrivalsListFragment() {
        direction = Flight.FlightDirection.arrival;
        title = R.string.arrivals;
        screenName = "ARRIVALS";
    }
}
