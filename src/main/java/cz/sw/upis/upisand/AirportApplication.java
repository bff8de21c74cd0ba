/*
 * Application subclass whose onCreate only calls the superclass, adding no setup.
 */
package cz.sw.upis.upisand;

import android.app.Application;

public class AirportApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
