/*
 * Searches flight lists and content sections for text, and finds a flight matching boarding-pass
 * leg codes. Before either, checkDirectionData reloads a direction through FlightLoader when it is
 * stale, and parses the XML into the shared static lists under lock. search runs searchForMatches
 * on an AsyncTask under the same lock and hands up to 50 matches to the callback. init must run
 * first, since loading uses the activity.
 */
package cz.sw.upis.upisand.search;

import android.os.AsyncTask;
import android.util.Log;

import zentebex.LegPart;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.MainActivity;
import cz.sw.upis.upisand.flightlist.DataHelper;
import cz.sw.upis.upisand.flightlist.FlightLoader;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.MobileContent;
import cz.sw.upis.upisand.model.MobileContentCache;
import cz.sw.upis.upisand.model.Section;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Search {

    /**
     * Cleared and refilled inside lock by checkDirectionData, and read inside lock by
     * searchForMatches.
     */
    public static List<Flight> arrivals = new ArrayList<>();
    public static List<Flight> departures = new ArrayList<>();

    /**
     * Characters of context kept on each side of a hit in snippets.
     */
    private static final int area = 20;

    private static Object lock = new Object();

    private static MainActivity ctx;

    /**
     * True while the load chain runs; a search started meanwhile only swaps currentTask, and the
     * chain then executes the newest one.
     */
    private static boolean flightLoading;

    private static AsyncTask<Void, Void, List<SearchMatch>> currentTask;

    public static void init(MainActivity act){
        Search.ctx = act;
    }

    /**
     * Only the newest query is answered: the previous task is cancelled, and the new one runs once
     * both lists are current, with departures checked first. A task replaced while loading, e.g.
     * for 'ab' when 'abc' arrives, never executes.
     */
    public static void search(final String subject, final DoneCallback<List<SearchMatch>> c, final boolean searchContent) {

        if (currentTask != null) {
            currentTask.cancel(true);
        }

        currentTask = new AsyncTask<Void, Void, List<SearchMatch>>() {
            @Override
            protected List<SearchMatch> doInBackground(Void... params) {
                // The lists are not refilled while they are searched.
                synchronized (lock) {
                    return searchForMatches(subject, searchContent);
                }
            }

            @Override
            protected void onPostExecute(final List<SearchMatch> matches) {
                c.done(matches);
            }
        };

        if (!flightLoading) {
            flightLoading = true;
            checkDirectionData(Flight.FlightDirection.departure, new DoneCallback<Void>() {
                @Override
                public void done(Void res) {
                    checkDirectionData(Flight.FlightDirection.arrival, new DoneCallback<Void>() {
                        @Override
                        public void done(Void res) {
                            flightLoading = false;
                            currentTask.execute();
                        }
                    });
                }
            });
       }
    }

    /**
     * Calls back with the first subscribable flight or codeshare child whose leg code matches,
     * trying each parent before its children, or with null when parts is null or empty or nothing
     * matches.
     */
    public static void findFlightsByCode(final List<LegPart> parts, final Flight.FlightDirection direction, final DoneCallback<Flight> c) {
        if (parts == null || parts.isEmpty()) {
            c.done(null);
        } else {
            checkDirectionData(direction, new DoneCallback<Void>() {
                @Override
                public void done(Void res) {
                    List<Flight> ret = new ArrayList<>();

                    for (Flight f : direction == Flight.FlightDirection.departure ? departures : arrivals) {

                        // True means c was already called, so returning here prevents a second
                        // callback.
                        if (filterFlightMaybeReturn(parts, f, c)) {
                            return;
                        }

                        if (f.getCodeshareChilds() != null) {
                            for (Flight cf : f.getCodeshareChilds()) {
                                if (filterFlightMaybeReturn(parts, cf, c)) {
                                    return;
                                }
                            }
                        }
                    }

                    c.done(null);
                }
            });
        }
    }

    /**
     * Compares carrier code plus flight number, e.g. OK and 123 give OK123, with the flight
     * number; when CHECK_BOARDING_PASS_DATE is set, the leg date must also equal the flight's
     * local date.
     */
    private static boolean filterFlightMaybeReturn(final List<LegPart> parts, final Flight f, final DoneCallback<Flight> c) {
        if (f.isMaySubscribe()) {
            String num = f.getFlightNumber();

            for (LegPart legPart : parts) {
                String legNumber = legPart.getCarrierCode() + legPart.getFlightNumber();

                if (legNumber.equals(num)) {
                    if (!AviationConstants.CHECK_BOARDING_PASS_DATE || legPart.getDateOfFlight().equals(f.getLocalDate())) {
                        c.done(f);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static List<SearchMatch> searchForMatches(final String subject, Boolean searchContent) {

        int subjLength = subject.length();
        List<SearchMatch> matches = new ArrayList<>();

        if(subject.isEmpty()) {
            return matches;
        }

        // The error page code yields one entry pointing at the error page.
        if (subject.equals(MainActivity.ERROR_PAGE_CODE)) {
            SearchMatch sm = new SearchMatch();
            sm.itemTitle = "Displays errors if any";
            sm.match = "error";
            sm.object = MainActivity.ERROR_PAGE_CODE;
            matches.add(sm);
            return matches;
        }

        // Flight mode and content mode are exclusive, and each stops at 50 matches.
        if(!searchContent) {
            for (Flight f : departures) {
                // Flights are searched in their toString text and titled as number - destination.
                serchStringsForMatch(subject, subjLength, matches, f.getFlightNumber() + " - " + f.getDestination(), f, f.toString());
                if(matches.size() >= 50) return matches;
            }

            for (Flight f : arrivals) {
                serchStringsForMatch(subject, subjLength, matches, f.getFlightNumber() + " - " + f.getDestination(), f, f.toString());
                if(matches.size() >= 50) return matches;
            }
        }

        if (searchContent) {
            for(Section section : MobileContentCache.getSections()) {
                if(iteratecontents(subject, subjLength, matches, 50, section.contents)) break;
            }
        }

        return matches;
    }

    /**
     * Depth-first, parent before children; true means maxCount was reached, and every level of the
     * recursion returns at once.
     */
    private static boolean iteratecontents(final String subject, int subjLength,
                                               List<SearchMatch> matches, int maxCount, List<MobileContent> contents) {
        for (MobileContent c : contents) {
            serchStringsForMatch(subject, subjLength, matches, c.getTitle(), c, c.getContentSearch(), c.getTitle());
            if(matches.size() >= maxCount) return true;

            if (!c.getChildren().isEmpty()) {
                if (iteratecontents(subject, subjLength, matches, maxCount, c.getChildren())) return true;
            }
        }
        return false;
    }

    /**
     * Adds at most one match, for the first non-null phrase that contains the subject when both
     * are lower-cased in the US locale.
     */
    private static void serchStringsForMatch(final String subject, int subjLength, List<SearchMatch> matches, String itemTitle, Object item, String... searchIn) {

        String lowercaseSubject = subject.toLowerCase(Locale.US);
        for (String phrase : searchIn) {
            if (phrase == null) continue;
            String s = phrase.toLowerCase(Locale.US);
            int i = s.indexOf(lowercaseSubject);
            if (i >= 0) {
                SearchMatch sm = new SearchMatch();

                // Example: a 3-character subject at i = 50 in a 100-character phrase gives start
                // 30 and end 73, so the snippet is '...', 20 characters, the hit in bold and 20
                // more characters; near an edge the context is clipped.
                int start = Math.max(0, i - area);
                int l = phrase.length();
                int end = Math.min(l, i + subjLength + area);

                sm.match = start != 0 ? "..." : "";
                sm.match += phrase.substring(start, i);
                sm.match += "<b>";
                sm.match += phrase.substring(i, i + subjLength);
                sm.match += "</b>";
                sm.match += phrase.substring(i + subjLength, end);
                sm.itemTitle = itemTitle;
                sm.object = item;
                matches.add(sm);
                break;
            }
        }
    }

    /**
     * Reloads when there is no last update, the last update is over 30 seconds old, or the list is
     * empty; otherwise it calls back at once. The callback follows the reload even if parsing
     * fails.
     */
    private static void checkDirectionData(Flight.FlightDirection direction, final DoneCallback<Void> c) {

        final List<Flight> target = direction == Flight.FlightDirection.departure ? Search.departures : arrivals;
        Date date = FlightLoader.getLastUpdate(ctx, direction);

        long thirtySecondsAgo = System.currentTimeMillis() - 1000 * 30;

        if(date == null || date.getTime() < thirtySecondsAgo || target.isEmpty()) {
            FlightLoader.load(ctx, direction, new DoneCallback<FlightLoader.LoadResult>() {
                @Override
                public void done(FlightLoader.LoadResult res) {
                    synchronized (lock) {
                        // Cleared first, so a failed parse leaves the list empty and the next
                        // check reloads it.
                        target.clear();
                        try {
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            XmlPullParser xpp = factory.newPullParser();
                            xpp.setInput(new StringReader(res.data));
                            DataHelper.moreItems(xpp, direction, target, -1);
                        } catch (Exception e) {
                            Log.e(AviationConstants.APPLICATION_TAG, "PARSER FROM URL PROBLEM");
                        }
                    }
                    c.done(null);
                }
            });
        } else {
            c.done(null);
        }
    }
}
