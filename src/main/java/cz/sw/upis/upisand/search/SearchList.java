/*
 * List view that shows search results through SearchAdapter and passes a tapped match to the
 * activity's onSearchItemClicked; the loading row has no match and ignores taps.
 */
package cz.sw.upis.upisand.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.sw.upis.upisand.MainActivity;
import cz.sw.upis.upisand.R;

import java.util.List;

public class SearchList extends ListView {

    private SearchAdapter searchAdapter;

    public SearchList(final MainActivity act) {
        super(act);

        setCacheColorHint(getResources().getColor(android.R.color.transparent));

        searchAdapter = new SearchAdapter(act);
        setAdapter(searchAdapter);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                SearchMatch sm = searchAdapter.getItem(i);
                if (sm != null) {
                    act.onSearchItemClicked(sm);
                }
            }
        });
    }

    /**
     * An empty result list gets one placeholder row, titled with the no-results text and holding
     * no object, and the caller's list itself is changed. Null is passed through to show the
     * loading row.
     */
    public void setData(final List<SearchMatch> data) {

        if (data != null && data.isEmpty()) {
            SearchMatch sm = new SearchMatch();
            sm.itemTitle = getContext().getString(R.string.noSearchResults);
            sm.match = "";
            data.add(sm);
        }

        searchAdapter.setListData(data);
    }
}
