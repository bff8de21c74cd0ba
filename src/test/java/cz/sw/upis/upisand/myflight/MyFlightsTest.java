/*
 * Drives subscribing to flight notifications and the My flights screens against the test server,
 * using navigation helpers from FlightBoardsTest. toggle() presses the detail's subscribe button,
 * waits out the progress dialog, accepts the confirmation and returns its text. stored() counts
 * the flights saved in MyFlightSubscriber's file, and myFlights() reaches My flight from home and
 * waits for the given fragment class. The tests check that subscriptions reach the server's map,
 * persist in storage, and are refreshed or dropped as the list changes.
 */
package cz.sw.upis.upisand.myflight;

import static cz.sw.upis.upisand.flightlist.FlightBoardsTest.*;
import static org.junit.Assert.*;
import static cz.sw.upis.upisand.model.Flight.FlightDirection.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cz.sw.upis.upisand.*;
import cz.sw.upis.upisand.flightlist.*;
import cz.sw.upis.upisand.model.*;

public class MyFlightsTest extends AppTestBase {
    /** Subscribe button: progress, then the confirmation's text. */
    private String toggle(View detail) {
        detail.findViewById(R.id.subscribeButton).performClick();
        Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The confirmation replaces the progress as the latest dialog only after the request has
        // finished.
        waitFor(() -> !progress.isShowing() && ShadowAlertDialog.getLatestAlertDialog() != progress);
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting closes the confirmation before any later toggle.
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(ok).getMessage().toString();
    }

    private int stored() {
        return ((java.util.List<?>) StorageHelper.loadObject(activity, MyFlightSubscriber.MY_FLIGHTS_FILE_NAME)).size();
    }

    private View myFlights(Class<?> type) {
        // With no flights or several the button shows MyFlightsListFragment, and with exactly one
        // it shows MyFlightFragment, as the tests below expect.
        activity.findViewById(R.id.topHome).performClick();
        activity.findViewById(R.id.topMyFlight).performClick();
        waitFor(() -> type == current(activity).getClass());
        return view(activity);
    }

    @Test
    public void subscribeThenUnsubscribe() {
        launch();
        View d = openFlight(activity, DeparturesListFragment.class, R.id.topDepartures, "OK12");
        assertEquals("You will get notifications about flight OK012", toggle(d));
        String session = MyFlightSubscriber.getSubscribedFlights().get(0).getSubscribeSessionId();
        // The server stores each session as flightId|token|flightCode, here flight 1001 for OK012
        // with the device's FCM key.
        assertEquals("1001|" + StorageHelper.getFcmRegKey(activity) + "|OK012", server.subscriptions().get(session));
        assertEquals(1, stored());
        assertEquals("Unsubscribe", text(d, R.id.subscribeButton));

        // The second press unsubscribes, which removes the session from the server and the flight
        // from storage.
        assertTrue(toggle(d).startsWith("You will no longer"));
        assertFalse(server.subscriptions().containsKey(session));
        assertEquals(0, stored());
    }

    @Test
    public void myFlightsWithNoneOneAndSeveral() {
        launch();
        View v = myFlights(MyFlightsListFragment.class);
        assertEquals("You are not following any flight.", text(v, R.id.detailStatus));
        subscribe("1001", "OK012", departure); // the empty list stays shown meanwhile
        myFlights(MyFlightFragment.class);
        subscribe("2001", "OK013", arrival);
        RecyclerView r = myFlights(MyFlightsListFragment.class).findViewById(R.id.flightListRecycler);
        assertEquals(2, r.getAdapter().getItemCount());
        // Rows carry their Flight as tag; it is kept to compare with the screen shown after
        // unsubscribing.
        Flight shown = (Flight) row(r, 0).getTag();
        openRow(activity, r, MyFlightFragment.class);
        settle();

        // Unsubscribed while a screen above it shows, it comes back with the copy it had.
        activity.findViewById(R.id.mhdButton).performClick();
        waitFor(() -> !(current(activity) instanceof MyFlightFragment));
        // Calling changeSubscription on a followed flight unsubscribes it while another screen is
        // on top.
        MyFlightSubscriber.changeSubscription(shown, ok -> { });
        waitFor(() -> current(activity) instanceof MyFlightFragment && current(activity).isResumed());
        assertEquals(shown.getFlightNumber(), text(view(activity), R.id.code));
    }

    @Test
    public void refreshOfAFlightUnsubscribedMeanwhileIsDropped() {
        launch();
        SubscribedFlight s = subscribe("1001", "OK012", departure);
        // A one-element array lets the callback report back; it stays null until the callback
        // runs.
        Boolean[] done = {null};
        MyFlightSubscriber.changeSubscription(s.getFlight(), ok -> done[0] = ok);
        // The refresh starts right after the unsubscribe and before its callback, and its result
        // must not bring the flight back to memory or storage.
        MyFlightSubscriber.refreshMyFlights();
        waitFor(() -> done[0] != null);
        settle();
        assertTrue(MyFlightSubscriber.getSubscribedFlights().isEmpty());
        assertEquals(0, stored());
    }

    @Test
    public void periodicBroadcastRefreshesMyFlights() {
        launch();
        SubscribedFlight s = subscribe("1001", "OK012", departure);
        Flight old = s.getFlight();
        Robolectric.setupService(PeriodicTimerService.class);
        // Advancing the main looper clock by one refresh period lets the service's timer fire. The
        // refresh replaces the flight object, which the wait detects by identity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AviationConstants.REFRESH_MY_FLIGHT_PERIOD));
        waitFor(() -> s.getFlight() != old);
        assertEquals(2, s.getFlight().getMessages().size());
    }

    @Test
    public void failedRefreshShowsLastUpdate() {
        launch();
        subscribe("1001", "OK012", departure);
        // With the server URL set to DEAD the broadcast refresh fails, after which
        // getLatestUpdateIffOffline is set and the detail shows that time.
        ServerUrlHelper.setServerUrl(activity, DEAD);
        activity.sendBroadcast(new Intent(AviationConstants.REFRESH_MY_FLIGHT));
        waitFor(() -> MyFlightSubscriber.getLatestUpdateIffOffline() != null);
        View v = myFlights(MyFlightFragment.class);
        assertTrue(v.findViewById(R.id.detailSubTitle).isShown());
        assertTrue(text(v, R.id.detailSubTitle).startsWith("Last update: "));
        settle();
    }
}
