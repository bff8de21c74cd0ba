/*
 * Extends the flight list adapter with a search field, whose every text change is forwarded to
 * searchListener with the field as the view, and with a progress bar that follows the loading
 * flag. hideKeyboard closes the soft keyboard of the search field's window.
 */
package cz.sw.upis.upisand.flightlist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.Flight;

import java.util.List;

/**
 * The flight board list with its search field (flightSearchView inside searchView) and progress
 * bar, which shows while loading.
 */
public class FlightListRecyclerAdapter extends ARecyclerAdapter {

    /**
     * Called with the search field whenever its text changes.
     */
    public View.OnClickListener searchListener;

    private final EditText searchBox;
    private final ProgressBar progressBar;

    public FlightListRecyclerAdapter(Context context, List<Flight> data, View searchView,
                                     ProgressBar progressBar) {
        super(context, data);
        this.progressBar = progressBar;
        // searchView must contain a view with id flightSearchView, since the listener is attached
        // to it at once.
        searchBox = (EditText) searchView.findViewById(R.id.flightSearchView);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked on each change, so the listener may be set after construction; until
                // then changes are ignored.
                if (searchListener != null) {
                    searchListener.onClick(searchBox);
                }
            }
        });
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    @Override
    public void setLoading(boolean loading, boolean allItemsParsed) {
        super.setLoading(loading, allItemsParsed);
        // GONE rather than INVISIBLE, so the bar also gives up its space when hidden.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
