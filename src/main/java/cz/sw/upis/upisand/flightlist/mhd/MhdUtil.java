/*
 * Static text helpers for the route screens: 24-hour clock times and comma-joined address lines.
 */
package cz.sw.upis.upisand.flightlist.mhd;

import android.location.Address;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MhdUtil {

	public static String formatTime(final DateTime time) {
		if (time == null) {
			return "";
		}
		// For example, half past two in the afternoon gives 14:30.
		DateTimeFormatter formatterOutput = DateTimeFormat.forPattern("HH:mm");
		return time.toString(formatterOutput);
	}

	public static String addressToString(final Address address) {
		String addressString = "";
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (i > 0) {
				addressString += ", ";
			}
			addressString += address.getAddressLine(i);
		}
		return addressString;
	}

}
