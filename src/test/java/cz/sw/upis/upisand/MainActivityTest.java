/*
 * Robolectric tests that drive the main activity through its slide-out menu, top bar, back button
 * and content screens, and check the fragment tagged "current" after each step. `open`, `current`
 * and `back` idle the main looper so that fragment transactions and delayed tasks settle before a
 * test asserts anything. Web screens are checked through the WebView shadow, which records loaded
 * data, URLs, history and back calls instead of rendering. Some tests launch again, recreate the
 * activity or build a new one, and each time they reassign `activity` so that later lookups reach
 * the live instance.
 */
package cz.sw.upis.upisand;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import airport.AirportServer;
import cz.sw.upis.upisand.dashboard.DashboardFragment;
import cz.sw.upis.upisand.flightlist.ArrivalsListFragment;
import cz.sw.upis.upisand.flightlist.FlightLoader;
import cz.sw.upis.upisand.fotoreporter.FotoreporterFragment;
import cz.sw.upis.upisand.htmlview.*;
import cz.sw.upis.upisand.menu.EntryAdapter;
import cz.sw.upis.upisand.menu.EntryItem;
import cz.sw.upis.upisand.model.*;
import cz.sw.upis.upisand.myflight.*;
import cz.sw.upis.upisand.util.AsyncDataLoader;

