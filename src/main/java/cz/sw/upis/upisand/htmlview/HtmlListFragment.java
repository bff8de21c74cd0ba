/*
 * Lists the children of the current mobile content under its uppercase title, and opens a tapped
 * child in an HtmlViewFragment. onCreateView only builds the list and its click handler. The rows
 * are filled in onStart through updateContent, and again whenever setMobileContent is called while
 * the view exists. onStart also reports the title to analytics.
 */
package cz.sw.upis.upisand.htmlview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.sw.upis.upisand.AnalyticsHelper;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.model.MobileContent;

/**
 * Fragment for showing list of links.
 */
public class HtmlListFragment extends UFragment {

    private ListView list;
    private TextView label;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.html_list, container, false);
        label = (TextView) view.findViewById(R.id.htmlListTitle);
        list = (ListView) view.findViewById(R.id.htmlListListView);
        // A transparent selector removes the pressed highlight from the rows.
        list.setSelector(android.R.color.transparent);

        // The clicked item is read from the list's current adapter, so it is the child that
        // updateContent placed at that position; the navigator switches to an HtmlViewFragment and
        // hands it that child.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // change fragment to detail showing html or such
                getNavigator().changeView(HtmlViewFragment.class, true).setMobileContent((MobileContent)list.getAdapter().getItem(position));
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Filling the list here instead of in onCreateView means content set between view creation
        // and start is still shown.
        updateContent();

        AnalyticsHelper.trackScreen(mobileContent.getTitle().toUpperCase());
    }

    private void updateContent() {
        label.setText(mobileContent.getTitle().toUpperCase());

        // A fresh adapter is built on every call. Unlike HtmlListAdapter, it does not override the
        // row text, so each row shows the child's toString().
        list.setAdapter(new ArrayAdapter<MobileContent>(getActivity(), R.layout.html_list_entry, R.id.htmlListEntryText, mobileContent.getChildren()){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // Every row gets full-width, wrap-height params centred vertically, and a minimum
                // height of 80; setMinimumHeight takes pixels, not dp.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER_VERTICAL;
                v.setMinimumHeight(80);
                v.setLayoutParams(p);

                return v;
            }
        });
    }

    @Override
    public void setMobileContent(MobileContent mc) {
        super.setMobileContent(mc);

        // Before onCreateView there are no views to update; in that case onStart fills them later.
        if(getView() != null)
            updateContent();
    }
}
