/*
 * Tests push messaging end to end without a real messaging backend: the token stored at launch, an
 * incoming message posted as a notification that also refreshes subscribed flights, a tap on that
 * notification, and screen-view logging. `push` builds a `RemoteMessage` carrying the message
 * text, hands it straight to the messaging service created by Robolectric, and returns the first
 * notification that the notification manager shadow recorded.
 */
package cz.sw.upis.upisand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import cz.sw.upis.upisand.menu.EntryAdapter;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.MobileContentCache;
import cz.sw.upis.upisand.model.StorageHelper;
import cz.sw.upis.upisand.model.SubscribedFlight;
import cz.sw.upis.upisand.myflight.MyFlightSubscriber;

public class PushTest extends AppTestBase {
    private static final String MSG = "Gate changed to B7";

    private Notification push() {
        Bundle data = new Bundle();
        data.putString("message", MSG);
        // The service is created through Robolectric and the message is delivered by a direct call
        // to `onMessageReceived`.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void launchStoresThePushToken() {
        launch();
        assertFalse(StorageHelper.getFcmRegKey(activity).isEmpty());
    }

    @Test
    public void pushMessageIsNotifiedAndRefreshesMyFlights() throws Exception {
        Flight plain = new Flight(Flight.FlightDirection.departure);
        plain.setFlightId("1001");
        // Writes the subscription file with Java serialization before launch, so the app finds one
        // subscribed flight when it starts.
        try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication()
                .openFileOutput(MyFlightSubscriber.MY_FLIGHTS_FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(new ArrayList<>(Arrays.asList(new SubscribedFlight(plain, "s", "OK012"))));
        }
        launch();
        SubscribedFlight mine = MyFlightSubscriber.getSubscribedFlights().get(0);
        waitFor(() -> mine.getFlight() != plain); // the refresh at launch
        // Restores the plain flight, so the only way the flight object can change again is the
        // refresh started by the push.
        mine.setFlight(plain);
        assertEquals(MSG, push().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor(() -> mine.getFlight() != plain);
        // The refreshed flight from the test server carries two messages.
        assertEquals(2, mine.getFlight().getMessages().size());
    }

    @Test
    public void tappedNotificationOpensMyFlightsWithTheMessage() {
        // Starting the activity with the intent saved in the notification's pending intent stands
        // in for the user tapping the notification.
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(push().contentIntent).getSavedIntent()).setup().get();
        waitFor(() -> menu().getAdapter() instanceof EntryAdapter);
        assertEquals(MobileContentCache.myFlights, activity.getCurrentContent());
        // The message text reaches a dialog on the My Flights screen.
        assertEquals(MSG, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void openingAScreenLogsItsScreenView() {
        launch();
        // Robolectric's log shadow captures what the analytics library writes under its tag, so
        // the dashboard's screen view can be found there.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains("screen_view") && l.msg.contains("DASHBOARD")));
    }
}
