/*
 * HTML content fragment that, when the fotoreporter flag is on, uses a contact layout with a
 * report-problem button. The button opens the fotoreporter content through MainActivity. getViewId
 * and onCreateView read the same flag, so the button is only looked up in the layout that contains
 * it.
 */
package cz.sw.upis.upisand.htmlview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.MainActivity;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.MobileContentCache;

public class HtmlViewWithGoToReport extends HtmlViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates the layout chosen by getViewId below and loads the HTML.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(AviationConstants.fotoreporterEnabled) {
            Button btn = (Button)view.findViewById(R.id.contact_reportProblem);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hard-coded fotoreporter here
                    ((MainActivity)getActivity()).openContent(MobileContentCache.fotoreporter);
                }
            });
        }

        return view;
    }

    @Override
    protected int getViewId() {
        // The flag chooses html_detail_kontakt; otherwise the base html_detail layout is used.
        return AviationConstants.fotoreporterEnabled? R.layout.html_detail_kontakt : super.getViewId();
    }
}
