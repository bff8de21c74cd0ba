package cz.sw.upis.upisand.flightlist;

import android.content.Context;

import cz.sw.upis.upisand.AviationConstants;
import cz.sw.upis.upisand.DoneCallback;
import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.model.ServerUrlHelper;
import cz.sw.upis.upisand.model.StorageHelper;
import cz.sw.upis.upisand.util.AsyncDataLoader;

import java.util.Date;

/**
 * Loads the departures or arrivals board from the server and remembers when that last succeeded.
 */
public class FlightLoader {

    public static class LoadResult {
        /**
         * The board's XML, or null when the load failed.
         */
        public final String data;

        public LoadResult(String data) {
            this.data = data;
        }
    }

    public static void load(final Context ctx, final Flight.FlightDirection direction,
                            final DoneCallback<LoadResult> c) {
        String url = ServerUrlHelper.getServerUrl(ctx) + AviationConstants.FLIGHT_LIST_XML +
                (direction == Flight.FlightDirection.arrival ?
                        AviationConstants.ARRIVAL_XML_APPEND : AviationConstants.DEPARTUE_XML_APPEND);

        AsyncDataLoader.loadData(url, false, new DoneCallback<String>() {
            @Override
            public void done(String result) {
                if (result != null) {
                    StorageHelper.storePrefDate(ctx, lastUpdateKey(direction), new Date());
                }
                c.done(new LoadResult(result));
            }
        });
    }

    /**
     * When a load of that board last succeeded, or null if never.
     */
    public static Date getLastUpdate(Context ctx, Flight.FlightDirection direction) {
        return StorageHelper.loadPrefDate(ctx, lastUpdateKey(direction));
    }

    private static String lastUpdateKey(Flight.FlightDirection direction) {
        return "flightListLastUpdate_" + direction;
    }
}
