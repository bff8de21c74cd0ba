/*
 * Tests the dashboard home screen: its flight search, the pager of subscribed-flight cards with
 * its dots stepper, and the server-address form. It uses the static helpers of `FlightBoardsTest`
 * to reach the current fragment, read texts, subscribe flights and open boards. Each card click
 * must open the My Flight screen for the flight that matches the card's position.
 */
package cz.sw.upis.upisand.dashboard;

import static cz.sw.upis.upisand.flightlist.FlightBoardsTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.junit.Test;

import cz.sw.upis.upisand.*;
import cz.sw.upis.upisand.flightlist.DeparturesListFragment;
import cz.sw.upis.upisand.flightlist.detail.DetailFragment;
import cz.sw.upis.upisand.model.*;
import cz.sw.upis.upisand.myflight.MyFlightFragment;

public class DashboardTest extends AppTestBase {
    @Test
    public void searchBoxFindsAFlightAndOpensIt() {
        launch();
        View home = view(activity);
        EditText search = home.findViewById(R.id.flightSearchView);
        // Focus is given to the field before typing, and the wait below also requires the result
        // list to be shown.
        search.requestFocus();
        search.setText("OK12");
        RecyclerView r = home.findViewById(R.id.flightListRecycler);
        // Waits for exactly one result whose row view type is 0, the type that `openRow` then
        // clicks.
        waitFor(() -> r.getAdapter().getItemCount() == 1 && r.getAdapter().getItemViewType(0) == 0 && r.isShown());
        openRow(activity, r, DetailFragment.class);
    }

    @Test
    public void pagerCardOpensMyFlight() {
        launch();
        subscribe("1001", "OK012", Flight.FlightDirection.departure);
        ViewGroup pager = view(activity).findViewById(R.id.dashboard_myflights_scroll_view);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> current(activity) instanceof MyFlightFragment);
        assertEquals("OK012", text(view(activity), R.id.code));
        settle();
    }

    private static void fling(View pager) {
        long t = SystemClock.uptimeMillis();
        // A leftward swipe at y 50: x falls 290, 270, 220, 170 over 30 ms, about 4 px per ms, so
        // the pager takes it as a fling to the next page.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 290, 0}, {MotionEvent.ACTION_MOVE, 270, 10},
                {MotionEvent.ACTION_MOVE, 220, 20}, {MotionEvent.ACTION_MOVE, 170, 30}, {MotionEvent.ACTION_UP, 170, 30}})
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + e[2], e[0], e[1], 50, 0));
        // One second lets the fling's scroller animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the next frame's scroll, which the host draws no frame for
    }

    @Test
    public void afterReturningHomeTheShownCardOpensTheFlightTheDotsMark() {
        launch();
        String[] codes = {"OK012", "FR823", "EK140"};
        for (int i = 0; i < 3; i++)
            subscribe("100" + (i + 1), codes[i], Flight.FlightDirection.departure);
        HorizontalScrollView pager = view(activity).findViewById(R.id.dashboard_myflights_scroll_view);
        fling(pager);
        fling(pager);
        // Two flings move from page 0 to page 2, so the horizontal scroll divided by the pager
        // width must be 2.
        assertEquals(2, pager.getScrollX() / pager.getWidth());
        ((ViewGroup) pager.getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> current(activity) instanceof MyFlightFragment);
        activity.onBackPressed();
        waitFor(() -> current(activity) instanceof DashboardFragment && view(activity) != null);
        HorizontalScrollView back = view(activity).findViewById(R.id.dashboard_myflights_scroll_view);
        ViewGroup dots = view(activity).findViewById(R.id.dotted_stepper);
        int shown = back.getScrollX() / back.getWidth(), marked = 0;
        // Finds the index of the first dot drawn with the white dot, which marks the shown card.
        while (shadowOf(((ImageView) dots.getChildAt(marked)).getDrawable()).getCreatedFromResId() != R.drawable.white_dot)
            marked++;
        // After returning home, the page restored by scrolling must match the page the dots mark.
        assertEquals(marked, shown);
        ((ViewGroup) back.getChildAt(0)).getChildAt(shown).performClick();
        waitFor(() -> current(activity) instanceof MyFlightFragment);
        // The card at the shown page must open the flight subscribed at that index.
        assertEquals(codes[marked], text(view(activity), R.id.code));
        settle();
    }

    @Test
    public void changeServerSavesUrlWithSlashForNextLoads() {
        launch();
        // Pointing at a dead server makes the dashboard show its no-flight element, and clicking
        // that element opens the server-address form.
        ServerUrlHelper.setServerUrl(activity, DEAD);
        view(activity).findViewById(R.id.dashboard_myflight_none).performClick();
        waitFor(() -> current(activity) instanceof DashboardChangeServerUrlFragment);
        View v = view(activity);
        EditText url = v.findViewById(R.id.server_url_edittext);
        // The address is entered without its trailing slash, and the saved address must get the
        // slash back.
        url.setText(server.baseUrl().replaceAll("/$", ""));
        v.findViewById(R.id.server_url_button).performClick();
        assertEquals(server.baseUrl(), ServerUrlHelper.getServerUrl(activity));
        // The next board load goes to the saved address and gets the full departures list of 21
        // rows.
        assertEquals(21, board(activity, DeparturesListFragment.class, R.id.topDepartures).getAdapter().getItemCount());
    }
}
