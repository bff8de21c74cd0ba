/*
 * Side menu list that starts with a MenuLoadingAdapter and switches to an EntryAdapter once
 * contentsReady builds section and entry items from MobileContentCache. Progress updates go to
 * whichever adapter is installed. A click on an entry row opens its content through MainActivity.
 * setCurrent and scrollAndHiliteSection change the entry adapter's highlight. Until contentsReady
 * runs, adapter is null, and onItemClick, setCurrent and scrollAndHiliteSection return without
 * doing anything.
 */
package cz.sw.upis.upisand.menu;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.sw.upis.upisand.MainActivity;
import cz.sw.upis.upisand.model.MobileContent;
import cz.sw.upis.upisand.model.MobileContentCache;
import cz.sw.upis.upisand.model.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu listing sections and their contents.
 */
public class MenuView extends ListView implements AdapterView.OnItemClickListener {

    private final MainActivity context;
    private EntryAdapter adapter;
	private MenuLoadingAdapter loadingAdapter;

	public MenuView(MainActivity context) {
        super(context);
        this.context = context;
        setOnItemClickListener(this);
        setSelector(android.R.color.transparent);
        loadingAdapter = new MenuLoadingAdapter(context);
		setAdapter(loadingAdapter);
        setCacheColorHint(Color.TRANSPARENT);
    }

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Every touch on the menu is reported to the activity first, then handled as normal list
		// scrolling or clicking.
		context.touchedElsewhere();
		return super.onTouchEvent(evt);
	}

    /**
     * Opens the content of the clicked menu entry.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(adapter == null)
            return;

        // getItem accounts for the progress-row offset and returns null for progress and filler
        // rows; section rows are not EntryItems, so only entries open content.
        Item item = adapter.getItem(i);
        if(item != null && item instanceof EntryItem)
            context.openContent(((EntryItem) item).content);
    }

    public void setCurrent(MobileContent mc) {
        if(adapter == null)
            return;

        adapter.current = mc;
        adapter.notifyDataSetChanged();
    }

	public MobileContent getCurrent() {
		return adapter.current;
	}

    public void scrollAndHiliteSection(Section s) {
        if(adapter == null)
            return;

        adapter.selectedSection = s;
        adapter.notifyDataSetChanged();

        if(s != null) {
            // Counts the items before the matching SectionItem; if none matches, position ends at
            // items.size().
            int position = 0;

            for(Item i : adapter.items) {
                if(i instanceof SectionItem && ((SectionItem) i).getSection().equals(s))
                    break;
                position++;
            }

            // If the section lies below the first visible row, the list scrolls towards the last
            // row while keeping the section on screen. Example: section at 12 with first visible 3
            // scrolls down until 12 reaches the top or the end is reached. Otherwise it scrolls
            // straight to the section.
            smoothScrollToPosition(position > getFirstVisiblePosition() ? adapter.getCount() - 1 : position, position);
        }
    }

	public void contentsReady() {
        List<Section> sections = MobileContentCache.getSections();
        ArrayList<Item> items = new ArrayList<Item>();

        for(Section s : sections) {
            items.add(new SectionItem(s));

            for(MobileContent mc : s.contents) {
                items.add(new EntryItem(mc));
            }
        }

        // A new adapter replaces the old one and keeps its current and selectedSection.
        EntryAdapter old = adapter;
        // Installing the entry adapter replaces the loading adapter, so later progress updates go
        // to the entry adapter's progress row.
        setAdapter(adapter = new EntryAdapter(context, items));
        if(old != null) {
            adapter.current = old.current;
            adapter.selectedSection = old.selectedSection;
        }
	}

	public void progressUpdate(Integer pct) {
		// Identity check: before contentsReady, adapter is null and the loading adapter is
		// showing, so the else branch updates it.
		if(getAdapter() == adapter)
			adapter.setProgress(pct);
		else
			loadingAdapter.setProgress(pct);
	}
}