public class MainActivityTest extends AppTestBase {
    /** Clicks the menu entry of that title; returns the screen shown. */
    private Fragment open(String title) {
        // Checks every adapter row and clicks each `EntryItem` whose content title matches; rows
        // of other types are skipped. With no match nothing is clicked, and the screen already
        // shown is returned.
        EntryAdapter a = (EntryAdapter) menu().getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof EntryItem && ((EntryItem) a.getItem(i)).content.getTitle().equals(title))
                menu().performItemClick(null, i, i);
        return current();
    }

    private Fragment current() {
        // Runs the queued main-looper tasks so that a pending fragment transaction commits;
        // without this, the lookup by tag could still find the previous screen.
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("current");
    }

    private WebView web() {
        return activity.findViewById(R.id.htmlDetailWebView);
    }

    private void back() {
        activity.onBackPressed();
        // Advancing the clock by one second lets delayed work queued by the back press, such as a
        // menu slide, run before the caller checks state.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void htmlDetailShowsItsStyledHtml() {
        launch();
        assertEquals(HtmlViewFragment.class, open("Parking P1").getClass());
        assertEquals("PARKING P1", ((TextView) activity.findViewById(R.id.htmlDetailTitle)).getText().toString());
        // The shadow keeps the HTML last passed to `loadDataWithBaseURL`, so the test can find the
        // style block together with the page text.
        String html = shadowOf(web()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<style>") && html.contains("Pay at the tollbooth"));
    }

    @Test
    public void embeddedDetailLoadsItsUrlAndHandsMailtoToAMailApp() {
        launch();
        assertTrue(open("Airport map") instanceof HtmlDetailEmbeddedFragment);
        assertEquals(server.baseUrl() + "pages/map.html", shadowOf(web()).getLastLoadedUrl());
        // A true result means the web view does not load the mail link itself; the activity is
        // expected to start a send-to intent for it instead.
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "mailto:info@airport.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@airport.example", mail.getDataString());

        // With activity checking on, the shadow makes `startActivity` fail when nothing resolves
        // the intent, yet the client must still report the link as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "mailto:info@airport.example"));
        // Three history entries make going back possible, so the key handling below has a page to
        // return to.
        for (String page : new String[] {"map", "a", "b"})
            shadowOf(web()).pushEntryToHistory(server.baseUrl() + "pages/" + page + ".html");
        // A device's web view hands each key event to the listener; the host's has no engine to do it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web(), "mListenerInfo"), "mOnKeyListener");
        // Both the down and the up event of the back key must be consumed, while the assertion
        // that follows allows only one `goBack` for the pair.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            assertTrue(keys.onKey(web(), KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
    }

    @Test
    public void contactsReportButtonOpensThePhotoReport() {
        launch();
        assertTrue(open("Contacts") instanceof HtmlViewWithGoToReport);
        // The report button replaces the contacts screen with the photo report screen.
        activity.findViewById(R.id.contact_reportProblem).performClick();
        assertTrue(current() instanceof FotoreporterFragment);
    }

    @Test
    public void listRowOpensTheChildStacked() {
        launch();
        open("Frequently asked questions");
        ((ListView) activity.findViewById(R.id.htmlListListView)).performItemClick(null, 1, 1);
        assertEquals("Lost and found", ((UFragment) current()).getMobileContent().getTitle());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void textAndMicrositeContentOpenTheirScreens() {
        launch();
        open("Airport news");
        assertEquals("Plain text news: the new runway lights are switched on.",
                ((TextView) activity.findViewById(R.id.testContentView)).getText().toString());
        assertTrue(open("My flight's page") instanceof MyFlightFragmentMicrosite);
        // With no subscribed flight, the microsite screen loads local HTML that carries the
        // no-flight text instead of a URL.
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.noFlightSubscribed)));
        Flight f = new Flight(Flight.FlightDirection.departure);
        f.setFlightId("1001");
        // Saves one subscription whose flight has only id 1001 set. After the next launch, the
        // microsite URL is built from that id.
        StorageHelper.storeObject(activity, new ArrayList<>(List.of(new SubscribedFlight(f, "s1", "OK012"))),
                MyFlightSubscriber.MY_FLIGHTS_FILE_NAME);
        launch();
        open("My flight's page");
        assertEquals(server.baseUrl() + "notificator/microsite/1001.html?lang=en&showLanguageBar=false", shadowOf(web()).getLastLoadedUrl());
        // The stored `Flight` never had a number set, so seeing OK012 shows that the
        // subscription's flight was refreshed from the server after launch.
        waitFor(() -> "OK012".equals(MyFlightSubscriber.getSubscribedFlights().get(0).getFlight().getFlightNumber()));
    }

    private int image(int id) {
        // Returns the drawable resource id that the image view was last set from, so the selected
        // and selector icons can be told apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void topBarSwitchesScreensAndHighlightsTheCurrentOne() {
        launch();
        activity.findViewById(R.id.topArrivals).performClick();
        assertTrue(current() instanceof ArrivalsListFragment);
        // The icons are checked only after the arrivals board has recorded a last update, that is,
        // after its load has finished.
        waitFor(() -> FlightLoader.getLastUpdate(activity, Flight.FlightDirection.arrival) != null);
        assertEquals(R.drawable.top_arrival_selected, image(R.id.topArrivals));
        assertEquals(R.drawable.top_home_selector, image(R.id.topHome));
        activity.findViewById(R.id.topHome).performClick();
        assertTrue(current() instanceof DashboardFragment);
        assertEquals(R.drawable.top_home_selected, image(R.id.topHome));
        assertEquals(R.drawable.top_arrival_selector, image(R.id.topArrivals));
    }

    @Test
    public void homeParkingButtonSlidesTheMenuOutWithParkingHighlighted() {
        launch();
        activity.findViewById(R.id.dashboard_button_parking).performClick();
        // One second lets the menu slide in; the checks after it expect the menu enabled and its
        // parking section selected.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu().isEnabled());
        assertEquals("Parking", ((EntryAdapter) menu().getAdapter()).selectedSection.title);
    }

    @Test
    public void recreatedActivityShowsTheSameScreenWithItsContent() {
        launch();
        open("Frequently asked questions");
        // `recreate` destroys the activity and builds a new one from saved state, and
        // `controller.get()` returns that new instance.
        controller.recreate();
        activity = controller.get();
        assertTrue(current() instanceof HtmlListFragment);
        assertEquals("Frequently asked questions", ((UFragment) current()).getMobileContent().getTitle());
    }

    @Test
    public void backPopsThenClosesTheMenuThenGoesHomeThenFinishes() {
        launch();
        open("Frequently asked questions");
        ((ListView) activity.findViewById(R.id.htmlListListView)).performItemClick(null, 0, 0);
        current();
        back();
        assertTrue(current() instanceof HtmlListFragment);
        // This button slides the menu in over the list; the first back press that follows must
        // close the menu and leave the screen as it is.
        activity.findViewById(R.id.swapContentButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu().isEnabled());
        back();
        assertFalse(menu().isEnabled());
        assertTrue(current() instanceof HtmlListFragment);
        // From a root menu screen, back returns to the dashboard; only back on the dashboard
        // finishes the activity.
        back();
        assertTrue(current() instanceof DashboardFragment);
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterResumeStillGoesHomeFromARootScreen() {
        launch();
        activity.findViewById(R.id.topDepartures).performClick();
        current();
        // Keeps the old adapter so the wait below can tell when resume has put a freshly loaded
        // `EntryAdapter` in its place.
        Object before = menu().getAdapter();
        controller.pause().resume();
        waitFor(() -> menu().getAdapter() != before && menu().getAdapter() instanceof EntryAdapter);
        back();
        assertTrue(current() instanceof DashboardFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedMenuLoadShowsTheConnectionDialogAndYesRetries() throws Exception {
        int port;
        // Binding to port 0 gets a free port, and closing the socket leaves nothing listening
        // there, so the menu load fails to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ServerUrlHelper.setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + port + "/");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.connection_problem), shadowOf(dialog).getMessage().toString());
        boolean[] secondFailed = {false};
        // A second failing load while the dialog is up must not open another dialog; `assertSame`
        // checks that the latest dialog is still the first one.
        AsyncDataLoader.loadData(ServerUrlHelper.getServerUrl(activity) + "notificator/flights/1", true, r -> secondFailed[0] = r == null);
        waitFor(() -> secondFailed[0]);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // A server is started on the same port, so pressing yes retries against a live address and
        // the menu adapter loads.
        AirportServer revived = new AirportServer();
        revived.start(port, 0);
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> menu().getAdapter() instanceof EntryAdapter);
        } finally {
            // Stopped in `finally` so the port is freed even when the wait fails.
            revived.stop();
        }
    }
}
