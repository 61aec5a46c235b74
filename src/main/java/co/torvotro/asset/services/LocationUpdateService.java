package co.torvotro.asset.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.torvotro.asset.javaclases.FetchLocationBackground;
import co.torvotro.asset.util;

/**
 * The background location tracker. It runs FetchLocationBackground without an activity, so no
 * dialogs are shown, and stays running until it is stopped.
 */
public class LocationUpdateService extends Service {

    private FetchLocationBackground fetchlocation;

    @Override
    public void onCreate() {
        super.onCreate();
        util.println(null, "Location update service started");
        // Created once per service start-up, so repeated startService calls add no listeners.
        fetchlocation = new FetchLocationBackground(this);
        fetchlocation.start();
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener, so a stopped service stores no more fixes and a restart adds
        // only its own listener.
        fetchlocation.stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
