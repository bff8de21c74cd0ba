/*
 * Tests the public-transport route screen, reached from departure 1001's detail through its
 * transport button. A Robolectric shadow replaces `Geocoder` with two fixed places and answers
 * through the listener, matching names and coordinates exactly. The tests cover a place typed in,
 * the route list, the step screen and the map's markers and lines; an origin taken from the
 * device's last location fix; permission granted between two openings; routes answered after the
 * screen was left; and the clear icon of the place field.
 */
package cz.sw.upis.upisand.flightlist.mhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.directions.route.Route;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cz.sw.upis.upisand.AppTestBase;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.flightlist.detail.DetailFragment;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.MobileContentCache;
import cz.sw.upis.upisand.myflight.MyFlightSubscriber;

@Config(shadows = MhdListFragmentTest.Geocoding.class)
public class MhdListFragmentTest extends AppTestBase {
    /** The device's geocoding service: two known places. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Dejvice is the place that yields a route, and Brno is found but yields none. Dejvice's
         * coordinates equal the fix that `grantFix` sets, so a reverse lookup of that fix finds
         * it.
         */
        static final List<Address> PLACES = List.of(place("Dejvice", 50.1003, 14.3928), place("Brno", 49.1951, 16.6068));

        static Address place(String name, double lat, double lng) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, name);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }

        @Implementation
        protected static boolean isPresent() {
            // Reporting the service as present lets the app use the geocoder instead of skipping
            // it.
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, double a, double b, double c, double d, Geocoder.GeocodeListener l) {
            // Only addresses whose first line equals the name exactly are returned; any other name
            // gets an empty list.
            l.onGeocode(PLACES.stream().filter(p -> p.getAddressLine(0).equals(name)).collect(Collectors.toList()));
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
            // Coordinates are compared with `==`, so only exact values match.
            l.onGeocode(PLACES.stream().filter(p -> p.getLatitude() == lat && p.getLongitude() == lng).collect(Collectors.toList()));
        }
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentByTag("current");
    }

    /** Opens departure 1001's detail (terminal 2, 06:00) and presses its transport button. */
    private View openTransport() {
        launch();
        Flight[] flight = new Flight[1];
        MyFlightSubscriber.loadFlightDetail("1001", "OK012", Flight.FlightDirection.departure, f -> flight[0] = f);
        waitFor(() -> flight[0] != null);
        // Opens the detail directly with the loaded flight and departures content, without going
        // through the board.
        activity.changeView(DetailFragment.class, true).setData(flight[0], MobileContentCache.departures);
        waitFor(() -> current() instanceof DetailFragment);
        activity.findViewById(R.id.mhdButton).performClick();
        waitFor(() -> current() instanceof MhdListFragment);
        return current().getView();
    }

    @Test
    public void typedPlaceListsItsRouteWithStepsAndMap() {
        View page = openTransport();
        AutoCompleteTextView input = page.findViewById(R.id.locationInput);
        ListView routes = page.findViewById(R.id.mhdListList);
        View noRoute = page.findViewById(R.id.mhd_no_route);
        input.setText("Brno");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Brno geocodes but gives no route, so the no-route view shows and the list stays empty.
        waitFor(() -> noRoute.getVisibility() == View.VISIBLE);
        assertEquals(0, routes.getCount());

        input.setText("Dejvice");
        // The field's suggestions come from the geocoder; the wait is for the single suggestion
        // Dejvice before confirming.
        waitFor(() -> input.getAdapter().getCount() == 1 && "Dejvice".equals(input.getAdapter().getItem(0)));
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> routes.getCount() == 1);
        assertEquals(View.GONE, noRoute.getVisibility());
        Route route = (Route) routes.getItemAtPosition(0);
        // The start shows the typed place, and the end shows the coordinates as the route reports
        // them.
        assertEquals("Dejvice -> 50.1055301,14.265204", route.getStartAddressText() + " -> " + route.getEndAddressText());
        assertTrue(route.getTimeText(), route.getTimeText().endsWith("- 04:00"));

        shadowOf(routes).performItemClick(0);
        waitFor(() -> current() instanceof MhdRouteFragment);
        page = current().getView();
        // The three header fields, joined, must equal the route's time, duration and distance
        // texts.
        assertEquals(route.getTimeText() + route.getDurationText() + route.getDistanceText(), ((TextView) page.findViewById(R.id.mhd_route_time)).getText()
                + "" + ((TextView) page.findViewById(R.id.mhd_route_duration)).getText() + ((TextView) page.findViewById(R.id.mhd_route_length)).getText());
        assertEquals(2, ((ListView) page.findViewById(R.id.mhdRouteStepList)).getCount());

        page.findViewById(R.id.mhd_route_map_button).performClick();
        waitFor(() -> current() instanceof MhdMapFragment);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) current().getView().findViewById(R.id.mhd_map_view)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // Three markers and two polylines are expected. Marker 1 is the very start object of step
        // 1 and marker 2 the route's end, so `assertSame` checks object identity; each line has
        // its own colour.
        assertEquals(3, map[0].markers.size());
        assertSame(route.getSteps().get(1).getLocationStart(), map[0].markers.get(1).position);
        assertSame(route.getLocationEnd(), map[0].markers.get(2).position);
        assertEquals(2, map[0].polylines.size());
        assertEquals(activity.getColor(R.color.DarkOrange), map[0].polylines.get(0).color);
        assertEquals(activity.getColor(R.color.blue), map[0].polylines.get(1).color);
        assertEquals(route.getSteps().get(1).getPolyline(), map[0].polylines.get(1).points);
        // After a full stop and restart, the counts must stay at three markers and two lines, so
        // the map is not drawn again on top of itself.
        controller.pause().stop().start().resume();
        // The wait returns at once, after one pass of the wait loop.
        waitFor(() -> true);
        assertEquals(3, map[0].markers.size());
        assertEquals(2, map[0].polylines.size());
    }

    /** Location allowed, with a fix in Dejvice. */
    private static void grantFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // These exact coordinates match Dejvice in the shadow, so the reverse lookup names the
        // origin Dejvice.
        fix.setLatitude(50.1003);
        fix.setLongitude(14.3928);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void deviceFixGivesTheReverseGeocodedOrigin() {
        grantFix();
        View page = openTransport();
        ListView routes = page.findViewById(R.id.mhdListList);
        waitFor(() -> routes.getCount() == 1);
        assertEquals("Dejvice", ((TextView) page.findViewById(R.id.locationInput)).getText().toString());
        assertEquals("Dejvice", ((Route) routes.getItemAtPosition(0)).getStartAddressText());
    }

    @Test
    public void locationAllowedAfterTheFirstOpeningIsUsedOnTheNext() {
        // The first opening happens without permission; the fix granted afterwards must be used
        // when the screen is opened again.
        openTransport();
        grantFix();
        activity.onBackPressed();
        waitFor(() -> current() instanceof DetailFragment);
        activity.findViewById(R.id.mhdButton).performClick();
        waitFor(() -> current() instanceof MhdListFragment && ((ListView) current().getView().findViewById(R.id.mhdListList)).getCount() == 1);
        assertEquals("Dejvice", ((TextView) current().getView().findViewById(R.id.locationInput)).getText().toString());
    }

    @Test
    public void routesAnsweredAfterTheScreenWasLeft() {
        AutoCompleteTextView input = openTransport().findViewById(R.id.locationInput);
        input.setText("Dejvice");
        // Loads are held until the latch is released after back, so the route answer reaches a
        // screen that has already been left.
        CountDownLatch hold = holdLoads();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.onBackPressed();
        waitFor(() -> current() instanceof DetailFragment);
        hold.countDown();
        settle();
    }

    @Test
    public void clearIconAloneErasesThePlaceOfAnOffsetField() {
        AutoCompleteTextView input = openTransport().findViewById(R.id.locationInput);
        input.setText("Dejvice");
        // The x at which the right-hand compound drawable starts; only touches at or beyond it
        // count as the clear icon.
        int icon = input.getWidth() - input.getCompoundDrawables()[2].getBounds().width();
        for (int x : new int[] {icon - 1, icon + 1}) {
            // The event is created 100 px further right and shifted back by 100, so its local x is
            // `x` while it stands for a field 100 px from the screen's edge. Only the touch at
            // icon + 1 must clear the text.
            MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 100, 10, 0); // 100 px from the screen's edge
            up.offsetLocation(-100, 0);
            input.dispatchTouchEvent(up);
            assertEquals(x < icon ? "Dejvice" : "", input.getText().toString());
        }
    }
}
