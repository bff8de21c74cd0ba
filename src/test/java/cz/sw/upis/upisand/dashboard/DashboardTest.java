package cz.sw.upis.upisand.dashboard;

import static cz.sw.upis.upisand.flightlist.FlightBoardsTest.*;
import static org.junit.Assert.assertEquals;

import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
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
        search.requestFocus();
        search.setText("OK12");
        RecyclerView r = home.findViewById(R.id.flightListRecycler);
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

    @Test
    public void changeServerSavesUrlWithSlashForNextLoads() {
        launch();
        ServerUrlHelper.setServerUrl(activity, DEAD);
        view(activity).findViewById(R.id.dashboard_myflight_none).performClick();
        waitFor(() -> current(activity) instanceof DashboardChangeServerUrlFragment);
        View v = view(activity);
        EditText url = v.findViewById(R.id.server_url_edittext);
        url.setText(server.baseUrl().replaceAll("/$", ""));
        v.findViewById(R.id.server_url_button).performClick();
        assertEquals(server.baseUrl(), ServerUrlHelper.getServerUrl(activity));
        assertEquals(21, board(activity, DeparturesListFragment.class, R.id.topDepartures).getAdapter().getItemCount());
    }
}
