/*
 * Reads and writes the server base URL in shared preferences through StorageHelper, falling back
 * to AviationConstants.SERVER_URL until a value has been stored.
 */
package cz.sw.upis.upisand.model;

import android.content.Context;

import cz.sw.upis.upisand.AviationConstants;

public class ServerUrlHelper {

    private static final String SERVER_URL_KEY = "serverUrl2";

    private ServerUrlHelper() {
    }

    public static String getServerUrl(final Context context){
        // loadPref returns null when the key was never stored, which selects the built-in default
        // below.
        final String loaded = StorageHelper.loadPref(context, SERVER_URL_KEY);
        if(loaded != null) return loaded;
        else return AviationConstants.SERVER_URL;
    }

    public static void setServerUrl(final Context context, final String url) {
        StorageHelper.storePref(context, SERVER_URL_KEY, url);
    }
}
