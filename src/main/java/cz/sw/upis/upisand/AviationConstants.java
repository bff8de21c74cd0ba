/*
 * Holds app-wide configuration values: server base and endpoint path fragments, preference and
 * intent keys, a refresh period and feature flags, plus a lazily created per-install identifier.
 */
package cz.sw.upis.upisand;

import android.content.Context;

import cz.sw.upis.upisand.model.StorageHelper;

import java.util.UUID;

public class AviationConstants {
    public static final String APPLICATION_TAG = "AviationDemo";
    public static final String PREFERENCES_NAME = APPLICATION_TAG;
    public static final String GOOGLE_ANALYTICS_ID = "YOUR_GOOGLE_ANALYTICS_ID";
    public static final String FLIGHT_FOREIGN_ID = "flightForeignId";

    public static final String COMPANY_ID = "default";

    public static final String SERVER_URL = "https://mfids.airport.example/";
    public static final String MICROSITE_URL = "notificator/microsite/";

    public static final String MOBILE_CONTENTS_URL = "api/v1/mobile/content/";

    /**
     * Not final, so it can be changed at run time; the same holds for fotoreporterEnabled.
     */
    public static boolean CHECK_BOARDING_PASS_DATE = true;

    public static final String FLIGHT_LIST_XML = "notificator/flights?spec=";
    public static final String FLIGHT_INFO_XML = "notificator/flights/";
    public static final String DEPARTUE_XML_APPEND = "departure";
    public static final String ARRIVAL_XML_APPEND = "arrival";

    /**
     * Action string of the broadcast FCMService sends after posting a notification.
     */
    public static final String REFRESH_MY_FLIGHT = "REFRESH_MY_FLIGHT";
    public static final long REFRESH_MY_FLIGHT_PERIOD = 30000;

    public static final String FCM_KEY = "FCM_KEY";
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    public static final String ID = "id";

    public static boolean fotoreporterEnabled = true;
    public static final String FOTOREPORTER_URL = "https://mfids.airport.example/createReport";

    private static String uuid = null;
    /**
     * Resolves the identifier in three steps: the in-memory cache, then the stored appUuid
     * preference, then a new random UUID that is stored so later launches return the same value.
     */
    public static String getAppUuid(Context context) {
        if(uuid == null) {
            uuid = StorageHelper.loadPref(context, "appUuid");
        }

        if(uuid == null) {
            uuid = UUID.randomUUID().toString();
            StorageHelper.storePref(context, "appUuid", uuid);
        }

        return uuid;
    }
    private AviationConstants() {
        // static members only
    }
}
