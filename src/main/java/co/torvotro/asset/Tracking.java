/*
 * Shows whether location tracking is on, together with the last stored latitude and longitude, and
 * refreshes every 30 seconds through a Handler while the screen is visible. The override button
 * opens a password dialog, and the typed text's SHA-256 must match a string resource. On a match
 * the "start" preference switches between "true" and "stop", and LocationUpdateService is started
 * or stopped to follow it. After three wrong passwords the override is locked for this activity
 * instance. displaystats chooses the status text and button label from the "start" flag, GPS state
 * and two accuracy values.
 */
package co.torvotro.asset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.torvotro.asset.javaclases.FetchLocationBackground;
import co.torvotro.asset.services.LocationUpdateService;

public class Tracking extends AppCompatActivity {

    TextView trackinglocation,trackingstatus;
    Button override;
    Runnable runnable;
    Handler handler;
    /**
     * Tries left before the override locks. It lives only in this field, so a new instance of the
     * activity starts again at 3. For example, three wrong tries leave 2, 1 and 0, and the fourth
     * tap shows the lock dialog.
     */
    int remaining=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        trackinglocation=(TextView)findViewById(R.id.currentlocation);
        trackingstatus=(TextView)findViewById(R.id.currenttrackingstatus);
        override=(Button)findViewById(R.id.override);

        handler=new Handler();
        // The runnable posts itself again every 30000 ms, so a single post keeps the refresh going
        // until removeCallbacks in onPause.
        runnable=new Runnable() {
            @Override
            public void run() {
                displaystats();
                handler.postDelayed(this, 30000);
            }
        };
        handler.post(runnable);

    }
    @Override
    protected void onPause() {

        if (handler != null) {

            // Removing the pending runnable ends the chain, so views are not refreshed while the
            // screen is hidden.
            handler.removeCallbacks(runnable);


        }

        super.onPause();
    }
    @Override
    protected void onResume() {
        System.out.println("onresume");

        if(handler!=null) {
            System.out.println("Handler calling");
            // Re-posts the refresh with a 30 s delay and calls displaystats directly below for an
            // immediate update.
            handler.postDelayed(runnable,30000);
        }
        super.onResume();

        displaystats();
    }
    public void startorstop(View view) {
        util.println(null,"start or stop button clicked..");

        if(remaining<=0){
            util.showinformationDialog(Tracking.this,"Incorrect attempts exceeded override locked ","ERROR");
        }else{

        LayoutInflater li = LayoutInflater.from(this);
        View dialogView = li.inflate(R.layout.password, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Authentication Needed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder.setIcon(R.drawable.applogo);
        }
        alertDialogBuilder.setView(dialogView);
        final EditText password = (EditText) dialogView.findViewById(R.id.editText4);
        // The flag is read when the dialog opens, not when SUBMIT is pressed, so the toggle is
        // based on the value at that moment.
        final String startflag = util.getpreferencevalue(this, "start");
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        util.println(null, "submit click");
                        String passwordentered = password.getText().toString();

                        // The typed text goes through util.sha256 and must equal the resource
                        // exactly, so the resource has to use the same case and encoding
                        // util.sha256 produces.
                        if (util.sha256(passwordentered).equals(getResources().getString(R.string.overridepasswordsha256))) {

                            util.println(null, "Password authentication complete");
                            String start;
                            // a missing flag means tracking is on, as in displaystats()
                            if (startflag == null || startflag.equalsIgnoreCase("true")) {
                                // Toggle rule: null or "true" becomes "stop", and anything else
                                // becomes "true". "stop" is what displaystats shows as "stopped by
                                // admin".
                                start = "stop";
                            } else {
                                start = "true";
                            }
                            util.addpreferences(Tracking.this, "start", start);
                            util.addextras(Tracking.this, "adminstartorstop", start);
                            if (start.equalsIgnoreCase("false") || start.equalsIgnoreCase("stop")) {
                                stopService(new Intent(Tracking.this, LocationUpdateService.class));
                                stopService(new Intent(Tracking.this, Location.class));
                                override.setText("Start Tracking");
                            } else {

                                // When util.GPSstaus reports false, a FetchLocationBackground is
                                // created and started before the service check.
                                if(!util.GPSstaus(Tracking.this)){
                                    FetchLocationBackground fe=new FetchLocationBackground(Tracking.this,Tracking.this);
                                    fe.start();
                                }
                                // The running check stops a second start being sent to a
                                // LocationUpdateService that is already running.
                                if (!util.isMyServiceRunning(LocationUpdateService.class, Tracking.this)) {
                                    Intent i = new Intent(Tracking.this, LocationUpdateService.class);
                                    startService(i);

                                }
                                override.setText("Stop Tracking");
                            }
                            displaystats();
                            util.showinformationDialog(Tracking.this, "Override Successful ", "Information");

                        }else{
                            // Each wrong password costs one try, and the dialog shows how many
                            // remain.
                            remaining=remaining-1;
                            util.showinformationDialog(Tracking.this,"Incorrect Password Remaining attempts  "+remaining,"Warning");
                        }


                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    }
    /**
     * Chooses the status from the "start" flag, where a missing flag counts as "true". For
     * example, with the flag "true", GPS off, currentaccuracy 300 and accuracy 50, 300 > 50 gives
     * " Stopped low accuracy" and the button label is left as it was; with accuracy 500 the result
     * is "GPS Switched OFF " and "Start Tracking". Both accuracy values must parse as numbers, but
     * only currentaccuracy has a default.
     */
    private void displaystats(){
        String startflag = util.getpreferencevalue(this, "start");
        String accuracy = util.getextras(this, "accuracy");
        String currentaccuracy = util.getpreferencevalue(this, "currentaccuracy");
        if(currentaccuracy==null){
            currentaccuracy="300";
        }

        if (startflag == null) {
            startflag = "true";
        }
        if (startflag.equalsIgnoreCase("true")) {
            if(util.GPSstaus(this)){
                trackingstatus.setText("Tracking");
                override.setText("Stop Tracking");
            }else {
                if(Double.parseDouble(currentaccuracy)>Double.parseDouble(accuracy)){
                    trackingstatus.setText(" Stopped low accuracy");
                }else{
                    trackingstatus.setText("GPS Switched OFF ");
                    override.setText("Start Tracking");
                }
            }
        } else if (startflag.equalsIgnoreCase("stop")) {
            trackingstatus.setText("stopped by admin");
            override.setText("Start Tracking");
        } else {
            trackingstatus.setText("Tracking Stopped ");
            override.setText("Start Tracking");
        }

        String currentlat=util.getlastvalue(this,"lat");
        String currentlon=util.getlastvalue(this,"lng");
        util.println(null,"current lat lon "+currentlat+" : "+currentlon);
        // The two values are joined as is, so a missing latitude or longitude shows as "null".
        trackinglocation.setText(currentlat+","+currentlon);
    }
}
