/*
 * Main screen that slides a content panel over a side menu, with a top bar of four sections, a
 * search field whose results replace the menu, and boarding-pass scanning that subscribes to
 * flights. Screens are shown by changeView, which swaps one cached fragment per class into the
 * content placeholder, and setContent also points the menu at the new content. The panel and the
 * touch glass above it are placed with absolute x positions, and contentOut records whether the
 * panel is slid right to reveal the menu. Every slide ends in setContentOut or setContentIn, which
 * fix the final positions and menu state. A scan result arrives in onActivityResult, is stored,
 * and is parsed on the next resume.
 */
package cz.sw.upis.upisand;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import zentebex.BoardingPass;
import zentebex.LegPart;

import cz.sw.upis.upisand.flightlist.detail.DetailFragment;
import cz.sw.upis.upisand.menu.MenuView;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.MobileContent;
import cz.sw.upis.upisand.model.MobileContentCache;
import cz.sw.upis.upisand.model.RendererType;
import cz.sw.upis.upisand.model.Section;
import cz.sw.upis.upisand.model.StorageHelper;
import cz.sw.upis.upisand.myflight.MyFlightSubscriber;
import cz.sw.upis.upisand.search.Search;
import cz.sw.upis.upisand.search.SearchList;
import cz.sw.upis.upisand.search.SearchMatch;
import cz.sw.upis.upisand.util.AsyncDataLoader;
import cz.sw.upis.upisand.util.ErrorsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

public class MainActivity extends AppCompatActivity implements INavigator {

	/**
	 * Only legs that leave from or arrive at this airport code are searched for subscription.
	 */
	private static final String PRG_IATA_CODE = "PRG";
	/**
	 * Request code that startScan passes to the scanner and onActivityResult matches.
	 */
	public static final int QR_SCAN_COMPLETE = 47820;
	/**
	 * Minimum slide speed in pixels per millisecond; doAnimation raises any slower speed to this,
	 * so a 600 px slide takes at most 120 ms.
	 */
	private static final float VELCITY_PX_P_MS = 5f;
	/**
	 * Bundle keys written in onSaveInstanceState; onCreate reads back only the content-out flag.
	 */
	private static final String STATE_CONTENT_OUT = "CONTENT_OUT";
	private static final String STATE_CATEGORY = "CATEGORY";
	/**
	 * Matched against a search result's object to open the errors screen.
	 */
	public static final String ERROR_PAGE_CODE = "errors";
	/**
	 * Intent extras read in onCreate: a flag that opens My Flights and an optional message shown
	 * in a dialog.
	 */
	public static final String NOTIFICATION_KEY = "calledFromNotification";
	public static final String NOTIFICATION_KEY_MSG = "notificationMessage";
	public static final String NOTIFICATION_ID = "notificationId";

	/**
	 * top_ids, top_sections, top_imgs and top_imgs_selected are parallel arrays: index i of each
	 * belongs to the same top-bar icon, so all four must keep the same order.
	 */
	private final int[] top_ids = new int[] {
			R.id.topHome,
			R.id.topArrivals,
			R.id.topDepartures,
			R.id.topMyFlight
	};

	private final MobileContent[] top_sections = new MobileContent[] {
			MobileContentCache.home,
			MobileContentCache.arrivals,
			MobileContentCache.departures,
			MobileContentCache.myFlights
	};

	private final int[] top_imgs = new int[] {
			R.drawable.top_home_selector,
			R.drawable.top_arrival_selector,
			R.drawable.top_dept_selector,
			R.drawable.top_myflight_selector
	};

	private final int[] top_imgs_selected = new int[] {
			R.drawable.top_home_selected,
			R.drawable.top_arrival_selected,
			R.drawable.top_departure_selected,
			R.drawable.top_my_flight_selected
	};

