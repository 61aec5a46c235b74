package co.torvotro.asset.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.torvotro.asset.services.LocationUpdateService;
import co.torvotro.asset.util;

/**
 * Fired every minute by Home's alarm: switches tracking on inside the tracking window and off
 * outside it, leaving the admin's own start or stop alone.
 */
public class Trackingstartorstopmanager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String start = util.getpreferencevalue(context, "start");
        if (util.checktrackingstartorstoptime(context)) {
            // "stop" means the admin stopped tracking.
            if (!"stop".equalsIgnoreCase(start)) {
                util.addpreferences(context, "start", "true");
                if (!util.isMyServiceRunning(LocationUpdateService.class, context)) {
                    util.println(null, "inside tracking time starting location service");
                    context.startService(new Intent(context, LocationUpdateService.class));
                }
            }
        } else if (!"true".equalsIgnoreCase(util.getextras(context, "adminstartorstop"))) {
            // Outside the window, unless the admin started tracking.
            if ("true".equalsIgnoreCase(start)) {
                util.println(null, "tracking time completed stopping location service");
                util.addpreferences(context, "start", "false");
            }
            context.stopService(new Intent(context, LocationUpdateService.class));
        }
    }
}
