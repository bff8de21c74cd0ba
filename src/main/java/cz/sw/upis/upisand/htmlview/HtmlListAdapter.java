/*
 * Adapter that shows one html_list_entry row per MobileContent. ArrayAdapter first fills the
 * htmlListEntryText view with each item's toString(). getView then overwrites that text with
 * getTitle(), so the rows show titles whatever toString returns.
 */
package cz.sw.upis.upisand.htmlview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.MobileContent;

import java.util.List;

public class HtmlListAdapter extends ArrayAdapter<MobileContent> {

    public HtmlListAdapter(Context context, List<MobileContent> items) {
        super(context, R.layout.html_list_entry, R.id.htmlListEntryText, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView title = (TextView) view.findViewById(R.id.htmlListEntryText);
        title.setText(getItem(position).getTitle());
        return view;
    }
}
