/*
 * Tests the flight detail screen, opened through the board helpers: check-in desks, belt, remark
 * colour, the message list and the web check-in link. It also covers a subscription request whose
 * answer arrives after the user has left the detail. `message` reads the text of one row in the
 * message list, and `remarkColour` reads the remark's current text colour.
 */
package cz.sw.upis.upisand.flightlist.detail;

import static cz.sw.upis.upisand.flightlist.FlightBoardsTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.*;
import android.widget.TextView;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

import cz.sw.upis.upisand.*;
import cz.sw.upis.upisand.flightlist.*;
import cz.sw.upis.upisand.myflight.MyFlightSubscriber;

public class DetailFragmentTest extends AppTestBase {
    private static String message(View detail, int i) {
        // Reads the message-text view inside the i-th child of the message list.
        return text(((ViewGroup) detail.findViewById(R.id.detailMessageList)).getChildAt(i), R.id.msgContent);
    }

    private static int remarkColour(View detail) {
        return ((TextView) detail.findViewById(R.id.remark)).getCurrentTextColor();
    }

    @Test
    public void detailShowsDesksBeltRemarkMessagesAndWebCheckin() {
        launch();
        View d = openFlight(activity, DeparturesListFragment.class, R.id.topDepartures, "OK12");
        assertEquals("201 - 204", text(d, R.id.checkin));
        // OK012's remark uses the whitesmoke colour, while the LH139 remark checked below is red.
        assertEquals(activity.getColor(R.color.WhiteSmoke), remarkColour(d));
        assertEquals("Boarding at gate B5 starts at 05:30.", message(d, 1));
        d.findViewById(R.id.webcheckinButton).performClick();
        // The web check-in button starts a view intent with the airline's check-in URL for that
        // flight.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://checkin.airline.example/OK012", browser.getDataString());

        assertEquals(Color.RED, remarkColour(openFlight(activity, DeparturesListFragment.class, R.id.topDepartures, "LH139")));

        d = openFlight(activity, ArrivalsListFragment.class, R.id.topArrivals, "OK013");
        assertEquals("5", text(d, R.id.belt));
        assertEquals("OK013 has landed, baggage on belt 5.", message(d, 0));
    }

    @Test
    public void subscriptionAnsweredAfterTheDetailWasLeft() {
        launch();
        View d = openFlight(activity, DeparturesListFragment.class, R.id.topDepartures, "OK12");
        // The latch from `holdLoads` holds the answer until it is counted down. Here that happens
        // only after back has left the detail, so the reply reaches a screen that is no longer
        // shown.
        CountDownLatch hold = holdLoads();
        d.findViewById(R.id.subscribeButton).performClick();
        activity.onBackPressed();
        waitFor(() -> current(activity) instanceof DeparturesListFragment);
        hold.countDown();
        // The subscription must still be recorded even though its screen was gone when the reply
        // came.
        waitFor(() -> !MyFlightSubscriber.getSubscribedFlights().isEmpty());
        settle();
    }
}
