/*
 * Keeps one process-wide static list of the flights the user is subscribed to for push
 * notifications, loaded from local storage in init and written back after every change. init must
 * run first, because it sets the activity that all later network, storage and dialog calls use; it
 * also starts the periodic timer service and registers a receiver whose broadcasts trigger
 * refreshMyFlights. A refresh fetches each subscription's detail XML through loadFlightDetail,
 * puts the fresh Flight into that subscription, stores the list and notifies the single registered
 * change handler. changeSubscription first obtains a push registration id, then subscribes or
 * unsubscribes the flight on the server and updates the stored list.
 */
package cz.sw.upis.upisand.myflight;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.MainActivity;
import cz.sw.upis.upisand.PushHelper;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.flightlist.PeriodicTimerService;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.MicrositeHistory;
import cz.sw.upis.upisand.model.MobileContentCache;
import cz.sw.upis.upisand.model.ServerUrlHelper;
import cz.sw.upis.upisand.model.StorageHelper;
import cz.sw.upis.upisand.model.SubscribedFlight;
import cz.sw.upis.upisand.util.AsyncDataLoader;
import cz.sw.upis.upisand.util.XmlParser;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class MyFlightSubscriber {
    /**
     * File name under which StorageHelper serializes the subscription list.
     */
    public static final String MY_FLIGHTS_FILE_NAME = "myFlights.ser";
    /**
     * Preference key holding the time of the last successful store; it is read back as the offline
     * timestamp when a refresh download fails.
     */
    protected static final String LAST_UPDATE_KEY = "myFlightLastUpdate";
    /**
     * Stays null until init runs, and every method that walks it assumes init was called.
     */
    private static List<SubscribedFlight> myFlights;
    private static MainActivity activity;
    /**
     * Set to the last stored update time only after a refresh download fails; each successful
     * store clears it to null again.
     */
    private static Date latestUpdateIfOffline = null;

    /**
     * Only one handler is held, and setting a new one replaces the previous one.
     */
    private static DoneCallback<Void> myFlightChangeHandler;
    /**
     * Starts a full refresh on every broadcast that matches the action registered in init.
     */
    private static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMyFlights();
        }
    };

    /**
     * Falls back to an empty list when nothing is stored, then refreshes at once so the saved
     * details are replaced by current server data.
     */
    public static void init(final MainActivity entryActivity) {
        entryActivity.startService(new Intent(entryActivity, PeriodicTimerService.class));
        entryActivity.registerReceiver(broadcastReceiver, new IntentFilter("cz.sw.android.services.broadcastaction"));

        activity = entryActivity;
        List<SubscribedFlight> savedFlights = StorageHelper.loadObject(activity, MY_FLIGHTS_FILE_NAME);
        myFlights = savedFlights == null ? new ArrayList<SubscribedFlight>() : savedFlights;
        refreshMyFlights();
    }

    /**
     * Any exception is ignored, including one from an activity that init never set or from a
     * receiver that is already unregistered.
     */
    public static void destroy() {
        try {
            activity.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            // nop
        }
    }

    public static void refreshMyFlights() {

        if (myFlights.isEmpty()) {
            return;
        }
        // Sends one request per subscription, and the responses arrive on their own, so three
        // subscriptions can mean three stores and three handler notifications.
        for (final SubscribedFlight flight : myFlights) {
            loadFlightDetail(flight.getFlight().getFlightId(), flight.getCodeShareFlightCode(), flight.getFlight().getDirection(), new DoneCallback<Flight>() {
                @Override
                public void done(Flight detailedFlight) {
                    // A null result means the download failed, so the stored data is kept and the
                    // last store time is exposed as the offline timestamp.
                    if (detailedFlight == null) {
                        latestUpdateIfOffline = StorageHelper.loadPrefDate(activity, LAST_UPDATE_KEY);
                    } else if (getSubscribedFlightByFlight(detailedFlight) != null) {
                        // A flight unsubscribed while its refresh was loading is left out.
                        getSubscribedFlightByFlight(detailedFlight).setFlight(detailedFlight);
                        // Storing also resets latestUpdateIfOffline, because the data is now
                        // current.
                        storeSubscribedFlights();
                        if (myFlightChangeHandler != null) {
                            myFlightChangeHandler.done(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * The URL is the server URL, the flight info path, the flight id, then the lang and optional
     * flightCode query; the callback gets null on a failed download or when the XML holds no
     * flights.
     */
    public static void loadFlightDetail(String flightId, final String selectedFlightCode, final Flight.FlightDirection direction, final DoneCallback<Flight> done) {
        String lang = Locale.getDefault().getLanguage();

        AsyncDataLoader.loadData(ServerUrlHelper.getServerUrl(activity) + AviationConstants.FLIGHT_INFO_XML + flightId + langAndFlightCodeQuerry(selectedFlightCode, lang), false,
                new DoneCallback<String>() {
                    @Override
                    public void done(String result) {
                        List<MicrositeHistory> messages;
                        if (result == null) {
                            done.done(null);
                            return;
                        }
                        messages = new ArrayList<>();
                        // Each item element becomes a Flight through Flight.createFromPRG with the
                        // caller's direction, and any other element is handed to
                        // parseOtherThanItemNode.
                        List<Flight> detailedFlights = new XmlParser<Flight>() {
                            @Override
                            protected Flight onElement(Map<String, String> attributesMap) {
                                return Flight.createFromPRG(attributesMap, direction);
                            }

                            @Override
                            protected void parseOtherThanItemNode(XmlPullParser xpp) {
                                // Lowercasing with Locale.US keeps the tag match from depending on
                                // the device locale.
                                String nodeName = xpp.getName().toLowerCase(Locale.US);
                                MicrositeHistory micrositeHistory;
                                if (!"message".equals(nodeName)) {
                                    return;
                                }

                                micrositeHistory = new MicrositeHistory();
                                // Only the created attribute is kept; all other attributes are
                                // ignored.
                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                    if (xpp.getAttributeName(i).equals("created")) {
                                        micrositeHistory.created = xpp.getAttributeValue(i);
                                    }
                                }

                                try {
                                    // Reads events up to the first END_TAG and keeps the last TEXT
                                    // seen as the content; if reading throws, the message is not
                                    // added and only an error is logged.
                                    while (true) {
                                        int event = xpp.next();
                                        if (event == XmlPullParser.END_TAG) {
                                            messages.add(micrositeHistory);
                                            break;
                                        } else if (event == XmlPullParser.TEXT) {
                                            micrositeHistory.content = xpp.getText();
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(AviationConstants.APPLICATION_TAG, "failed parsing message node");
                                }

                            }
                        }.parse(result, "content");

                        // The loop does not break, so the last flight whose number equals the code
                        // wins. With items AB123 and XY456 and code XY456, XY456 is selected and
                        // AB123 becomes its codeshare child.
                        Flight selectedFlight = null;
                        for (Flight flight : detailedFlights) {
                            if (selectedFlightCode.equals(flight.getFlightNumber())) {
                                selectedFlight = flight;
                            }
                        }
                        // When no flight number matches, the first parsed flight is used.
                        if (selectedFlight == null && detailedFlights.size() > 0) {
                            selectedFlight = detailedFlights.get(0);
                        }
                        if (selectedFlight != null) {
                            // Codeshare children and messages are set only when non-empty, so
                            // neither setter ever receives an empty list.
                            detailedFlights.remove(selectedFlight);
                            if (!detailedFlights.isEmpty()) {
                                selectedFlight.setCodeshareChilds(detailedFlights);
                            }
                            if (!messages.isEmpty()) {
                                selectedFlight.setMessages(messages);
                            }
                        }

                        // Null here means the XML held no flight items.
                        done.done(selectedFlight);
                    }
                });

    }

    /**
     * Compares by reference, so a caller removing itself cannot clear a handler that someone else
     * set later.
     */
    public static void unsetMyFlightChangeHandler(DoneCallback<Void> callback) {
        if (callback == myFlightChangeHandler) {
            myFlightChangeHandler = null;
        }
    }

    public static void setMyFlightChangeHandler(DoneCallback<Void> handler) {
        myFlightChangeHandler = handler;
    }

    /**
     * Writes the whole list together with the current time. The cast needs a Serializable list,
     * which holds for the ArrayList created in init.
     */
    private static void storeSubscribedFlights() {
        StorageHelper.storeObject(activity, (Serializable) myFlights, MY_FLIGHTS_FILE_NAME);
        StorageHelper.storePrefDate(activity, LAST_UPDATE_KEY, new Date());
        latestUpdateIfOffline = null;
    }

    private static void addAndStoreSubscribedFlights(SubscribedFlight flight) {
        myFlights.add(flight);
        storeSubscribedFlights();
    }

    private static void removeAndStoreSubscribedFlights(SubscribedFlight flight) {
        myFlights.remove(flight);
        storeSubscribedFlights();
    }

    /**
     * Yes retries changeSubscription with the same callback and No reports false. The dialog
     * cannot be cancelled, so one of the two buttons must be chosen.
     */
    private static void showSubscriptionProblem(final Flight flight, final DoneCallback<Boolean> done) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.subscribeError))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        changeSubscription(flight, done);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        done.done(false);
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Toggles the subscription: a flight already subscribed is unsubscribed, any other flight is
     * subscribed. The outcome is reported as true or false through done.
     */
    public static void changeSubscription(final Flight flight, final DoneCallback<Boolean> done) {

        final String lang = Locale.getDefault().getLanguage();

        activity.obtainRegistrationIdIfNotAvailable(new PushHelper.RegistrationCallback() {
            @Override
            public void onTokenReceived(final String gcmId) {
                // An empty token counts as a failed registration; a dialog is shown and done is
                // never called on this path.
                if (gcmId.isEmpty()) {
                    new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.registrationFail))
                            .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                    Log.e(AviationConstants.APPLICATION_TAG, "There is no FCM registration id when changing registration...");
                    return;
                }

                final DoneCallback<String> subscribeCallback = new DoneCallback<String>() {
                    @Override
                    public void done(String result) {
                        if (result == null) {
                            done.done(false);
                        } else {
                            // The response body, with every double quote removed (a body of "abc"
                            // in quotes becomes abc), is stored with the new SubscribedFlight
                            // together with the flight's own number as its code.
                            addAndStoreSubscribedFlights(new SubscribedFlight(flight, result.replaceAll("\"", ""), flight.getFlightNumber()));
                            // Refreshes every subscription, so the new one gets full detail and
                            // the handler is notified.
                            refreshMyFlights();
                            done.done(true);
                        }
                    }
                };

                final DoneCallback<String> unsubscribeCallback = new DoneCallback<String>() {
                    @Override
                    public void done(String result) {
                        if (result == null) {
                            done.done(false);
                        } else {
                            removeAndStoreSubscribedFlights(getSubscribedFlightByFlight(flight));
                            done.done(true);
                        }
                        // Runs after a success or a failure alike. If the my-flights content is
                        // showing, it goes back while subscriptions remain, and otherwise shows
                        // the list fragment with its empty state.
                        if (activity.getCurrentContent() != null && activity.getCurrentContent().equals(MobileContentCache.myFlights)) {
                            if (!myFlights.isEmpty()) {
                                activity.onBackPressed();
                            } else {
                                activity.changeView(MyFlightsListFragment.class, false);
                            }
                        }
                    }
                };
                // Uses the same Flight.equals match as getSubscribedFlightByFlight to choose the
                // direction.
                if (isAlreadySubscribed(flight)) {
                    unsubscribeFlight(getSubscribedFlightByFlight(flight), unsubscribeCallback);
                } else {
                    subscribeFlight(flight, lang, gcmId, subscribeCallback);
                }
            }
        });
    }

    private static void subscribeFlight(Flight flight, String lang, String gcmId, DoneCallback<String> done) {
        try {
            String serverUrl = ServerUrlHelper.getServerUrl(activity);
            // The registration id is URL-encoded before it goes into the path.
            AsyncDataLoader.loadData(serverUrl + "notificator/android/subscribe/" + flight.getFlightId() + "/" + URLEncoder.encode(gcmId, "UTF-8") +
                    langAndFlightCodeQuerry(flight.getFlightNumber(), lang), true, done);
        } catch (UnsupportedEncodingException ignored) {
            // Its UTF-8 for sure...
        }
    }

    /**
     * Example: lang cs with code OK 123 gives ?lang=cs&flightCode=OK+123, because URLEncoder
     * encodes a space as a plus sign. A null code leaves only the lang parameter.
     */
    private static String langAndFlightCodeQuerry(String flightCode, String lang) {
        String querry = "?lang=" + lang;
        if (flightCode != null) {
            querry += "&flightCode=" + URLEncoder.encode(flightCode);
        }
        return querry;
    }

    private static void unsubscribeFlight(SubscribedFlight flight, DoneCallback<String> done) {
        // Needs only the id stored at subscription time, with no registration id or language.
        AsyncDataLoader.loadData(ServerUrlHelper.getServerUrl(activity) + "notificator/unsubscribe/" + flight.getSubscribeSessionId(), true, done);
    }

    public static boolean isAlreadySubscribed(Flight flight) {

        for (SubscribedFlight subscribedFlight : myFlights) {
            if (subscribedFlight.getFlight().equals(flight)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null while the data is current; otherwise the time of the last successful store.
     */
    public static Date getLatestUpdateIffOffline() {
        return latestUpdateIfOffline;
    }

    public static List<SubscribedFlight> getSubscribedFlights() {
        // Returns the live list rather than a copy, so changes made by callers change the stored
        // state.
        return myFlights;
    }

    public static List<Flight> getAllFlightsFromSubscribedFlights() {
        // Builds a new list on every call, so callers get a snapshot of the current flights.
        List<Flight> allFlights = new ArrayList<>();
        for (SubscribedFlight flight : myFlights) {
            allFlights.add(flight.getFlight());
        }
        return allFlights;
    }

    public static SubscribedFlight getSubscribedFlightByFlight(Flight flight) {
        for (SubscribedFlight subscribedFlight : myFlights) {
            if (subscribedFlight.getFlight().equals(flight)) {
                return subscribedFlight;
            }
        }
        return null;
    }

}