	private SearchList searchList;
	private EditText search;
	private ViewGroup slider;
	/**
	 * One-millisecond empty translate; isAnimationRunning ignores it, so it never blocks slides or
	 * touches.
	 */
	private TranslateAnimation flickerHackAnim;
	/**
	 * True while the panel is slid right showing the menu; only setContentOut and setContentIn
	 * change it.
	 */
	private boolean contentOut;
	private MobileContent currentContent;
	private MenuView menu;
	private Button navButton;
	private FrameLayout menuPlaceholder;
	/**
	 * Holds one fragment instance per class, created lazily and reused by every later changeView.
	 */
	private Map<Class<? extends UFragment>, UFragment> fragmentCache = new HashMap<>();
	/**
	 * 10 dp in pixels; the panel is this much wider than the display and rests at x = -shadowWidth
	 * when closed.
	 */
	private int shadowWidth;
	private View touchGlass;
	/**
	 * Set by onActivityResult and consumed in onResume.
	 */
	private String scannedCode = null;

	public MobileContent getCurrentContent() {
		return currentContent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(STATE_CONTENT_OUT, contentOut);
		outState.putSerializable(STATE_CATEGORY, currentContent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(AviationConstants.APPLICATION_TAG, "On Resume");
		// Reloads the content cache on every resume, forwarding load progress and completion to
		// the menu.
		refreshMobilecontentCache();
		// onActivityResult runs before the activity resumes, so the scan is only stored there and
		// handled here, where fragment transactions and toasts can run.
		if(scannedCode != null) {
			try {
				parseBoardingPass(scannedCode);
				// Cleared only on success; if handling throws, the code stays and is tried again
				// on the next resume.
				scannedCode = null;
			} catch (Exception ex) {
				Log.e(AviationConstants.APPLICATION_TAG, "failerd doing boarding pass", ex);
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == QR_SCAN_COMPLETE) {
			// A cancelled or failed scan leaves scannedCode unchanged.
			if (resultCode == RESULT_OK) {
				// Handle successful scan
				this.scannedCode = intent.getStringExtra("SCAN_RESULT");
			}
		}
	}

	/**
	 * Parses the scanned text, checks every leg, splits the legs by the airport code, then
	 * searches departures first and arrivals only if no departure flight was found; if neither
	 * search finds a flight, one toast lists every leg.
	 */
	public void parseBoardingPass(final String scanned) {
		BoardingPass bp;

		try {
			bp = BoardingPass.parse(scanned);
			for (LegPart leg : bp.getLegs()) {
				// A single leg missing any of these five fields rejects the whole pass, and the
				// same toast covers parse failures.
				if (leg.getDateOfFlight() == null ||
						leg.getFromAirport() == null ||
						leg.getToAirport() == null ||
						leg.getFlightNumber() == null ||
						leg.getCarrierCode() == null
						) {
					throw new Exception("Not valid code");
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.scan_NotValidCode), Toast.LENGTH_LONG).show();
			return;
		}

		final List<LegPart> departures = new ArrayList<>();
		final List<LegPart> arrivals = new ArrayList<>();

		for (LegPart leg : bp.getLegs()) {
			// A leg leaving the airport counts as a departure even if it also arrives there; legs
			// touching neither are dropped. For legs VIE→PRG and PRG→LHR, the first is an arrival
			// and the second a departure.
			if (PRG_IATA_CODE.equals(leg.getFromAirport())) {
				departures.add(leg);
			} else if (PRG_IATA_CODE.equals(leg.getToAirport())) {
				arrivals.add(leg);
			}
		}

		if (departures.isEmpty() && arrivals.isEmpty()) {
			Toast.makeText(this, getString(R.string.scan_FlightNotInPRG), Toast.LENGTH_LONG).show();
			return;
		}

		// The arrival search starts only from the departure search's not-found callback, so a
		// found departure stops the chain.
		trySubscribe(departures, Flight.FlightDirection.departure, new DoneCallback<Void>() {
			@Override
			public void done(Void aVoid) {
				trySubscribe(arrivals, Flight.FlightDirection.arrival, new DoneCallback<Void>() {
					@Override
					public void done(Void aVoid) {
						String message = "";
						for (LegPart leg : bp.getLegs()) {
							// Each entry is carrier code, flight number and the date formatted as
							// ddMMM, including legs not at the airport.
							message +=
									leg.getCarrierCode() + leg.getFlightNumber() + " " + leg.getDateOfFlight().toString("ddMMM") + " ";
						}
						message += getString(R.string.scan_NotFound);

						Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	/**
	 * A flight found by Search opens its detail screen and subscribes to it; a null result calls
	 * notFoundCallback instead.
	 */
	private void trySubscribe(List<LegPart> legs, Flight.FlightDirection direction, final DoneCallback<Void> notFoundCallback) {
		Search.findFlightsByCode(legs, direction, new DoneCallback<Flight>() {
			@Override
			public void done(Flight flight) {
				if (flight == null) {
					notFoundCallback.done(null);
					return;
				}
				// Opened unstacked, so the back stack is cleared first.
				DetailFragment fragment = goToFlightDetail(flight, false);
				fragment.doSubscribeOfNotAlready();
			}
		});
	}

	public void startScan() {
		// The external scanner answers through onActivityResult with the text in the SCAN_RESULT
		// extra.
		Intent intent = new Intent("codescan.SCAN");
		startActivityForResult(intent, QR_SCAN_COMPLETE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(AviationConstants.APPLICATION_TAG, "On Create");

		// Registered here and unregistered in onDestroy; each broadcast refreshes My Flights.
		registerReceiver(myFlightRefreshreciever, new IntentFilter(AviationConstants.REFRESH_MY_FLIGHT));
		PushHelper.register(this, null);
		AnalyticsHelper.init(this);

		setContentView(R.layout.menu_activity_main);

		initSearch();

		initTopBar();

		Display display = getWindowManager().getDefaultDisplay();
		// Displays narrower than 720 pixels hide the colour logo.
		int width = display.getWidth();
		if (width < 720)
			findViewById(R.id.logoColor).setVisibility(View.GONE);

		// These views must be looked up before setupTouchEventsOnGlass, setContentIn and
		// setContentOut use them.
		slider = (ViewGroup) findViewById(R.id.contentSlideHolder);
		menuPlaceholder = (FrameLayout) findViewById(R.id.menuPlacholder);
		touchGlass = (View) findViewById(R.id.touchGlass);

		navButton = (Button) findViewById(R.id.swapContentButton);
		navButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a back stack the button acts as back; otherwise it toggles the menu.
				if( getSupportFragmentManager().getBackStackEntryCount() > 0 )
					onBackPressed();
				else if (contentOut) {
					slideContentIn(VELCITY_PX_P_MS);
				}
				else {
					slideContentOut(VELCITY_PX_P_MS);
				}
			}
		});

		// touchedElsewhere moves focus to this view, so gaining it hides the keyboard.
		findViewById(R.id.focuser).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b)
					hideSoftKeyboard();
			}
		});

		setupTouchEventsOnGlass();

		// Must be set before any getSlideLayout call below, since every position uses it.
		shadowWidth = typedDistance(10);

		menuPlaceholder.removeAllViews();
		// The menu must exist before setContent, which calls menu.setCurrent.
		menu = new MenuView(this);

		searchList = new SearchList(this);
		AsyncDataLoader.init(this);
		MyFlightSubscriber.init(this);
		menuPlaceholder.addView(menu);

		// On recreation only the panel position is restored; no content is set here.
		if (savedInstanceState != null) {
			boolean wasContentOut = savedInstanceState.getBoolean(STATE_CONTENT_OUT, false);
			if (wasContentOut)
				setContentOut();
			else
				setContentIn();
		}
		else {
			setContentIn();
			// Extras are null when the activity starts without any, hence the check before reading
			// the flag.
			boolean calledFromnotification = getIntent().getExtras() != null
				? getIntent().getExtras().getBoolean(NOTIFICATION_KEY, false)
				: false;
			if (calledFromnotification) {
				setContent(MobileContentCache.myFlights, false);

				String message = getIntent().getExtras().getString(NOTIFICATION_KEY_MSG);
				if (message != null && !message.isEmpty()) {
					showNotificationDialog(message);
				}
			}
			else {
				setContent(MobileContentCache.home, false);
			}

		}

		// Keeps the nav button icon in step with the back stack from now on.
		addListenerForbackStackChangeButton();

		JodaTimeAndroid.init(this);
    }

	/**
	 * Shows the message with a single OK button that only dismisses the dialog.
	 */
	public void showNotificationDialog(String message){
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		dlgAlert.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final AlertDialog alert = dlgAlert.create();
		alert.show();
	}

	private void refreshMobilecontentCache() {
		// The first callback passes a progress number to the menu and the second tells it all
		// content is ready.
		MobileContentCache.init(this, new DoneCallback<Integer>() {
			@Override
			public void done(Integer integer) {
				menu.progressUpdate(integer);
			}
		}, new DoneCallback<Void>() {
			@Override
			public void done(Void aVoid) {
				menu.contentsReady();
			}
		});
	}

	private void initSearch() {
		Search.init(this);
		search = (EditText)findViewById(R.id.searchView);
		search.setImeActionLabel(getResources().getString(R.string.cancel), EditorInfo.IME_ACTION_DONE);
		// While the search field has focus the search list replaces the menu in the placeholder;
		// losing focus puts the menu back.
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean b) {
				if (b) {
					// Checking the child first avoids re-adding the list on repeated focus.
					if (menuPlaceholder.getChildAt(0) == menu) {
						menuPlaceholder.removeAllViews();
						menuPlaceholder.addView(searchList);
					}
					executeSearch();
				} else if (menuPlaceholder.getChildAt(0) != menu) {
					menuPlaceholder.removeAllViews();
					menuPlaceholder.addView(menu);
				}
			}
		});

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit reruns the search.
				executeSearch();
			}
		});

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Done moves focus away, which hides the keyboard and restores the menu; returning
				// true consumes every editor action.
				if (i == EditorInfo.IME_ACTION_DONE)
					touchedElsewhere();
				return true;
			}
		});
	}

	private void executeSearch() {
		String query = search.getText().toString();
		// An empty query shows an empty list without calling Search; otherwise the list is cleared
		// to null until the result arrives.
		if (query.isEmpty()) {
			searchList.setData(new ArrayList<SearchMatch>());
		} else {
			searchList.setData(null);
			Search.search(query, new DoneCallback<List<SearchMatch>>() {
				@Override
				public void done(List<SearchMatch> result) {
					searchList.setData(result);
				}
			}, true);
		}
	}

	private void initTopBar() {
		for (int i=0; i<top_ids.length; i++) {
			// Copied into a final local so each listener keeps its own index.
			final int index = i;
			ImageView img = (ImageView)findViewById(top_ids[i]);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each icon opens its section unstacked, clearing the back stack.
					setContent(top_sections[index], false);
				}
			});
		}
	}

	private void setupTouchEventsOnGlass() {
		flickerHackAnim = new TranslateAnimation(0,0,0,0);
		flickerHackAnim.setDuration(1);
		flickerHackAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// all this logic to bring the front item to the front again
				if (!contentOut) { // this means content is on front, reset bringtoFront
					slider.bringToFront();
				}
				else {
					touchGlass.bringToFront();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		touchGlass.setOnTouchListener(new View.OnTouchListener() {

			// These fields live in the listener, so they persist across the events of one gesture
			// and into the next.
			final int LEFT_TO_RIGHT = 0;
			final int RIGHT_TO_LEFT = 1;
			float startTouchPos;
			float startTouchPosSindcDirChange;
			long startTimeSinceDirChange;
			float offset;
			long startTime;
			int orientation = -1;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Every touch first clears focus from search; while a slide animates, touches are
				// ignored.
				touchedElsewhere();
				if (isAnimationRunning())
					return false;
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					// A gesture starts only while the menu is open or within the top 60 dp;
					// otherwise false leaves the event unhandled. offset becomes the finger's
					// distance from the panel's left edge, so the panel follows without jumping:
					// glass x 0, touch at 30, panel at -20 gives offset 50.
					if (contentOut || (event.getY() <= typedDistance(60))) {
						startTime = startTimeSinceDirChange = event.getEventTime();
						startTouchPos = startTouchPosSindcDirChange = offset = getTouchGlassXPos() + event.getX();
						offset = offset - getSliderXPos();
					} else {
						return false;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					float totalOffset = getTouchGlassXPos() + event.getX();
					int laast = event.getHistorySize() - 1;
					// The last history sample gives the direction; a change restarts the time and
					// position used for velocity.
					if (laast >= 0) {
						float historyX = getTouchGlassXPos() + event.getHistoricalX(laast);
						if (Math.abs(historyX - totalOffset) > 0.1) {
							int movDirection = RIGHT_TO_LEFT;
							if (totalOffset > historyX)
								movDirection = LEFT_TO_RIGHT;
							if (orientation != movDirection) {
								orientation = movDirection;
								startTimeSinceDirChange = event.getEventTime();
								startTouchPosSindcDirChange = totalOffset;
							}

						}
					}

					// Clamped between the closed position (-shadowWidth) and the open position
					// (getSlideWidth()-shadowWidth).
					totalOffset = totalOffset - offset;
					if (totalOffset < -shadowWidth)
						totalOffset = -shadowWidth;
					if( totalOffset > getSlideWidth()-shadowWidth )
						totalOffset = getSlideWidth()-shadowWidth;

					slider.setLayoutParams(getSlideLayout((int) totalOffset));
					break;

				case MotionEvent.ACTION_UP:
					float globalTouch = getTouchGlassXPos() + event.getX();

					// Velocity in pixels per millisecond, measured only since the last direction
					// change.
					float vel = Math.abs(globalTouch - startTouchPosSindcDirChange) / (event.getEventTime() - startTimeSinceDirChange);

					int center = getDispalyWidth()/2;

					// A tap moves under 10 px within 500 ms. Open, it closes the menu; closed, a
					// tap in the top-left zone pops the back stack or opens the menu, and
					// elsewhere returns false.
					if (Math.abs(globalTouch - startTouchPos) < 10 && (event.getEventTime() - startTimeSinceDirChange) < 500) { // user clicked
						if (contentOut) {
							slideContentIn(VELCITY_PX_P_MS);
						}
						else {
							if (event.getX() < typedDistance(60 + shadowWidth) && event.getY() < typedDistance(45)) {
								if (hasBackStack()) {
									getSupportFragmentManager().popBackStack();
								}
								else {
									slideContentOut(VELCITY_PX_P_MS);
								}
							} else {
								slideContentIn(VELCITY_PX_P_MS);
								return false;
							}
						}
					}
					else if (Math.abs(globalTouch - startTouchPosSindcDirChange) > 40 && vel > 0.4) {
						if (globalTouch > startTouchPosSindcDirChange)
							slideContentOut(vel);
						else
							slideContentIn(vel);
					}
					else {
						// Otherwise the panel settles open if its left edge is past the middle of
						// the display.
						if (getSliderXPos() > center)
							slideContentOut(vel);
						else
							slideContentIn(vel);

					}
				}

				return true;
			}
		});
	}

	private boolean hasBackStack() {
		return getSupportFragmentManager().getBackStackEntryCount() > 0;
	}

	private int getTouchGlassXPos() {
		// Both position helpers cast to AbsoluteLayout params, so these views must sit in an
		// AbsoluteLayout.
		return ((AbsoluteLayout.LayoutParams)(touchGlass.getLayoutParams())).x;
	}

	private int getSliderXPos() {
		return ((AbsoluteLayout.LayoutParams)(slider.getLayoutParams())).x;
	}

	private AbsoluteLayout.LayoutParams getSlideLayout(int x) {
		// Display width plus shadowWidth, so at x = -shadowWidth the shadow strip lies just off
		// the left edge.
		return new AbsoluteLayout.LayoutParams(getDispalyWidth()+shadowWidth, ViewGroup.LayoutParams.MATCH_PARENT, x, 0);
	}

	private int getSlideWidth() {
		// The open position, this minus shadowWidth, leaves 60 dp of content visible: at 1080 px
		// and density 3, 1080 - 180 + 30 = 930, open x 900.
		return getDispalyWidth()-typedDistance(60)+shadowWidth;
	}

	private int typedDistance(int constant) {
		// Converts dp to pixels, truncated; at density 2.0, 10 becomes 20.
		return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, constant,
				getResources().getDisplayMetrics());
	}

	@SuppressWarnings("deprecation")
	private int getDispalyWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	@Override
	public void openContent(MobileContent theMobileContent) {
		setContent(theMobileContent, false);
		slideContentIn(VELCITY_PX_P_MS);
	}

	private UFragment setContent(MobileContent theMobileContent, boolean stack) {
		// The renderer type picks the fragment class; the menu is then pointed at the content the
		// fragment holds.
		UFragment fragment = changeView(theMobileContent.getType().clazz, stack);
		fragment.setMobileContent(theMobileContent);
		menu.setCurrent(fragment.getMobileContent());
		return fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends UFragment> T changeView(Class<T> clazz, boolean stackItSo) {
		UFragment fragment = fragmentCache.get(clazz);
		if (fragment == null) {
			try {
				fragment = clazz.newInstance();
				fragmentCache.put(clazz, fragment);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		if (!stackItSo) {
			// pop fragments
			int backCount = getSupportFragmentManager().getBackStackEntryCount();
			for (int i=0; i<backCount; i++)
				getSupportFragmentManager().popBackStack();
		}

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		if (stackItSo)
			t.setCustomAnimations(R.anim.slid_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		else
			t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		// The tag lets onRequestPermissionsResult find the shown fragment.
		t.replace(R.id.contentPlaceholder, fragment, "current");
		if (stackItSo)
			t.addToBackStack(null);

		t.commit();

		return (T)fragment;
	}

	private void addListenerForbackStackChangeButton() {
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				int count = getSupportFragmentManager().getBackStackEntryCount();
				Button swap = (Button) findViewById(R.id.swapContentButton);
				// Back arrow while anything is stacked, menu icon otherwise.
				if( count > 0 )
					swap.setBackground(getDrawable(R.drawable.menu_back_selector));
				else
					swap.setBackground(getDrawable(R.drawable.menu_ham_selector));
			}
		});
	}

	private void slideContentOut(float speed) {
		slideContentOut(speed, null);
	}

	/**
	 * The section is highlighted once the menu is open; the one-argument overload passes null.
	 */
	private void slideContentOut(float speed, final Section section) {
		if (isAnimationRunning())
			return;

		doAnimation(speed, true, new DoneCallback<Void>() {
			@Override
			public void done(Void aVoid) {
				menu.scrollAndHiliteSection(section);
			}
		});
	}

	private void slideContentIn(float speed) {
		if (isAnimationRunning())
			return;

		doAnimation(speed, false, null);
	}

	private void doAnimation(float speed, final boolean out, final DoneCallback<Void> done) {
		// end is the shift from the current x to the target: -shadowWidth when closing,
		// getSlideWidth()-shadowWidth when opening. From -30 to 900, end is 930, and at speed 5
		// the slide takes 186 ms.
		if (speed < VELCITY_PX_P_MS)
			speed = VELCITY_PX_P_MS;

		int end = - shadowWidth - getSliderXPos();

		if (out) // check if content is animating Out
			end += getSlideWidth();

		long duration = (long) (Math.abs(end) / speed);

		// The menu stays disabled while sliding; setContentOut re-enables it at the end.
		menu.setEnabled(false);
		Animation slideAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, end,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0
		);
		slideAnimation.setDuration(duration);
		slideAnimation.setFillBefore(true);
		slideAnimation.setFillEnabled(true);

		slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation only draws the shift; the layout move happens here.
				if (out)
					setContentOut();
				else
					setContentIn();
				if (done != null)
					done.done(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// While this animation is attached, isAnimationRunning is true, blocking further slides
		// and touches.
		slider.startAnimation(slideAnimation);
	}

	private void setContentOut() {
		contentOut = true;
		menu.setEnabled(true);
		// Glass and panel both move to the open x, so the glass covers the visible strip and
		// catches taps that close the menu.
		touchGlass.setLayoutParams(getSlideLayout(getSlideWidth()-shadowWidth));
		slider.setLayoutParams(getSlideLayout(getSlideWidth()-shadowWidth));

		doAnimFlickerHack();
	}

	private void setContentIn() {
		contentOut = false;
		menu.setEnabled(false);
		touchGlass.setLayoutParams(getSlideLayout(0));
		// The glass sits at 0 while the panel hides its shadow off the left edge.
		slider.setLayoutParams(getSlideLayout(-shadowWidth));

		doAnimFlickerHack();
	}

	private void doAnimFlickerHack() {
		// Starting it replaces the slide as the panel's animation, and its end listener fixes the
		// z-order.
		slider.startAnimation(flickerHackAnim); // animate empty.. hack
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void fragmentActivated(UFragment cont) {
		// Only the top-bar icon whose section equals the current content shows as selected; any
		// other content deselects all four.
		currentContent = cont.getMobileContent();
		for (int i=0; i<top_sections.length; i++) {
			boolean selected = top_sections[i].equals(currentContent);
			ImageView i_view = (ImageView)findViewById(top_ids[i]);
			if (selected)
				i_view.setImageResource(top_imgs_selected[i]);
			else
				i_view.setImageResource(top_imgs[i]);
		}
	}

	@Override
	public void openMenuCategory(Section section) {
		slideContentOut(VELCITY_PX_P_MS, section);
	}

	public void obtainRegistrationIdIfNotAvailable(PushHelper.RegistrationCallback callback) {
		try {
			String registrationId = StorageHelper.getFcmRegKey(this);
			// An empty stored key starts registration with the callback; a stored key goes
			// straight to the callback, and any exception passes an empty string. The callback may
			// be null.
			if (registrationId.equals(""))
				PushHelper.register(this, callback);
			else if (callback != null)
				callback.onTokenReceived(registrationId);
		} catch (Exception e) {
			if (callback != null)
				callback.onTokenReceived("");
		}
	}

	public void touchedElsewhere() {
		// Moving focus here hides the keyboard and, through the search focus listener, puts the
		// menu back.
		View v = findViewById(R.id.focuser);
		v.requestFocus();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

	private BroadcastReceiver myFlightRefreshreciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each refresh broadcast asks the subscriber to reload My Flights.
			MyFlightSubscriber.refreshMyFlights();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the registration made in onCreate.
		unregisterReceiver(myFlightRefreshreciever);
		MyFlightSubscriber.destroy();
	}

	public void onSearchItemClicked(SearchMatch theMatch) {
		touchedElsewhere();
		if (theMatch.object == ERROR_PAGE_CODE) {
			slideContentIn(VELCITY_PX_P_MS);
			changeView(ErrorsFragment.class, true);
			return;
		}
		// The parent chain is walked up to the root and built root-first; the root opens unstacked
		// and each descendant is stacked, so back walks up. For A > B > C: open A, then stack B
		// and C.
		if (theMatch.object instanceof MobileContent) {
			List<MobileContent> stack = new ArrayList<>();
			MobileContent item = (MobileContent)theMatch.object;
			stack.add(item);
			while (item.getParentId() != null) {
				item = MobileContentCache.getContentById(item.getParentId());
				stack.add(0, item);
			}

			openContent(stack.get(0));
			stack.remove(0);
			for (MobileContent i : stack) {
				setContent(i, true);
			}
		} else if (theMatch.object instanceof Flight) {
			slideContentIn(VELCITY_PX_P_MS);
			goToFlightDetail((Flight)theMatch.object, false);
		}
	}

	private DetailFragment goToFlightDetail(Flight flight, boolean stackIt) {
		DetailFragment fragment = changeView(DetailFragment.class, stackIt);

		// The arrivals or departures section is passed along with the flight, chosen by its
		// direction.
		fragment.setData(flight, flight.getDirection() == Flight.FlightDirection.arrival ? MobileContentCache.arrivals : MobileContentCache.departures);
		return fragment;
	}

	private boolean isAnimationRunning() {
		// The empty reorder animation doesn't count as running.
		return slider.getAnimation() != null && slider.getAnimation() != flickerHackAnim;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Screens ask through the activity, so the answer is handed on to the one shown.
		Fragment current = getSupportFragmentManager().findFragmentByTag("current");
		// Nothing is forwarded when no fragment is shown.
		if (current != null)
			current.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// Without a back stack: an open menu closes, Home or no current content finishes the
		// activity, and any other screen returns to Home.
		if( !hasBackStack() ) {
			if (contentOut) {
				slideContentIn(VELCITY_PX_P_MS);
			} else if (menu.getCurrent() == null || menu.getCurrent().getType() == RendererType.Home) {
				finish();
			} else {
				setContent(MobileContentCache.home, false);
			}
		}
		else {
			super.onBackPressed();
		}
	}
}
