/*
 * Tests the departures and arrivals boards: listing, search filtering, load-more paging, reload
 * after a failed load, and the batch parsing of flight XML with duplicates and codeshares. Its
 * public static helpers are shared with other test classes: `board` opens a board from the top bar
 * and waits until its progress bar is gone, `row` lays the list out so a row exists, and `openRow`
 * and `openFlight` click a row and wait for a detail showing that flight's number. `subscribe`
 * loads a flight detail, changes its subscription and then waits for the refresh that follows.
 */
package cz.sw.upis.upisand.flightlist;

import static cz.sw.upis.upisand.model.Flight.FlightDirection.arrival;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;

import cz.sw.upis.upisand.*;
import cz.sw.upis.upisand.flightlist.detail.DetailFragment;
import cz.sw.upis.upisand.model.*;
import cz.sw.upis.upisand.myflight.MyFlightSubscriber;

public class FlightBoardsTest extends AppTestBase {
    /**
     * A loopback address on port 1, where loads are expected to fail. The field is not final, but
     * tests only pass it to `setServerUrl`.
     */
    public static String DEAD = "http://127.0.0.1:1/";

    public static Fragment current(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("current");
    }

    public static View view(MainActivity a) {
        return current(a).getView();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens a board by its top bar button, waits for its load. */
    public static RecyclerView board(MainActivity a, Class<?> type, int top) {
        a.findViewById(top).performClick();
        // Waits until the fragment is exactly the requested class and its loading spinner is gone,
        // meaning the first page has loaded.
        waitFor(() -> type == current(a).getClass() && view(a).findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
        return view(a).findViewById(R.id.flightListRecycler);
    }

    public static View row(RecyclerView r, int position) {
        // Measures and lays out the list at 9000 by 9000 px, so even deep positions such as row 20
        // are bound. `findViewHolderForAdapterPosition` returns null for rows that were never laid
        // out.
        int s = View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY);
        r.measure(s, s);
        r.layout(0, 0, 9000, 9000);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    public static View openRow(MainActivity a, RecyclerView r, Class<?> type) {
        View row = row(r, 0);
        // Each row's tag holds its `Flight`, and the number taken from it is what the detail's
        // code field must show.
        String number = ((Flight) row.getTag()).getFlightNumber();
        row.performClick();
        waitFor(() -> type == current(a).getClass() && number.equals(text(view(a), R.id.code)));
        return view(a);
    }

    public static View openFlight(MainActivity a, Class<?> board, int top, String query) {
        RecyclerView r = board(a, board, top);
        ((TextView) view(a).findViewById(R.id.flightSearchView)).setText(query);
        return openRow(a, r, DetailFragment.class);
    }

    /** Waits also for the refresh after subscribing. */
    public static SubscribedFlight subscribe(String id, String code, Flight.FlightDirection d) {
        Object[] r = {null, null};
        // Each callback fills one slot of the array. The array lets the lambdas write results that
        // the waits then poll.
        MyFlightSubscriber.loadFlightDetail(id, code, d, f -> r[0] = f);
        waitFor(() -> r[0] != null);
        MyFlightSubscriber.changeSubscription((Flight) r[0], ok -> r[1] = ok);
        waitFor(() -> r[1] != null);
        SubscribedFlight s = MyFlightSubscriber.getSubscribedFlightByFlight((Flight) r[0]);
        // Returns only once the subscribed entry holds a different flight object from the one just
        // subscribed, that is, after the refresh replaced it.
        waitFor(() -> s.getFlight() != r[0]);
        return s;
    }

    @Test
    public void boardsListFilterAndOpenFlights() {
        launch();
        RecyclerView r = board(activity, DeparturesListFragment.class, R.id.topDepartures);
        assertEquals(21, r.getAdapter().getItemCount());
        ((TextView) view(activity).findViewById(R.id.flightSearchView)).setText("OK12");
        // Searching OK12 leaves two of the 21 departures.
        assertEquals(2, r.getAdapter().getItemCount());
        assertEquals("OK012", text(openRow(activity, r, DetailFragment.class), R.id.code));
        assertEquals(6, board(activity, ArrivalsListFragment.class, R.id.topArrivals).getAdapter().getItemCount());
        assertEquals("Dubai", text(openFlight(activity, ArrivalsListFragment.class, R.id.topArrivals, "EK139"), R.id.destination));
    }

    @Test
    public void loadMoreAfterTwentyRowsUntilNoneRemain() {
        launch();
        RecyclerView r = board(activity, DeparturesListFragment.class, R.id.topDepartures);
        row(r, 20).performClick();
        // Clicking row 20, the last of the 21 rows, loads more, giving 25; after visiting a detail
        // and going back, the list still has 25.
        assertEquals(25, r.getAdapter().getItemCount());
        openRow(activity, r, DetailFragment.class);
        activity.onBackPressed();
        waitFor(() -> current(activity) instanceof DeparturesListFragment && view(activity).findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
        assertEquals(25, ((RecyclerView) view(activity).findViewById(R.id.flightListRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void reloadAfterTheServerWasDown() {
        launch();
        ServerUrlHelper.setServerUrl(activity, DEAD);
        RecyclerView r = board(activity, DeparturesListFragment.class, R.id.topDepartures);
        // With the server down, the board shows a single row, and clicking that row reloads from
        // the restored address, giving 21.
        assertEquals(1, r.getAdapter().getItemCount());
        ServerUrlHelper.setServerUrl(activity, server.baseUrl());
        row(r, 0).performClick();
        waitFor(() -> r.getAdapter().getItemCount() == 21);
    }

    @Test
    public void moreItemsInBatchesWithCodeshares() throws Exception {
        for (int batch : new int[] {2, -1}) {
            var p = android.util.Xml.newPullParser();
            // Five elements: the ids run 1, 1, 2, 2, 3, and the second id-2 element carries flight
            // number B.
            p.setInput(new java.io.StringReader("<flights><content flightid='1'/><content flightid='1'/><content flightid='2'/>"
                    + "<content flightid='2' flgtnum='B'/><content flightid='3'/></flights>"));
            var l = new java.util.ArrayList<Flight>();
            // Consecutive duplicates of an id become one flight, and a duplicate with its own
            // number becomes a codeshare child. With batch 2, the first call stops after flights 1
            // and 2 and returns false; the second adds 3 and returns true. With -1, a single call
            // reads all three and returns true.
            assertEquals(batch < 0, DataHelper.moreItems(p, arrival, l, batch));
            assertEquals(batch < 0 ? 3 : 2, l.size());
            assertTrue(batch < 0 || DataHelper.moreItems(p, arrival, l, batch));
            assertEquals("[1, 2, 3]", l.stream().map(Flight::getFlightId).toList().toString());
            assertEquals("B", l.get(1).getCodeshareChilds().get(0).getFlightNumber());
        }
    }
}
