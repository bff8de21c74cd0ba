/*
 * Adapts search matches to list rows, with the title from itemTitle and the subtitle rendered from
 * the match's HTML snippet so the hit shows in bold. A null list stands for a search in progress
 * and shows a single loading row.
 */
package cz.sw.upis.upisand.search;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.sw.upis.upisand.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private final Context ctx;
    private List<SearchMatch> listData = new ArrayList<>();
    private LayoutInflater layoutInflater;

    public SearchAdapter(Context aContext) {
        ctx = aContext;
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Pass null to show the loading row; the given list is held as is, not copied.
     */
    public void setListData(List<SearchMatch> data) {
        this.listData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as one row, which getItem returns as null and getView draws as the
        // loading item.
        return listData == null ? 1 : listData.size();
    }

    @Override
    public SearchMatch getItem(int position) {
        return listData == null ? null : listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the match's hash code; with no list, the single row gets id 1.
        return listData == null ? 1 : getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        SearchMatch sm = getItem(position);

        if (sm == null) {
            return layoutInflater.inflate(R.layout.list_loading_item, parent, false);
        } else {
            v = layoutInflater.inflate(R.layout.search_list_item, parent, false);
            TextView title = (TextView) v.findViewById(R.id.searchTitle);
            title.setText(sm.itemTitle);
            Spanned html = Html.fromHtml(sm.match);
            TextView subtitle = (TextView) v.findViewById(R.id.searchSubtitle);
            subtitle.setText(html);
            return v;
        }
    }
}
