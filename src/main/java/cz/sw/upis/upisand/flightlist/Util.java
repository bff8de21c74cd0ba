package cz.sw.upis.upisand.flightlist;

import android.content.Context;
import android.graphics.Color;

import cz.sw.upis.upisand.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formatting helpers shared by the flight screens.
 */
public class Util {

    /**
     * Short date and time in the device's locale.
     */
    public static String localisedDateFormat(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    /**
     * Red for the remark codes of a cancelled ("CNL") or delayed ("DEL") flight, the normal text
     * colour otherwise.
     */
    public static int remarkColor(Context ctx, String remarkCode) {
        if ("CNL".equals(remarkCode) || "DEL".equals(remarkCode)) {
            return Color.RED;
        }
        return ctx.getResources().getColor(R.color.WhiteSmoke);
    }
}
