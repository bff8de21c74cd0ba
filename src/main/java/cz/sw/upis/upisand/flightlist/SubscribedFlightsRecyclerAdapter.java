/*
 * Uses the base flight rows and state row unchanged, passing the context and list straight
 * through.
 */
package cz.sw.upis.upisand.flightlist;

import android.content.Context;

import cz.sw.upis.upisand.model.Flight;

import java.util.List;

/**
 * The list of my (subscribed) flights.
 */
public class SubscribedFlightsRecyclerAdapter extends ARecyclerAdapter {

    public SubscribedFlightsRecyclerAdapter(Context context, List<Flight> data) {
        super(context, data);
    }
}
