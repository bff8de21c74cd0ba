/*
 * Shows a web page for the first subscribed flight, loaded from the configured server, with a
 * progress dialog while it loads. updateHtml opens the dialog and starts the load, and the
 * WebViewClient installed in onCreateView dismisses it when the page finishes or fails. With no
 * subscribed flight, an inline heading is loaded instead of making a server request.
 */
package cz.sw.upis.upisand.myflight;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.htmlview.HtmlViewFragment;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.ServerUrlHelper;

import java.util.Locale;

public class MyFlightFragmentMicrosite extends HtmlViewFragment {
	private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Installs a client whose finish and error callbacks both close the progress dialog, so a
        // failed load does not leave the dialog open.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Resetting to null lets the next updateHtml open a fresh dialog.
                    progressDialog = null;
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        return view;
    }

	

	@Override
	protected void updateHtml(){
		// Prevents stacking a second dialog when updateHtml runs again before the current page has
		// finished.
		if(progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), "", "...", true);
			progressDialog.show();
		}

		final String l10n = Locale.getDefault().getLanguage();
		// Only the first subscription is used; any further subscribed flights are not shown here.
		final Flight flight = MyFlightSubscriber.getSubscribedFlights().isEmpty()   ? null : MyFlightSubscriber.getSubscribedFlights().get(0).getFlight() ;
		if(flight == null){

			webView.wrapAndLoadHTML("<h1>" + getActivity().getString(R.string.noFlightSubscribed) + "</h1>");

		}else {
            String serverUrl = ServerUrlHelper.getServerUrl(getActivity());
            // The URL is the server URL, then MICROSITE_URL, then the flight id; for an id of 42
            // and a device language of cs, it ends in "42.html?lang=cs&showLanguageBar=false".
            webView.loadUrl(serverUrl + AviationConstants.MICROSITE_URL +flight.getFlightId()+".html?lang="+l10n+"&showLanguageBar=false");
        }
	}

}
