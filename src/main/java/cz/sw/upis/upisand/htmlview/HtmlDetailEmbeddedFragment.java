/*
 * Shows the web page at the current mobile content's URL inside an embedded web view, with a
 * title, a progress bar and Back-key navigation through the page history. onCreateView inflates
 * the layout from getViewId, enables JavaScript and geolocation, and wires the progress bar and
 * key listener. It then calls updateHtml, which sets the title, installs the shared web client,
 * loads the URL and sends downloads to an outside viewer. The client keeps ordinary links in the
 * same web view and hands mailto links to a mail application. updateHtml reads mobileContent, so
 * it must be set before the view is created.
 */
package cz.sw.upis.upisand.htmlview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.util.LogUtil;

/**
 * Fragment showing web pages embedded inside the app.
 */
public class HtmlDetailEmbeddedFragment extends HtmlViewFragment {

    /**
     * One client per fragment, installed again on each updateHtml call rather than recreated.
     */
    private final EmbeddedWebViewClient webClient = new EmbeddedWebViewClient();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getViewId is not overridden here, so this inflates html_detail, and the title and web
        // view ids below must exist in that layout.
        View view = inflater.inflate(getViewId(), container, false);
        title = (TextView) view.findViewById(R.id.htmlDetailTitle);
        webView = (UWebView) view.findViewById(R.id.htmlDetailWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        initializeWebViewAndProgressBar((ProgressBar) view.findViewById(R.id.htmlDetailProgressBar));

        updateHtml();
        return view;
    }

    private void initializeWebViewAndProgressBar(final ProgressBar progressBar) {
        // The bar starts visible, and the chrome client below updates and hides it: for example,
        // progress 40 shows the bar at 40, and progress 100 sets it GONE.
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
                progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first steps through the web view history, once per press, when the key is
                // released. Once there is none, returning false lets the key reach the default
                // handling.
                if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        webView.goBack();
                    // The down event is consumed too while history exists, so neither half of the
                    // press reaches the default Back handling.
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected void updateHtml() {
        title.setText(mobileContent.getTitle().toUpperCase());
        // The client is set before loadUrl, so links and redirects from the first page already go
        // through shouldOverrideUrlLoading.
        webView.setWebViewClient(webClient);
        webView.loadUrl(mobileContent.getUrl());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s2, String s3, String s4, long l) {
                // The first argument is the download URL, and ACTION_VIEW passes it to whatever
                // app handles that URL instead of downloading inside the web view.
                Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse(s));
                startActivity(in);
            }
        });
    }

    private class EmbeddedWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto links are not pages, so they are passed as an ACTION_SENDTO intent; if no app
            // can take it, the failure is only logged.
            if (url.startsWith("mailto:")) {
                // start a send-intent so the users can pick up a mail-app
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.e("No mail application for " + url, e);
                }
            } else {
                view.loadUrl(url);
            }
            // Returning true in both branches means the web view never handles the URL itself:
            // other links are reloaded here by hand, so navigation stays in this view.
            return true;
        }
    }
}
