/*
 * Single-row adapter shown while the menu contents load. With no percentage it inflates the plain
 * loading row; otherwise it shows a determinate bar set to pct. setProgress stores the value and
 * notifies the list so the row is redrawn.
 */
package cz.sw.upis.upisand.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import cz.sw.upis.upisand.R;

public class MenuLoadingAdapter extends BaseAdapter {

    private final Context context;
    private Integer pct = null;

    public MenuLoadingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is random on each call, so it identifies nothing from one call to the next.
        return (long)(Math.random() * 10000000);
    }

    public void setProgress(Integer pct) {
        this.pct = pct;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // A null percentage means progress is unknown, so the plain loading layout is shown
        // instead of a bar.
        if(pct == null)
            return li.inflate(R.layout.list_loading_item, parent, false);

        View v = li.inflate(R.layout.list_loading_definite, parent, false);

        ProgressBar bar = (ProgressBar) v.findViewById(R.id.itemLoadingDefinite);
        bar.setIndeterminate(false);
        bar.setProgress(pct);

        return v;
    }
}
