/*
 * Base fragment that shows the current mobile content's HTML body in a UWebView, under the
 * content's title in upper case. The layout comes from getViewId, so subclasses can swap it as
 * long as it keeps the same view ids. updateHtml runs when the view is created and after each
 * later setMobileContent while the view exists; onStart reports the title to analytics.
 */
package cz.sw.upis.upisand.htmlview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.model.MobileContent;

/**
 * Base fragment with HTML formated content.
 */
public class HtmlViewFragment extends UFragment {

    protected TextView title;
    protected UWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getViewId(), container, false);
        title = (TextView) view.findViewById(R.id.htmlDetailTitle);
        webView = (UWebView)view.findViewById(R.id.htmlDetailWebView);

        updateHtml();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsHelper.trackScreen(mobileContent.getTitle().toUpperCase());
    }

    protected void updateHtml() {
        title.setText(mobileContent.getTitle().toUpperCase());
        // The raw content is wrapped with the app stylesheet and loaded against the web view's
        // base URL, not fetched from the network.
        webView.wrapAndLoadHTML(mobileContent.getContent());
    }

    /**
     * Subclasses override this; any layout returned must contain htmlDetailTitle and
     * htmlDetailWebView, because onCreateView looks both up.
     */
    protected int getViewId() {
        return R.layout.html_detail;
    }

    @Override
    public void setMobileContent(MobileContent mc) {
        super.setMobileContent(mc);

        // With no view yet, the content is shown when onCreateView calls updateHtml.
        if(getView() != null)
            updateHtml();
    }
}
