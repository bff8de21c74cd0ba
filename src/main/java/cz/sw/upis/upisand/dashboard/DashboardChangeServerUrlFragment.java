/*
 * Shows the stored server URL in an edit field and, when the button is pressed, saves the typed
 * text through ServerUrlHelper after making sure it ends with a slash. The view comes from the
 * superclass's onCreateView, and getViewId names the dashboard_change_server_url layout.
 */
package cz.sw.upis.upisand.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.ServerUrlHelper;

public class DashboardChangeServerUrlFragment extends DashboardHelpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);


        String currentServerUrl = ServerUrlHelper.getServerUrl(getActivity());

        // Declared final so the anonymous click listener below can read the field's text when the
        // button is pressed.
        final EditText serverUrlEditText = (EditText) res.findViewById(R.id.server_url_edittext);
        serverUrlEditText.setText(currentServerUrl);


        res.findViewById(R.id.server_url_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String serverUrl = serverUrlEditText.getText().toString();

                serverUrl = validateServerUrl(serverUrl);

                ServerUrlHelper.setServerUrl(getActivity(), serverUrl);
            }
        });

        return res;
    }

    private String validateServerUrl(String serverUrl) {
        if(serverUrl != null && !serverUrl.isEmpty() && !serverUrl.endsWith("/")) {
            serverUrl = serverUrl + "/";
        }

        return serverUrl;
    }

    @Override
    protected int getViewId() {
        return R.layout.dashboard_change_server_url;
    }
}
