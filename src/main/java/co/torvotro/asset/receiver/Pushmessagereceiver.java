package co.torvotro.asset.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.torvotro.asset.util;

/**
 * Receives the admin's push messages, which util.triggeraction carries out, and the push
 * registration id, which is stored as "token" and sent at login.
 */
public class Pushmessagereceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String token = intent.getStringExtra("registration_id");
            if (token != null) {
                util.addpreferences(context, "token", token);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            String message = intent.getStringExtra("message");
            util.println(null, "admin message " + message);
            if (message != null) {
                util.triggeraction(context, message);
            }
        }
    }
}
