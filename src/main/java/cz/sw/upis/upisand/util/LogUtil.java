/*
 * Logs errors to Android's log and keeps the last ten in a list that ErrorsFragment shows, each
 * prefixed with a localised timestamp and followed by the stack trace when one is given.
 */
package cz.sw.upis.upisand.util;

import android.util.Log;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.flightlist.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogUtil {

    /**
     * Lock this list when reading it; addErrorMsg appends to it and drops the oldest entries under
     * the same lock.
     */
    public static List<String> errors = new ArrayList<>();

    public static void e(String msg) {
        addErrorMsg(msg, null);
        Log.e(AviationConstants.APPLICATION_TAG, msg);
    }

    public static void e(String msg, Throwable ex) {
        addErrorMsg(msg, ex);
        Log.e(AviationConstants.APPLICATION_TAG, msg, ex);
    }


    private static void addErrorMsg(String msg, Throwable ex) {
        String content = Util.localisedDateFormat(new Date()) + ": " + msg;

        if (ex != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            content = content + "\n" + sw.toString();
        }

        synchronized (errors){
            errors.add(content);
            while(errors.size() > 10){
                errors.remove(0);
            }
        }
    }

}
