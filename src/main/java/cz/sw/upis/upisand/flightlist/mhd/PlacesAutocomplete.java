/*
 * Wraps an autocomplete text field that offers geocoder matches for the typed text. Each text
 * change calls updateSuggestions, which runs at most one background lookup at a time. A change
 * made while a lookup runs sets a flag, so one further lookup follows with the latest text.
 * Results replace the adapter's contents, and the adapter's filter does nothing, so the dropdown
 * lists them as given. Picking a suggestion or pressing the done action closes the dropdown and
 * calls the callback set through setSelectCallback.
 */
package cz.sw.upis.upisand.flightlist.mhd;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.R;

import java.util.ArrayList;
import java.util.List;

public class PlacesAutocomplete extends FrameLayout implements TextWatcher {

	AutoCompleteTextView acv;
	private ArrayAdapterNoFilter adapter;

	public PlacesAutocomplete(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PlacesAutocomplete(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PlacesAutocomplete(final Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Inflated without a parent and added as the only child at the end of initView.
		final View view = inflate(getContext(), R.layout.places_autocomplete, null);
		acv = (AutoCompleteTextView) view.findViewById(R.id.locationInput);
		acv.addTextChangedListener(this);
		acv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
				inputDone();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(acv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		acv.setSingleLine();
		acv.setImeActionLabel(getContext().getString(R.string.ok), EditorInfo.IME_ACTION_DONE);
		acv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				// Index 2 of the compound drawables is the right-hand one, so lifting a finger
				// within its width from the right edge clears the text; returning false lets the
				// field handle the touch as usual.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (acv.getWidth() - acv.getCompoundDrawables()[2].getBounds().width())) {
					acv.setText("");
				}
				return false;
			}
		});
		acv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView textView, final int actionCode, final KeyEvent keyEvent) {
				if (actionCode == EditorInfo.IME_ACTION_DONE) {
					inputDone();
				}

				return false;
			}
		});
		adapter = new ArrayAdapterNoFilter(getContext(), R.layout.simple_dropdown_item_1line);
		// Adds during a refresh don't notify one by one; onPostExecute notifies once after
		// filling.
		adapter.setNotifyOnChange(false);
		acv.setAdapter(adapter);
		addView(view);
	}

	private void inputDone() {
		acv.dismissDropDown();
		if (done != null) {
			// Passes null because the callback carries no value; callers read the chosen text
			// through getText.
			done.done(null);
		}
	}

	public void setText(final String text) {
		acv.setText(text);
	}

	public String getText() {
		return acv.getText().toString();
	}

	@Override
	public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
	}

	/**
	 * Both flags are read and written only on the main thread, in onTextChanged and onPostExecute,
	 * so they need no locking.
	 */
	boolean taskRunning = false;
	boolean runWithCurrent = false;

	@Override
	public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
		updateSuggestions();
	}

	private void updateSuggestions() {
		if (taskRunning) {
			runWithCurrent = true;
			return;
		}
		taskRunning = true;

		// The text is read here on the main thread, and the task searches for this snapshot; later
		// edits are covered by the re-run.
		final String search = acv.getText().toString();
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(final Void... voids) {
				final List<String> locData = new ArrayList<String>();
				try {
					final double bounds[] = { 48.529291, 11.905658, 51.132591, 18.815953 }; // Czech Republic
					// Asks for at most five matches inside the box given by its lower-left and
					// upper-right latitude and longitude.
					final List<Address> result = new Geocoder(getContext()).getFromLocationName(search, 5, bounds[0], bounds[1], bounds[2], bounds[3]);
					for (final Address address : result) {
						locData.add(MhdUtil.addressToString(address));
					}
				} catch (final Exception ex) {
				}
				// An exception during the lookup returns whatever was collected before it,
				// possibly an empty list.
				return locData;
			}

			@Override
			protected void onPostExecute(final List<String> strings) {
				super.onPostExecute(strings);
				adapter.clear();
				for (final String suggestion : strings) {
					adapter.add(suggestion);
				}
				adapter.notifyDataSetChanged();
				// Cleared before the re-run check so that the call below starts a new task instead
				// of only setting the flag again.
				taskRunning = false;
				if (runWithCurrent) {
					runWithCurrent = false;
					updateSuggestions();
				}
			}
		}.execute();

	}

	@Override
	public void afterTextChanged(final Editable editable) {
	}

	private DoneCallback<Void> done;

	public void setSelectCallback(final DoneCallback<Void> done) {
		this.done = done;
	}

	public static class ArrayAdapterNoFilter extends ArrayAdapter<String> {

		/**
		 * One filter instance serves every adapter, since it keeps no state.
		 */
		private final static NoFilter NO_FILTER = new NoFilter();

		public ArrayAdapterNoFilter(final Context context, final int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public Filter getFilter() {
			return NO_FILTER;
		}

		private static class NoFilter extends Filter {

			@Override
			protected FilterResults performFiltering(final CharSequence prefix) {
				// Returns empty results and publishResults ignores them, so typing never changes
				// the adapter's items.
				return new FilterResults();
			}

			@Override
			protected void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
			}
		}
	}
}
