package cz.sw.upis.upisand.flightlist;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cz.sw.upis.upisand.AviationConstants;

/**
 * Once started, broadcasts "cz.sw.android.services.broadcastaction" every
 * REFRESH_MY_FLIGHT_PERIOD ms until destroyed. Starting it again keeps the one timer.
 */
public class PeriodicTimerService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent("cz.sw.android.services.broadcastaction"));
            handler.postDelayed(this, AviationConstants.REFRESH_MY_FLIGHT_PERIOD);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, later starts only reach onStartCommand
        handler.postDelayed(tick, AviationConstants.REFRESH_MY_FLIGHT_PERIOD);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
