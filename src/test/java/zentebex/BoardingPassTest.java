/*
 * Checks BoardingPass.parse on a bar-coded boarding pass that leg() and pass() build in the
 * fixed-width layout: two legs, one with conditional data to be skipped, followed by a security
 * part after "^".
 */
package zentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.danlew.android.joda.JodaTimeAndroid;

@RunWith(RobolectricTestRunner.class)
public class BoardingPassTest {
    /** One BCBP leg flying today, by the fixed widths LegPart reads, with its conditional data. */
    public static String leg(String from, String to, String carrier, String number, String conditional) {
        // For example, carrier "AF" is padded to "AF " and number "22" to five characters, and the
        // day of year is printed as three digits. The conditional size takes two hex digits: "05"
        // for "ABCDE" and "00" for none.
        return String.format("%-7s%s%s%-3s%-5s%03dY012A0001 1%02X%s", "ABC123", from, to, carrier, number,
                LocalDate.now().getDayOfYear(), conditional.length(), conditional);
    }

    public static String pass(String... legs) {
        // The pass starts with M, then the leg count as one digit, the name padded to 20
        // characters, and E before the legs.
        return "M" + legs.length + String.format("%-20s", "DOE/JOHN") + "E" + String.join("", legs);
    }

    @Test
    public void readsEveryLegSkipsConditionalDataAndReadsTheSecurityPart() {
        JodaTimeAndroid.init(RuntimeEnvironment.getApplication()); // as MainActivity does
        String legs = pass(leg("PRG", "CDG", "OK", "012", "ABCDE"), leg("CDG", "JFK", "AF", "22", ""));
        // After "^", "1" is the security type and "0A" the content length in hex (10), which
        // covers the ten digits.
        BoardingPass bp = BoardingPass.parse(legs + "^10A0123456789");
        assertEquals(2, bp.getLegs().size());
        LegPart second = bp.getLegs().get(1);
        assertEquals("CDG JFK AF 22 012A", String.join(" ", second.getFromAirport(), second.getToAirport(),
                second.getCarrierCode(), second.getFlightNumber(), second.getSeatNumber()));
        // Only the day of year is compared, since leg() writes no year.
        assertEquals(LocalDate.now().getDayOfYear(), second.getDateOfFlight().getDayOfYear());
        assertEquals("1", bp.getSecurity().getType());
        assertEquals("0123456789", bp.getSecurity().getContent());
        // The same text with "#" in place of "^" is rejected.
        assertThrows(IllegalStateException.class, () -> BoardingPass.parse(legs + "#10A0123456789"));
    }
}
