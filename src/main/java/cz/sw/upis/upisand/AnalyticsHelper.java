/*
 * Logs screen views to Firebase Analytics through one shared static instance; init must run before
 * trackScreen, or sAnalytics is still null when logEvent uses it.
 */
package cz.sw.upis.upisand;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    private static FirebaseAnalytics sAnalytics;

    public static void init(Context context) {
        // Repeated init calls keep the first instance.
        if(sAnalytics == null) {
            sAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void trackScreen(String title) {
        logEvent(title);
    }

    private static void logEvent(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, title);
        // Every event reports the same screen class, so only the title separates screens.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");

        sAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
}
