/*
 * Checks how Flight reads board attributes through createFromPRG and dates through setDateLT, and
 * when two SubscribedFlight instances are equal.
 */
package cz.sw.upis.upisand.model;

import static org.junit.Assert.*;

import java.util.Map;
import org.joda.time.LocalDate;
import org.junit.Test;

import cz.sw.upis.upisand.AppTestBase;

public class FlightTest extends AppTestBase {
    /**
     * Builds a departure from exactly two key/value pairs: kv needs four strings, and Map.of
     * throws on a repeated key.
     */
    private static Flight f(String... kv) {
        return Flight.createFromPRG(Map.of(kv[0], kv[1], kv[2], kv[3]), Flight.FlightDirection.departure);
    }

    @Test
    public void createFromPRGMultiTermSubscribeAndNum() {
        // Terminal 1 with chin_f 200 is multi-term while 199 is not; terminal 2 is not, even at
        // 215.
        assertTrue(f("term", "1", "chin_f", "200").isMultiTerm());
        assertFalse(f("term", "1", "chin_f", "199").isMultiTerm());
        assertFalse(f("term", "2", "chin_f", "215").isMultiTerm());
        // Only a lowercase "y" allows subscribing, and a num that is not an integer gives a null
        // number.
        Flight y = f("subscribe", "y", "num", "12"), n = f("subscribe", "Y", "num", "x");
        assertTrue(y.isMaySubscribe());
        assertEquals(Integer.valueOf(12), y.getNumber());
        assertFalse(n.isMaySubscribe());
        assertNull(n.getNumber());
        assertFalse(f("term", "1", "remark", "y").isMaySubscribe());
    }

    @Test
    public void getLocalDateReadsBothFormats() {
        for (String date : new String[] {"Dec 07, 2026", "07.12.2026", "7 Dec"}) {
            Flight f = new Flight(Flight.FlightDirection.arrival);
            f.setDateLT(date);
            // "MMM dd, yyyy" and "dd.MM.yyyy" both give the same day; text without a year gives
            // null.
            assertEquals(date.equals("7 Dec") ? null : new LocalDate(2026, 12, 7), f.getLocalDate());
        }
    }

    @Test
    public void subscriptionsWithoutCodeShareCodeCompare() {
        Flight f = f("flightid", "7", "num", "7");
        // Without a codeshare code the second argument plays no part in equality, while a
        // codeshare code makes the two differ.
        assertEquals(new SubscribedFlight(f, "a", null), new SubscribedFlight(f, "b", null));
        assertNotEquals(new SubscribedFlight(f, "a", null), new SubscribedFlight(f, "a", "OK7"));
    }
}
