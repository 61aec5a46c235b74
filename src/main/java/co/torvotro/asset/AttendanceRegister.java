/*
 * Shows the user's duty status and last known position on a map, and switches duty in or out.
 * onCreate fills the status views from shared preferences and then asks for the map, and
 * onMapReady adds a marker whose info window shows the stored shift details. startorstopduty asks
 * for confirmation, makes sure a recent location fix exists, and then runs the inner AsyncTask.
 * That task posts the position to the server and, on a "success" reply, writes the new status,
 * times, locations and durations back to preferences. It then restarts the activity so that
 * displaystats and onMapReady read the new values.
 */
package co.torvotro.asset;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.torvotro.asset.adapter.CustomInfowindowadapter;
import co.torvotro.asset.javaclases.FetchLocationBackground;
import co.torvotro.asset.services.LocationUpdateService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AttendanceRegister extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Used both to write "dutyintime" and to parse it back when duty ends, so both sides need this
     * same pattern. The pattern is 12-hour with an AM/PM marker, and Locale.ENGLISH keeps month
     * names and AM/PM parseable whatever the device language.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy hh:mm:ss a", Locale.ENGLISH);
    TextView currentstatus,todaydate;
    Button workbutton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_register);



        // These views must be bound before displaystats runs, because it writes into all three.
        currentstatus = findViewById(R.id.currentstatus);
        todaydate = findViewById(R.id.todaydate);
        workbutton = findViewById(R.id.workingbutton);
        // displaystats has to run before getMapAsync, because onMapReady later reads the status
        // back from the currentstatus TextView.
        displaystats();


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously, so the marker and info window are only built when
        // onMapReady is called back.
        mapFragment.getMapAsync(this);

    }
    /**
     * Sets the date, status label and button text from the "attendancestatus" preference. The
     * defaults describe "Duty in" and are then replaced unless the stored value equals "Duty in"
     * ignoring case. A missing preference counts as "Duty out", so the label turns red and the
     * button offers "Duty in".
     */
    private void displaystats()
    {
        util.println(null,"display stats is called");
        String currentstaus = util.getpreferencevalue(this,"attendancestatus") == null ? "Duty out" : util.getpreferencevalue(this,"attendancestatus");
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("dd-MMMM-yyyy");
        todaydate.setText(sf.format(date));
        workbutton.setText("Duty out");
        currentstatus.setTextColor(getResources().getColor(R.color.green));
        currentstatus.setText("Duty in");
        if (!currentstaus.equalsIgnoreCase("Duty in"))
        {
            workbutton.setText("Duty in");
            currentstatus.setText("Duty out");
            currentstatus.setTextColor(getResources().getColor(R.color.red));
        }

    }

    /**
     * Takes a View, so it can serve as a click handler. It works out which action the stored
     * status implies and confirms it in a dialog that cannot be dismissed by tapping outside. The
     * OK handler checks GPS and network, waits for a fresh fix when the last one is stale, and
     * only then starts startorstopworking.
     */
    public void startorstopduty(View view)
    {
        util.println(null,"start/stop work button clicked ");
        // When GPS is reported off, a location fetch and the LocationUpdateService are started
        // before the dialog appears.
        if(!util.GPSstaus(this)) {
            FetchLocationBackground fe = new FetchLocationBackground(this,this);
            fe.start();
            Intent i = new Intent(this, LocationUpdateService.class);
            startService(i);
        }
        String currentstaus = util.getpreferencevalue(this,"attendancestatus") == null ? "Duty out" : util.getpreferencevalue(this,"attendancestatus");
        // The action is the opposite of the stored status. "Duty in", in any case, gives "stop",
        // and anything else, including a missing value, gives "start". The value is captured by
        // the dialog handlers below.
        String startstop = currentstaus.equalsIgnoreCase("Duty in") ? "stop" : "start";
        String message = currentstaus.equalsIgnoreCase("Duty in") ? "Are you sure you want to Stop working" : "Are you sure you want to Start working";
        AlertDialog alertdialog = new AlertDialog.Builder(this).create();
        alertdialog.setTitle("Information");
        alertdialog.setMessage(message);
        alertdialog.setCancelable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertdialog.setIcon(R.drawable.applogo);
        }
        alertdialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // GPS is checked again on OK, because the user may not have turned it on in the
                // meantime. If it is still off, only a new fetch is started and nothing is sent.
                if(!util.GPSstaus(AttendanceRegister.this))
                {
                    util.println(null,"GPS is Turned OFF");
                    FetchLocationBackground fe = new FetchLocationBackground(AttendanceRegister.this,AttendanceRegister.this);
                    fe.start();
                }
                else {
                    if (util.isNetworkAvailable(AttendanceRegister.this)) {
                        // The stored "time" is the timestamp of the last saved fix and is compared
                        // against the current epoch. For example, a fix saved 700 seconds ago
                        // exceeds 600 and triggers the wait below, while one saved 300 seconds ago
                        // sends straight away.
                        long lastlocationupdatetime = util.getLong(util.getlastvalue(AttendanceRegister.this, "time"));
                        if (util.getcurrentepoch() - lastlocationupdatetime > 600) {
                            util.println("WARN", "lastlocationupdated time greater than 15 seconds");
                            // if the last location is older than 600 seconds, request a new fix and wait 5 seconds for it

                            FetchLocationBackground fe = new FetchLocationBackground(AttendanceRegister.this, AttendanceRegister.this);
                            fe.start();
                            final ProgressDialog progressDialog = new ProgressDialog(AttendanceRegister.this);
                            progressDialog.setTitle("Please Wait");
                            progressDialog.setMessage("Fetching GPS..");
                            progressDialog.show();
                            // The wait runs on the main looper, so the dialog shows and the fix can arrive.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return; // the user left during the wait
                                    }
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    // The timestamp is read again after the wait, because the
                                    // fetch started above may have stored a newer fix in the
                                    // meantime. If it is still older than 600, the request is
                                    // dropped and the user is told.
                                    long lastlocationupdatetime = util.getLong(util.getlastvalue(AttendanceRegister.this, "time"));
                                    if (util.getcurrentepoch() - lastlocationupdatetime > 600) {
                                        util.println("WARN", "UNABLE TO FETCH GPS lastlocation updated time " + lastlocationupdatetime);
                                        util.showinformationDialog(AttendanceRegister.this, "UNABLE TO FETCH GPS try after sometime", "ERROR");
                                        return;

                                    }
                                    new startorstopworking(AttendanceRegister.this, startstop).execute();
                                }
                            }, 5000);
                            // This return stops the immediate send below from also running. The
                            // delayed runnable is then the only path that sends for a stale fix.
                            return;
                        }
                        // Reached only when the fix is recent enough. The task's constructor shows
                        // its progress dialog at once, on the UI thread.
                        startorstopworking st = new startorstopworking(AttendanceRegister.this, startstop);
                        st.execute();
                    } else {
                        util.println(null, "no internet connection ");
                        util.showinformationDialog(AttendanceRegister.this, "No internet Connection ", "Error");
                    }
                }


            }
        });
        // Cancel only closes the dialog. The status and preferences stay as they were.
        alertdialog.setButton(AlertDialog.BUTTON_NEGATIVE,"CANCEL",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertdialog.show();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field so the marker and adapter can be set on it below.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The last saved coordinates are stored as strings and parsed here. They are used for the
        // marker and for centring the camera.
        double latitude = Double.parseDouble(util.getlastvalue(AttendanceRegister.this,"lat")),longitude= Double.parseDouble(util.getlastvalue(AttendanceRegister.this,"lng"));
        // When no address has been saved, the address falls back to "lat,lng" text.
        String address = util.getpreferencevalue(this,"lastknownaddress") == null ? latitude+","+longitude : util.getpreferencevalue(this,"lastknownaddress");
        LatLng currentposition = new LatLng(latitude,longitude);
        // Reads the label that displaystats wrote in onCreate, rather than reading the preference
        // again.
        String currentstaus = currentstatus.getText().toString();
        // Each missing shift field is shown as "Shift not completed". The task's start branch also
        // writes that text on purpose, for the out fields of a shift that is still open.
        String logintime = util.getpreferencevalue(this,"dutyintime") == null ? "Shift not completed" : util.getpreferencevalue(this,"dutyintime");
        String logouttime = util.getpreferencevalue(this,"dutyouttime") == null ? "Shift not completed" : util.getpreferencevalue(this,"dutyouttime");
        String loginlocation = util.getpreferencevalue(this,"dutyinlocation") == null ? "Shift not completed" : util.getpreferencevalue(this,"dutyinlocation");
        String logoutlocation = util.getpreferencevalue(this,"dutyoutlocation") == null ? "Shift not completed" : util.getpreferencevalue(this,"dutyoutlocation");
        String workduration  =util.getpreferencevalue(this,"workduration") == null ? "Shift not completed" : util.getpreferencevalue(this,"workduration");
        // The second snippet call replaces the first, so the marker's own snippet holds only the
        // status. The address reaches the info window through the custom adapter instead.
        MarkerOptions mo =new MarkerOptions()
                .position(currentposition)
                .title("Your Position")
                .snippet("Address :"+address)
                .snippet("Status:"+currentstaus);
        // Zoom level 16 centres closely on the saved position.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 16));
        // The adapter receives every value collected above. The info window it draws comes from
        // these arguments, not from the marker's title or snippet.
        CustomInfowindowadapter customInfowindowadapter = new CustomInfowindowadapter(this,address,currentstaus, loginlocation, logintime,logoutlocation,logouttime,workduration);
        mMap.setInfoWindowAdapter(customInfowindowadapter);
        Marker m = mMap.addMarker(mo);
        m.setTitle("Your Location");
        // Opens the info window straight away, so the shift details are visible without tapping
        // the marker.
        m.showInfoWindow();
    }
    /**
     * Sends one duty in or out event to the server. The constructor shows a blocking progress
     * dialog, doInBackground builds and posts the request off the UI thread, and onPostExecute
     * closes the dialog, checks the reply, and updates preferences when the reply reports success.
     */
    class startorstopworking extends AsyncTask<String,Void,String> {
        Context context;
        /**
         * Either "start" or "stop", as chosen in startorstopduty. It decides both the "type" field
         * sent and which preference branch runs afterwards.
         */
        String startorstop;
        ProgressDialog dialog;
        /**
         * These are filled in during doInBackground. onPostExecute reads address afterwards to
         * store it as the in or out location.
         */
        String lat,lon,username,address;

        public startorstopworking(Context context, String startorstop)
        {
            this.context = context;
            this.startorstop = startorstop;
            dialog = new ProgressDialog(context);
            dialog.setTitle("Please Wait...");
            dialog.setMessage("Fetching location coordinates please wait...");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            String s;
            try {
                // Uses the last saved fix instead of asking for a new location. The caller has
                // already made sure that fix is no older than 600 by its timestamp check.
                lat = util.getlastvalue(context,"lat");
                lon = util.getlastvalue(context,"lng");
                username =util.getpreferencevalue(context,"username");
                util.println(null,"previous lat "+lat +"previous lon " +lon);
                String ipaddress = util.getpreferencevalue(context,"ipaddress"),url;

                // The endpoint is the stored "ipaddress" preference with "/AttendancePickup.php"
                // appended, so that preference must hold the scheme and host.
                url = ipaddress+"/AttendancePickup.php";

                String imei = util.getpreferencevalue(context,"IMEI");
                // When no IMEI has been saved, it is read from the device through util.getIMEI.
                if(imei == null) {
                     imei = util.getIMEI(context);

                }
                util.println(null,"url "+url);
                util.println(null,"IMEI "+imei);
                String accountID =util.getpreferencevalue(context,"accountID");
                util.println(null,"accountID "+accountID);
                address = util.getpreferencevalue(context,"lastknownaddress");

                util.println(null,"address "+address);
                URL url1 = new URL(url);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("accountID",accountID);
                postDataParams.put("empID",username);
                postDataParams.put("imei",imei);

                postDataParams.put("lat", lat);
                postDataParams.put("lng", lon);
                postDataParams.put("address",address);
                // Epoch seconds, found by dividing milliseconds by 1000. For example,
                // 1700000000123 ms is sent as 1700000000.
                postDataParams.put("time",new Date().getTime()/1000);
                // The server sees "in" for a start and "out" for a stop.
                postDataParams.put("type",startorstop.equalsIgnoreCase("start")?"in":"out");

                HttpURLConnection con = (HttpURLConnection) url1.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The JSON values are turned into a request body by util.getPostDataString and
                // written as UTF-8. The writer is flushed and closed before getResponseCode, so
                // the whole body is sent first.
                writer.write(util.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=con.getResponseCode();

                // Only HTTP 200 counts as a reply. Any other code is turned into text that
                // onPostExecute cannot parse.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    // The break ends the loop after the first line, so only the first line of the
                    // body is kept. The reply is expected to be a single-line JSON object.
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    s = sb.toString();
                }
                else {
                    // This text is not JSON, so parsing it in onPostExecute throws and the catch
                    // there shows an error dialog.
                    s = "false : "+responseCode;
                }
            }
            catch(Exception e){
                e.printStackTrace();
                // onPostExecute compares against this exact text to tell a failed request from a
                // server reply.
                s= "Something went wrong";
            }
            return  s;

        }

        @Override
        protected void onPostExecute(String s) {
            try
            {
                util.println(null,"response "+s);
                // The progress dialog is closed before any result dialog, so the two never
                // overlap.
                if(dialog.isShowing())
                {
                    dialog.dismiss();
                }
                // Both a null result and the failure text lead to the same error message, and no
                // preference changes.
                if(s == null) {
                    util.showinformationDialog(context, "Opps Something Went wrong while retriving data", "Error");
                }else if (s.equalsIgnoreCase("Something went wrong")){
                    util.showinformationDialog(context, "Opps Something Went wrong while retriving data", "Error");

                }
                else {

                    // The reply must be a JSON object with a "status" key. A missing key throws
                    // and ends in the catch below, which shows an error.
                    JSONObject j = new JSONObject(s);
                    String ss = j.getString("status");
                    // Any status other than "success", ignoring case, is shown to the user as the
                    // error text itself.
                    if(!ss.equalsIgnoreCase("success"))
                    {
                        util.showinformationDialog(context, ss, "Error");
                    }
                    else {
                        Date date = new Date();
                        // if start working this block will be executed else stop working block is executed

                         String temp = util.getpreferencevalue(context,"totalnoofworkinghours") == null ? "0": util.getpreferencevalue(context,"totalnoofworkinghours");
                        // The running total is kept in seconds as a decimal string, and a missing
                        // total starts at "0". A stored value that is not a number throws and
                        // leads to the catch below.
                        long totalnoofworkinghours =  Long.parseLong(temp);
                        // Start clears the previous shift's out fields with placeholder text and
                        // records the new in time with formatter, so that stop can parse it back.
                        if (startorstop.equalsIgnoreCase("start")) {
                            util.println(null, "status is not working start working called");
                            util.addpreferences(context,"attendancestatus","Duty in");
                            util.addpreferences(context,"dutyinlocation",address);
                            util.addpreferences(context,"dutyoutlocation","Shift not completed");
                            util.addpreferences(context,"dutyouttime","Shift not completed");
                            util.addpreferences(context, "dutyintime", formatter.format(date));
                            util.addpreferences(context,"workduration","Shift Not Completed");


                        } else {
                            util.println(null, "status is working stop working called");
                            // Stop records the out time and location, then works out this shift's
                            // length from the stored in time.
                            util.addpreferences(AttendanceRegister.this,"attendancestatus","Duty out");
                            util.addpreferences(context,"dutyoutlocation",address);
                            util.addpreferences(context, "dutyouttime", formatter.format(date));

                            String logintimestring = util.getpreferencevalue(context, "dutyintime");
                            // Whole seconds between now and the stored start. For example, in at
                            // 09:00:00 AM and out at 05:30:00 PM the same day gives 30600. A null
                            // or placeholder start time throws here, so the total and duration are
                            // left unchanged and the catch below refreshes the screen and says so.
                            long duration = date.getTime() / 1000 - formatter.parse(logintimestring).getTime() / 1000;
                            util.println(null,"duration "+duration);
                             totalnoofworkinghours += duration;
                            // The total grows by each completed shift. For example, a total of
                            // 3600 plus a shift of 30600 is stored as "34200".
                            util.addpreferences(context,"totalnoofworkinghours",""+totalnoofworkinghours);
                            // Only this shift's length is stored here, formatted by
                            // util.formatSeconds, while the total above keeps growing.
                            util.addpreferences(context,"workduration",util.formatSeconds(duration));

                        }
                        displaystats();
                        // Finishing and restarting with the same intent rebuilds the activity, so
                        // the map's info window is created again from the preferences just
                        // written.
                        finish();
                        startActivity(getIntent());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The screen is refreshed from whatever preferences are stored at the moment,
                // before the error message is shown.
                displaystats();
                util.showinformationDialog(context, "Opps Something Went wrong while retriving data", "Error");
            }
        }
    }
}
