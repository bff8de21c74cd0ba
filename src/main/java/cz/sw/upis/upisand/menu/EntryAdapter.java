/*
 * Adapter for the side menu. List positions map to the section headers and content entries in
 * items, followed by blank filler rows, with an optional progress row in front. While pctLoading
 * is set, position 0 is the progress row and every later position shifts down by one. Positions
 * past the items return null from getItem and render as blank rows of itemHeight. current and
 * selectedSection are public and only change entry colours; callers notify the adapter after
 * setting them.
 */
package cz.sw.upis.upisand.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.MobileContent;
import cz.sw.upis.upisand.model.Section;

import java.util.ArrayList;

/**
 * Entries to be shown in the side menu.
 */
public class EntryAdapter extends BaseAdapter {

    /**
     * Content now on screen; its entry gets the cyan background.
     */
    public MobileContent current = null;
    public Section selectedSection = null;
    private int itemHeight = 100;
    /**
     * Count of blank rows appended after the real items, computed in the constructor.
     */
    private int fakeItemCount = 10;


    private final Context ctx;
    public final ArrayList<Item> items;
    private LayoutInflater inflater;

    /**
     * Null means there is no progress row; any value adds one at position 0.
     */
    private Integer pctLoading;

    public EntryAdapter(Context ctx, ArrayList<Item> items) {
        this.ctx = ctx;
        this.items = items;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Example: on a 1280 px display at density 2, 60 dp is 120 px, giving 1160; itemHeight
        // becomes 70, and fakeItemCount is (1160 - 140) / 70 = 14 after integer division.
        int screenHeight = display.getHeight() - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, ctx.getResources().getDisplayMetrics());
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, ctx.getResources().getDisplayMetrics());
        fakeItemCount = (screenHeight - 2 * itemHeight) / itemHeight;
    }

    @Override
    public int getCount() {
        // One more row for the progress bar in front.
        if(pctLoading != null)
            return items.size() + fakeItemCount + 1;

        return items.size() + fakeItemCount;
    }

    @Override
    public Item getItem(int position) {
        if(pctLoading != null) {
            // The progress row has no item; getView draws the bar for it.
            if(position == 0)
                return null;
            position--;
        }

        // Filler positions have no item and render as blank rows.
        if(position >= items.size())
            return null;

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item i = getItem(position);

        View v;

        if (i == null) {
            // fake
            if(pctLoading != null && position == 0) {
                v = inflater.inflate(R.layout.list_loading_definite, parent, false);

                ProgressBar bar = (ProgressBar) v.findViewById(R.id.itemLoadingDefinite);
                bar.setIndeterminate(false);
                bar.setProgress(pctLoading);
            }

            else {
                // Each filler is an empty row of itemHeight; together they span about the screen
                // height less two rows and 60 dp.
                v = new TextView(ctx);
                ((TextView) v).setHeight(itemHeight);
            }
        } else if (i.isSection()) {
            SectionItem si = (SectionItem) i;
            // Rows are inflated on every call and convertView is never reused, so section and
            // entry layouts never get mixed up.
            v = inflater.inflate(R.layout.menu_section, null);

            /* this view should not be clickable */
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
            v.setLongClickable(false);

            if(si.getSection().icoResId != null)
                ((ImageView) v.findViewById(R.id.list_item_entry_drawable)).setImageResource(si.getSection().icoResId);
            ((TextView) v.findViewById(R.id.list_item_section_text)).setText(si.getSection().title.toUpperCase());
        } else {
            EntryItem ei = (EntryItem) i;
            v = inflater.inflate(R.layout.menu_entry, null);
            TextView entry = (TextView) v.findViewById(R.id.list_item_entry_title);

            if (entry != null) {
                entry.setText(ei.content.getTitle());
            }

            // Entries of the selected section get a translucent green background.
            if(selectedSection != null && selectedSection.contents.contains(ei.content)) {
                v.setBackgroundColor(Color.argb(120, 142, 187, 43));
            }

            // This check comes after the section colour, so the current entry's cyan wins when
            // both apply.
            if(current != null && current.equals(ei.content)) {
                // content currently shown
                v.setBackgroundColor(ctx.getResources().getColor(R.color.feb18_blue_cyan));
            }
        }

        return v;
    }

    /**
     * Setting a value adds the progress row and shifts all positions by one; null removes it. The
     * notify call makes the list re-read the count.
     */
    public void setProgress(Integer pct) {
        pctLoading = pct;
        notifyDataSetChanged();
    }
}
