/*
 * Shows the dashboard help page about registering a flight: an HTML page that uses the
 * dashboard_help layout and adds buttons for arrivals, departures and scanning a QR code.
 * updateHtml points the web view at the app's assets before the parent renders the content, then
 * replaces the title with the upper-cased help heading.
 */
package cz.sw.upis.upisand.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.MainActivity;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.htmlview.HtmlViewFragment;
import cz.sw.upis.upisand.model.MobileContentCache;

public class DashboardHelpFragment extends HtmlViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = super.onCreateView(inflater, container, savedInstanceState);

        page.findViewById(R.id.dashboard_button_arrivals).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getNavigator().openContent(MobileContentCache.arrivals);
                    }
                }
        );
        page.findViewById(R.id.dashboard_button_departures).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getNavigator().openContent(MobileContentCache.departures);
                    }
                }
        );
        page.findViewById(R.id.dashboard_scanQrCode).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).startScan();
                        AnalyticsHelper.trackScreen("BARCODE SCANNER");
                    }
                }
        );

        return page;
    }

    @Override
    protected void updateHtml() {
        // base url je nastaven pred aktualizaci obsahu
        webView.setBaseUrl("file:///android_asset");
        super.updateHtml();

        // nadpis nastavim az po super.updateHtml()
        title.setText(getResources().getString(R.string.subscribeHelpTitle).toUpperCase());
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.trackScreen("REGISTER MY FLIGHT INFO");
    }

    /**
     * Supplies the layout for this page; it must contain the arrivals, departures and QR-code
     * button ids that onCreateView looks up.
     */
    @Override
    protected int getViewId() {
        return R.layout.dashboard_help;
    }
}
