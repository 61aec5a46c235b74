/*
 * Runs the main screen of a location tracking app. At startup it decides whether to start a
 * FetchLocationBackground or the LocationUpdateService, schedules a repeating broadcast alarm, and
 * fills a two-column grid of status cards that a 30-second handler loop rebuilds while the screen
 * is resumed. Button taps go through onclick, which first tries to revive stale tracking and then
 * opens the photo, description, video, history or issue dialogs. Captured media comes back through
 * onActivityResult and goes to an imageupload thread when online, or to util's local store when
 * offline.
 */
package co.torvotro.asset;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import co.torvotro.asset.adapter.RecyclerViewAdapter;
import co.torvotro.asset.javaclases.FetchLocationBackground;
import co.torvotro.asset.javaclases.Progress;
import co.torvotro.asset.network.checkversion;
import co.torvotro.asset.network.imageupload;
import co.torvotro.asset.network.searchimages;
import co.torvotro.asset.network.submitreview;
import co.torvotro.asset.receiver.Trackingstartorstopmanager;
import co.torvotro.asset.services.LocationUpdateService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Keeps per-capture state in fields because camera results arrive later in onActivityResult, long
 * after the dialog that started the capture has closed.
 */
public class Home extends AppCompatActivity {


    /**
     * Scroll position of the grid. displaystats captures it just before it swaps in a fresh
     * adapter and restores it right after, so the 30-second refresh does not jump back to the top.
     */
    private  Parcelable recyclerViewState;

    /**
     * Request codes that onActivityResult switches on. They must stay distinct from code 1, which
     * it handles for the location prompt, and from code 0, which the date settings screen uses.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;

    /**
     * Bound by showhistorydialog each time the history dialog opens. selectdate writes into them,
     * so it relies on that dialog having been shown first.
     */
    EditText fromdate, todate;

    /**
     * Together with runnable, forms the 30-second refresh loop. onResume posts the runnable,
     * onPause removes it, and each run reposts itself.
     */
    Handler handler;
    Runnable runnable;
    RecyclerViewAdapter rcAdapter;
    RecyclerView rView;
    private GridLayoutManager lLayout;

    /**
     * Accumulated time in seconds, mirrored in the appusagetime preference. Each loop tick adds
     * 30.
     */
    long usagetime;

    /**
     * Bytes of the last captured photo, read from file1 just before that file is deleted.
     */
    byte imagedata[];

    /**
     * Description typed before the camera opens. It is held here and in the saved state because
     * the upload only happens when the photo result returns.
     */
    String descriptionstring;

    /**
     * Date the picker opens on; selectdate resets it to today on every call.
     */
    int mYear, mmonth, mday;

    /**
     * Sent as a string in the rating slot of every issue report that askrating submits.
     */
    int rating = 0;

    /**
     * Target files for photo and video capture. Each capture gets a fresh timestamped name, and
     * onActivityResult reads or deletes the file after the camera returns.
     */
    File file1,file2;

    /**
     * Sets up the toolbar and drawer, then runs checks in order: camera, location permission,
     * tracking start, version check, repeating alarm, refresh loop, rating prompt, battery
     * optimisation and automatic time. Several of these can open non-cancelable dialogs in the
     * same launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A capture in progress outlives the activity being recreated while the camera is open.
        if (savedInstanceState != null) {
            file1 = (File) savedInstanceState.getSerializable("file1");
            file2 = (File) savedInstanceState.getSerializable("file2");
            descriptionstring = savedInstanceState.getString("descriptionstring");
        }
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // finish() only marks the activity to close. The rest of onCreate still runs in this call.
        if (!isDeviceSupportCamera()) {
            util.showinformationDialog(this,"Sorry! Your device doesn't support camera","ERROR");
            finish();
        }
        //check if the permission is already granted
        int fineloccheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        // Code 9 identifies this request to the permission result callback.
        if (fineloccheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 9);
        }

        //read the tracking flag and start location fetching or the service accordingly
        String startflag = util.getpreferencevalue(this, "start");

        // On first launch there is no stored flag, so tracking defaults to on. The default is
        // persisted so that later reads, such as the one in displaystats, see it too.
        if (startflag == null) {
            startflag = "true";
            util.addpreferences(this, "start", "true");
        }

        // Extra that asks for tracking outside the configured hours; an absent extra counts as
        // false.
        String adminstartorstop=util.getextras(this,"adminstartorstop");
        if(adminstartorstop==null)
        {
            adminstartorstop="false";

        }
        System.out.println("start flag "+startflag);

        // GPS reported off: a FetchLocationBackground starts inside tracking hours only when the
        // start flag is true, and outside them only when the admin flag is true. GPS on: the
        // service starts only if it is not running, the time is inside tracking hours and the flag
        // is true. The admin flag is not consulted on the GPS-on path.
        if (!util.GPSstaus(this)) {

            if(util.checktrackingstartorstoptime(this))
            {
                if (startflag.equalsIgnoreCase("true")) {
                    new FetchLocationBackground(this, this).start();
                }
            }
            else {
                //Admin special request check
                if(adminstartorstop.equalsIgnoreCase("true")) {
                    util.println(null, "Admin Started tracking asking for GPS");
                    new FetchLocationBackground(this, this).start();

                }
            }
        } else {

            util.println(null, "GPS IS SWITCHED ON ");

            // A running service is left alone, so reopening the screen does not restart tracking.
            if (!util.isMyServiceRunning(LocationUpdateService.class, this)) {
                util.println("WARN", "Location update Service is not running");

                if(util.checktrackingstartorstoptime(this))
                {
                    if(startflag.equalsIgnoreCase("true"))
                    {
                        Intent i = new Intent(this, LocationUpdateService.class);
                        startService(i);
                    }
                }


            }

        }
        // The version check needs a connection; offline launches skip it entirely.
        if(util.isNetworkAvailable(this)) {
            checkversion ck = new checkversion(this);
            ck.execute();
        }

        // Request code 0 with no flags yields an equal PendingIntent on every launch, so
        // setRepeating replaces the earlier alarm instead of stacking another. It fires
        // Trackingstartorstopmanager right away and then every 60,000 ms, waking the device if
        // needed.
        Intent intent = new Intent(this, Trackingstartorstopmanager.class);
        PendingIntent alarmintent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                1000 * 60, alarmintent);

        // Two-column grid; displaystats supplies the adapter.
        lLayout = new GridLayoutManager(Home.this, 2);
        rView = (RecyclerView) findViewById(R.id.recyclerview);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(lLayout);
        handler = new Handler();


        // Each tick reads the stored usage seconds, adds 30, writes them back and rebuilds the
        // cards, then schedules itself 30 s later. Example: a stored 35970 becomes 36030, which
        // passes the 36000-second threshold checked on the next onCreate.
        runnable = new Runnable() {
            @Override
            public void run() {

                usagetime = util.getappusagetime(Home.this);
                util.println(null, "app usage time " + usagetime);

                usagetime += 30;
                util.addpreferences(Home.this, "appusagetime", "" + usagetime);
                displaystats();
                util.println(null, "updating stats ");
                handler.postDelayed(this, 1000 * 30);
            }
        };
        // onResume, which always follows, queues the first run, so only one chain counts.
        usagetime = util.getappusagetime(Home.this);
        // A missing feedback preference means the user has never answered. Never Ask Again in
        // askplayrating stores submit, which stops the prompt for good.
        String feedback = util.getpreferencevalue(Home.this, "feedback");
        util.println(null, "feedback " + feedback);
        if (feedback == null) {
            feedback = "notgiven";
        }
        //App usage time greater than 10 hours asks for rating
        if (usagetime > 10 * 60 * 60 && feedback.equalsIgnoreCase("notgiven")) {
            util.println(null, "usage time greater than 10 hours asking for rating");
            askplayrating();
        }


        util.println(null, "Checking for battery optimisation");
        PowerManager powerservice = (PowerManager) getSystemService(POWER_SERVICE);

        // isIgnoringBatteryOptimizations exists only from API 23, hence the version guard. Older
        // devices never see this dialog.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //battery optimization setting check
            System.out.println(powerservice.isIgnoringBatteryOptimizations(getPackageName()));
            if (powerservice.isIgnoringBatteryOptimizations(getPackageName())) {
                //if returns true then app is already white listed
                util.println(null, "battery optimisation done");
            } else {
                //if false then app isn't white listed, ask the user to change the setting
                util.println(null, "NO Optimisation required to optimise");
                // The dialog is non-cancelable, so the user must press OK. OK opens the system
                // list of battery optimisation settings, not a per-app prompt, which is why the
                // message explains how to find the app.
                new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                        .setTitle("Battery Settings change required")
                        .setMessage("Asset track requires battery optimisation to be disabled to work properly Please enable it\nPlease Select 'All Apps' on top by clicking on 'Not optimised'  and select 'Asset Track' in list and select 'Don't optimise' ")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent inte = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

                                startActivity(inte);

                            }
                        })
                        .show();

            }
        }
        //check if the automatic time update is enabled on device or not
        if (util.isTimeAutomatic(Home.this)) {
            //if enabled
            util.println(null, "automatic date time update enabled");
        } else {

            //automatic time update not enabled asking enabling
            util.println(null, "automatic date time update disabled");
            // onActivityResult has no case for request code 0, so returning from the date settings
            // screen triggers nothing there.
            new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                    .setTitle("Settings change required")
                    .setMessage("Auto update date and time is disabled on your device Please enable")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        }
                    })
                    .show();
        }

    }


    /**
     * Only the two buttons can close this dialog. Never Ask Again stores submit in feedback. OK
     * opens the store page but leaves feedback unset, so a later launch over the usage threshold
     * asks again.
     */
    private void askplayrating() {
        util.println(null, "Asking google play store rating ");
        new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                .setTitle("Rate Asset Track")
                .setMessage("Rate Asset Track on Google Play Store? ")
                .setCancelable(false)
                .setNegativeButton("Never Ask Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        util.addpreferences(Home.this, "feedback", "submit");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The market: scheme needs an installed store app. If none can handle it,
                        // the ActivityNotFoundException leads to the web page for the same package
                        // name.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store out of this task's back stack, and
                        // MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .show();

    }

    /**
     * Swallows the back key entirely, so it cannot close this screen.
     */
    @Override
    public void onBackPressed() {

        return;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }


    /**
     * Stops the refresh loop while the screen is hidden. Otherwise the runnable would keep
     * rescheduling itself and adding usage time in the background.
     */
    @Override
    protected void onPause() {

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    /**
     * Persists the capture targets and the pending description under the keys onCreate reads back.
     * A result delivered after the activity was recreated can then still find its file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file1", file1);
        outState.putSerializable("file2", file2);
        outState.putString("descriptionstring", descriptionstring);
    }

    /**
     * The first tick comes 30 s after resuming, while the direct displaystats call refreshes the
     * cards at once. onCreate always assigns the handler, so each resume starts one chain and
     * onPause ends it.
     */
    @Override
    protected void onResume() {

        System.out.println("onresume");

        if (handler != null) {
            System.out.println("Handler calling");
            handler.postDelayed(runnable, 1000 * 30);
        }
        super.onResume();

        displaystats();

    }

    /**
     * Handles every button tap. Before dispatching on the view id, it checks the age of the last
     * stored fix; if the fix is over 900 seconds old and the time is inside tracking hours, it
     * tries to revive tracking.
     */
    public void onclick(View view) {

        String lat = util.getlastvalue(Home.this, "lat");
        String lon = util.getlastvalue(Home.this, "lng");

        String time = util.getlastvalue(Home.this, "time");
        // A missing or blank time becomes 0. That makes the fix look extremely old, so the revival
        // path is always taken.
        if (time == null || time.equalsIgnoreCase("") || time.equalsIgnoreCase(" ")) {
            time = "0";
        }
        long lastupdatetime = Long.parseLong(time);

        util.println(null, "last location updated time " + lastupdatetime+" = "+util.getdate(lastupdatetime,"dd-MM-yyyy hh:mm:ss a"));

        long currenttime = util.getcurrentepoch();

        // 900 seconds is 15 minutes, the same limit displaystats uses for the address card.
        // Example: last fix at 10000 and now 11000 gives 1000, so revival runs; with now at 10500
        // the difference is 500 and it does not.
        if (currenttime - lastupdatetime > 900L) {
            util.println("WARN", "diff greater than 15 minutes");


            if (util.checktrackingstartorstoptime(Home.this)) {

                util.println(null, "CURRENT TIME IN TRACKING RANGE");
                // GPS off starts a FetchLocationBackground. GPS on with the service stopped sets
                // the start flag and starts the service. GPS on with the service running stops and
                // restarts it, setting the flag to false before the stop and back to true before
                // the start.
                if (!util.GPSstaus(Home.this)) {
                    util.println("WARN", "GPS SWITCHED OFF");
                    FetchLocationBackground fe = new FetchLocationBackground(Home.this, Home.this);
                    fe.start();


                } else if (!util.isMyServiceRunning(LocationUpdateService.class, Home.this)) {
                    util.println("WARN", "SERVICE IS NOT RUNNING RESTARTING SERVICE");
                    util.addpreferences(Home.this, "start", "true");

                    // Clearing the coordinates makes the photo, description and video cases below
                    // show the cannot-fetch message for this tap instead of using the stale fix.
                    lat = null;
                    lon = null;
                    Intent i = new Intent(Home.this, LocationUpdateService.class);
                    startService(i);

                } else {
                    util.println("WARN", "SERVICE IS RUNNING UNABLE MAY BE UNABLE TO CATCH GPS");
                    // Same clearing as the branch above: after a service restart, this tap does
                    // not use the stored fix.
                    lat = null;
                    lon = null;
                    util.println(null, "RESTARTING SERVICE");
                    util.addpreferences(Home.this, "start", "false");
                    Intent i = new Intent(Home.this, LocationUpdateService.class);
                    stopService(i);
                    util.addpreferences(Home.this, "start", "true");
                    startService(i);

                }
            }
        }


        // Photo, description and video each need GPS reported on and non-null coordinates.
        // Otherwise they start a FetchLocationBackground or explain why nothing happened.
        int id = view.getId();
        System.out.println("id " + id);
        switch (id) {
            case R.id.cam:
                util.println(null, "capture image with description clicked");


                // Unlike the description and video cases, the photo case also shows an explanatory
                // dialog when GPS is off.
                if (!util.GPSstaus(Home.this)) {
                    util.println(null, "GPS switch ON request....");
                    util.showinformationDialog(Home.this,"Asset App track requires GPS Location service to work properly Please enable it","ERROR");
                    FetchLocationBackground fe = new FetchLocationBackground(Home.this, Home.this);
                    fe.start();

                } else {
                    if (lat != null && lon != null) {
                        showdescriptiondialog();

                    } else {
                        util.showinformationDialog(Home.this,"Unable to Fetch GPS coordinates \nKindly Restart the Application and Wait for sometime until device fetches GPS coordinates or Restart the GPS Location Services and set it to HIGH ACCURACY mode","ERROR");
                    }
                }

                break;
            case R.id.register:
                Intent ii = new Intent(Home.this, AttendanceRegister.class);
                startActivity(ii);
                break;
            case R.id.location:
                util.println(null, "send description only clicked");
                if (!util.GPSstaus(Home.this)) {
                    util.println(null, "GPS switch ON request....");
                    FetchLocationBackground fe = new FetchLocationBackground(Home.this, Home.this);
                    fe.start();
                } else {
                    if (lat != null && lon != null) {
                        senddiscription();
                    } else {
                        util.showinformationDialog(Home.this,"Unable to Fetch GPS coordinates \nKindly Restart the Application and Wait for sometime until device fetches GPS coordinates or Restart the GPS Location Services and set it to HIGH ACCURACY mode","ERROR");
                    }
                }
                break;
            case R.id.capvideo:
                util.println(null, "video capturing ..");
                if (!util.GPSstaus(Home.this)) {
                    util.println("WARN", "GPS switch ON request....");
                    FetchLocationBackground fe = new FetchLocationBackground(Home.this, Home.this);
                    fe.start();
                } else {
                    if (lat != null && lon != null) {
                        recordvideo();
                    } else {
                        util.showinformationDialog(Home.this,"Unable to Fetch GPS coordinates \nKindly Wait for sometime until device fetches GPS coordinates or Restart the GPS Location Services and set it to HIGH ACCURACY mode","INFORMATION");
                    }
                }

                break;
            case R.id.history:
                util.println(null, "view stats");
                // The history dialog opens only with a connection, since its SUBMIT button starts
                // searchimages straight away.
                if(util.isNetworkAvailable(Home.this))
                {
                    util.println(null, "Internet connection is available redirection to view history page");
                    showhistorydialog();
                }
                else{
                    util.println(null, "No internet connection available");
                    util.showinformationDialog(Home.this,"Internet connection is not available to view images, Please enable internet connection and try again","ERROR");
                }
                break;
            case R.id.feed:
                util.println(null, "feedback");
                util.getpreferencevalue(Home.this, "feedback");
                askrating();
                break;
            case R.id.chat:
                util.println("DEBUG", "chat with admin clicked");
                Intent i = new Intent(Home.this, chat.class);
                startActivity(i);
                break;
            case  R.id.worksheet:
                Intent worksheet = new Intent(Home.this,Calendarlist.class);
                startActivity(worksheet);
                break;
        }

    }

    /**
     * Shows the Report Issue dialog. OK sends the typed comment and the rating field through a
     * submitreview task; CANCEL just closes it.
     */
    public void askrating() {

        LayoutInflater li = LayoutInflater.from(Home.this);
        View dialogView = li.inflate(R.layout.rating, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(Home.this);
        alertDialogBuilder.setTitle("Report Issue");

        // The icon is set only on Lollipop and later; older versions show the title alone. The
        // other dialogs in this screen use the same guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder.setIcon(R.drawable.applogo);
        }
        alertDialogBuilder.setView(dialogView);

        final EditText userInput = (EditText) dialogView
                .findViewById(R.id.comments);


        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                util.println(null, "OK button pressed in description dialog");

                                util.println(null, "User rating is given ");
                                // The comment is read when OK is pressed, so it holds whatever the
                                // user typed last, including an empty string.
                                String userreview = userInput.getText().toString();

                                util.println(null, "user review " + userreview + " user rating " + rating);
                                submitreview sub = new submitreview(userreview, "" + rating, Home.this);
                                sub.execute();
                                dialog.dismiss();


                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it

        alertDialog.show();


    }

    /**
     * Opens the date range dialog whose two fields selectdate fills. Builder buttons always close
     * the dialog, so after an empty-field message the user has to reopen it.
     */
    public void showhistorydialog() {
        LayoutInflater li = LayoutInflater.from(Home.this);
        View dialogView = li.inflate(R.layout.history, null);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(Home.this);
        alertDialogBuilder.setTitle("View Previous Images");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder.setIcon(R.drawable.applogo);
        }
        alertDialogBuilder.setView(dialogView);

         fromdate = (EditText) dialogView
                .findViewById(R.id.fromdate);
         todate = (EditText) dialogView
                .findViewById(R.id.todate);


        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("SUBMIT",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                util.println(null, "submit click");

                                String enteredfromdate=fromdate.getText().toString();
                                String enteredtodate=todate.getText().toString();

                                util.println(null,"entered from date and todate "+enteredfromdate+" , "+enteredtodate);
                                // Only empty text or a single space counts as missing. From is
                                // checked first, so if both fields are empty only the From message
                                // appears.
                                if(enteredfromdate==null || enteredfromdate.equalsIgnoreCase("") || enteredfromdate.equalsIgnoreCase(" ")) {
                                    util.showinformationDialog(Home.this,"From Date Cannot be Empty","ERROR");
                                }
                                else if(enteredtodate==null || enteredtodate.equalsIgnoreCase("") || enteredtodate.equalsIgnoreCase(" ")) {
                                    util.showinformationDialog(Home.this,"To Date Cannot be Empty","ERROR");
                                }
                                else
                                {
                                    // The raw field text, in selectdate's day-month-year time
                                    // format, is handed to searchimages unchanged.
                                    searchimages search = new searchimages(Home.this,enteredfromdate,enteredtodate);
                                    search.execute();
                                }

                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it

        alertDialog.show();

    }


    /**
     * Prepares a timestamped file under asset/videos on external storage and hands it to the
     * system video recorder. onActivityResult finds the outcome through file2.
     */
    public void recordvideo() {


        try {

            // A failure to create either directory is only logged, and the capture still goes
            // ahead with that path.
            File appfile = new File(Environment.getExternalStorageDirectory().toString() + "/asset");
            if (!appfile.exists()) {
                appfile.mkdir();
            }

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString() + "/asset/videos");

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    util.println(null, "CameraDemo" + "failed to create directory");

                }
            }


            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
             // Name pattern is Video_yyyyMMdd_HHmmss.mp4, so two recordings started in the same
             // second get the same name.
             file2 = new File(mediaStorageDir.getPath() + File.separator + "Video_" + timeStamp + ".mp4");
            util.println(null, "file2 " + file2);

            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                Uri videoURI = FileProvider.getUriForFile(Home.this, "co.torvotro.asset.provider", file2);
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Quality 0 asks for low quality, the duration limit is 300 seconds, and
                // orientation 0 requests landscape.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300);
                intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
                startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);

            } else {
                Uri outputFileUri = Uri.fromFile(file2);

                // create a intent
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300);
                intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
            }
        } catch (Exception e) {
            // Any failure while preparing, such as a path the FileProvider does not cover or no
            // app to handle the intent, ends in the error dialog with no capture started.
            e.printStackTrace();
            util.showinformationDialog(Home.this,"Sorry failed to record video","ERROR");
        }
    }

    /**
     * Description-only report. The dialog's OK sends the text with the last stored coordinates and
     * a fixed image, right away when online or into local storage when offline.
     */
    public void senddiscription() {

        LayoutInflater li = LayoutInflater.from(Home.this);
        View dialogView = li.inflate(R.layout.description, null);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(Home.this);
        alertDialogBuilder.setTitle("Send Description with Location");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder.setIcon(R.drawable.applogo);
        }
        alertDialogBuilder.setView(dialogView);

        final EditText userInput = (EditText) dialogView
                .findViewById(R.id.descriptiontext);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                util.println(null, "OK button pressed in description dialog");
                                try {

                                    dialog.dismiss();
                                    String accountID = util.getpreferencevalue(Home.this, "accountID");
                                    String username = util.getpreferencevalue(Home.this, "username");
                                    String IMEI = util.getpreferencevalue(Home.this, "IMEI");
                                    long timestamp = util.getcurrentepoch();

                                    // The coordinates are read again when OK is pressed rather
                                    // than taken from onclick, so the report carries the newest
                                    // stored fix.
                                    String lat = util.getlastvalue(Home.this, "lat");
                                    String lon = util.getlastvalue(Home.this, "lng");

                                    // The bundled description drawable is compressed to PNG bytes
                                    // and sent in the image slot. The cast requires that resource
                                    // to be a bitmap; any ClassCastException is caught below and
                                    // only logged. PNG is lossless, so the quality value has no
                                    // effect.
                                    Drawable drawable  = Home.this.getResources().getDrawable(R.drawable.description);
                                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    byte[] descriptionimage = stream.toByteArray();

                                    util.println(null,"description image "+descriptionimage);

                                    if(util.isNetworkAvailable(Home.this)) {
                                        // The path is null and the type is description, unlike the
                                        // photo and video calls, which pass a file path.
                                        imageupload im = new imageupload(Home.this, accountID, username, IMEI, userInput.getText().toString(), descriptionimage, lat, lon, null, timestamp,"description");
                                        im.start();
                                    }
                                    else{

                                        util.println(null,"No internet Connection to send description");
                                        util.showinformationDialog(Home.this,"Internet Connection is not Available to Send Description of location.. Location details  will be Automatically uploaded when internet connection is available ","INFORMATION");
                                        // Offline, the same fields go through storeimageindb
                                        // tagged description, matching the message's promise of a
                                        // later upload.
                                        util.storeimageindb(Home.this, lat, lon, timestamp+"", username, IMEI, accountID, userInput.getText().toString(), descriptionimage,"description");

                                    }



                                } catch (Exception e) {
                                    e.printStackTrace();
                                    util.println("ERROR",e.getMessage());
                                }

                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it

        alertDialog.show();


    }



    /**
     * Tests the FEATURE_CAMERA system feature, which refers to a rear-facing camera.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }


    /**
     * Photo flow: collects a description, then on OK checks permissions and GPS and opens the
     * camera through cameraIntent. The text goes into descriptionstring because
     * onCaptureImageResult uploads it later.
     */
    public void showdescriptiondialog() {
        LayoutInflater li = LayoutInflater.from(Home.this);
        View dialogView = li.inflate(R.layout.description, null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(Home.this);
        alertDialogBuilder.setTitle("Description for Image");
        util.println(null,"(android.os.Build.VERSION.SDK_INT"+android.os.Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder.setIcon(R.drawable.applogo);
        }


        alertDialogBuilder.setView(dialogView);

        final EditText userInput = (EditText) dialogView
                .findViewById(R.id.descriptiontext);


        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                util.println(null,"OK button pressed in description dialog");
                                try {

                                    dialog.dismiss();
                                    // The permission request is asynchronous. cameraIntent below
                                    // is still reached in the same tap, before the user answers.
                                    if(ContextCompat.checkSelfPermission(Home.this,android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
                                    {
                                        ActivityCompat.requestPermissions(Home.this, new String[]{
                                                android.Manifest.permission.CAMERA,
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                android.Manifest.permission.READ_PHONE_STATE
                                        },0);
                                    }
                                    // GPS is checked again because it may have been switched off
                                    // while the dialog was open. If it is off, no capture starts.
                                    if(util.GPSstaus(Home.this)) {
                                        descriptionstring = userInput.getText().toString();
                                        Progress p=new Progress(Home.this);
                                        p.execute();
                                        cameraIntent();
                                    }
                                    else{
                                        util.println(null,"GPS is switched off");
                                        FetchLocationBackground fe = new FetchLocationBackground(Home.this, Home.this);
                                        fe.start();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    util.println("ERROR",e.getMessage());
                                }

                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it

        alertDialog.show();
    }

    /**
     * Prepares a timestamped JPEG under asset/images and launches the camera with EXTRA_OUTPUT, so
     * the full-size photo is written to file1 instead of being returned in the result intent. It
     * returns true on every path that does not throw.
     */
    private boolean cameraIntent() {



        File appfile = new File(Environment.getExternalStorageDirectory().toString() + "/asset");
        if (!appfile.exists()) {
            appfile.mkdir();
        }

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString() + "/asset/images");

            // Create the storage directory if it does not exist
         if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    util.println(null,"CameraDemo" + "failed to create directory");

                }
            }


        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Name pattern is IMG_yyyyMMdd_HHmmss.jpg. Reassigning file1 means only the latest capture
        // is tracked.
        file1 = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        util.println(null,"file1 "+file1);

        // Same API 24 split as in recordvideo: a FileProvider content URI on newer versions, a
        // file URI on older ones.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            Uri photoURI = FileProvider.getUriForFile(Home.this, "co.torvotro.asset.provider", file1);
            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(i, REQUEST_CAMERA);
        } else {
            Uri outputFileUri = Uri.fromFile(file1);

            // create a intent
            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(i, REQUEST_CAMERA);
        }
        return true;
    }

    /**
     * Rebuilds all status cards from preferences and counters. Four parallel lists feed the
     * adapter, and each card must add exactly one heading, content, colour and image on every
     * branch, or later cards fall out of line. Red marks something missing, offline, stale or
     * stopped.
     */
    private void displaystats() {
        util.println(null, "displaying stats in home page");

        List<String> heading = new ArrayList<>();
        List<String> content = new ArrayList<>();
        List<Integer> color = new ArrayList<>();
        List<Integer> image = new ArrayList<>();

        String logintimes,logouttimes,loginlocations,logoutlocations,workdurations;

        //fetching todays duty in time

        if(util.getpreferencevalue(Home.this,"dutyintime") == null) {

            // This placeholder text is also the value the colour checks below compare against, so
            // changing it means changing those checks too.
            logintimes = "Shift not completed";
        }
        else{

            logintimes = util.getpreferencevalue(Home.this,"dutyintime");
        }

        //fetching todays duty out time
        if(util.getpreferencevalue(Home.this,"dutyouttime") == null) {

            logouttimes = "Shift not completed";
        }
        else{

            logouttimes = util.getpreferencevalue(Home.this,"dutyouttime");
        }
        //fetching todays duty in location
        if(util.getpreferencevalue(Home.this,"dutyinlocation") == null) {

            loginlocations = "Shift not completed";
        }
        else{

            loginlocations = util.getpreferencevalue(Home.this,"dutyinlocation");
        }
        //fetching todays logout coordinates
        if(util.getpreferencevalue(Home.this,"dutyoutlocation") == null) {

            logoutlocations = "Shift not completed";
        }
        else{

            logoutlocations = util.getpreferencevalue(Home.this,"dutyoutlocation");
        }
        //fetching today's work duration
        if(util.getpreferencevalue(Home.this,"workduration") == null) {

             workdurations = "Shift not completed";
        }
        else{

            workdurations = util.getpreferencevalue(Home.this,"workduration");
        }
        //username
        String username = util.getpreferencevalue(Home.this, "username");
        heading.add("User ID");
        content.add(username);
        color.add(getResources().getColor(R.color.logocolor));
        image.add(R.drawable.user);

        //Adding work duration
        heading.add("Today's work duration");
        content.add(workdurations);
        if(workdurations.equalsIgnoreCase("Shift not completed"))
        {
            color.add(getResources().getColor(R.color.red));

        }
        else
        {
            color.add(getResources().getColor(R.color.green));
        }
        image.add(R.drawable.duration);


        // Reflects util.isNetworkAvailable at refresh time, so the card can lag a connection
        // change by up to one 30-second tick.
        String inetstatus = "Offline";
        if (util.isNetworkAvailable(Home.this)) {
            inetstatus = "Online";

        }
        heading.add("Internet");
        content.add(inetstatus);
        if (inetstatus.equalsIgnoreCase("Offline")) {
            color.add(getResources().getColor(R.color.red));
            image.add(R.drawable.internetoff);
        } else {
            color.add(getResources().getColor(R.color.green));
            image.add(R.drawable.interneton);
        }

        // The Tracking card depends on the start flag. true with GPS on shows Tracking; true with
        // GPS off shows the low-accuracy text when the current accuracy, default 300, is larger
        // than the accuracy extra. stop means stopped by admin, and any other value means duty
        // time completed.
        heading.add("Tracking ");

        String startflag = util.getpreferencevalue(Home.this, "start");

        String accuracy=util.getextras(Home.this,"accuracy");
        String currentaccuracy=util.getpreferencevalue(Home.this,"currentaccuracy");

        System.out.println("minimum accuracy "+accuracy+" current accuracy "+currentaccuracy);

        if(currentaccuracy==null)
        {
            currentaccuracy="300";
        }
        if (startflag == null) {
            startflag = "true";
        }


        if (startflag.equalsIgnoreCase("true")) {

            if (util.GPSstaus(Home.this)) {

                content.add("Tracking");
                color.add(getResources().getColor(R.color.green));
                image.add(R.drawable.gpson);
            } else {

                // Example: current 300 against an extra of 50 gives 300 > 50, so the low-accuracy
                // text is shown; current 20 against 50 shows GPS switched off.
                if(Double.parseDouble(currentaccuracy)>Double.parseDouble(accuracy))
                {
                    content.add("Tracking Stopped due to GPS low accuracy "+currentaccuracy);
                    color.add(getResources().getColor(R.color.green));
                    image.add(R.drawable.gpsoff);

                }
                else {
                    content.add("GPS Switched OFF Tracking Stopped");
                    color.add(getResources().getColor(R.color.red));
                    image.add(R.drawable.gpsoff);
                }

            }
        } else {

            if(startflag.equalsIgnoreCase("stop"))
            {
                content.add("Tracking stopped by admin");
            }
            else
            {
                content.add("Tracking Stopped duty time completed");
            }
            color.add(getResources().getColor(R.color.red));
            image.add(R.drawable.gpsoff);

        }


        heading.add("Location Points");
        // Point counts by status. Any queued, unsent point turns the card red.
        int offlinecount = util.getcount(Home.this, "notsent");
        int sent=util.getcount(Home.this,"sent");
        content.add("Que "+offlinecount+" Sent "+sent);
        if (offlinecount > 0) {
            color.add(getResources().getColor(R.color.red));
        } else {
            color.add(getResources().getColor(R.color.green));
        }
        image.add(R.drawable.offline);

        //offline media
        int offlinevideos=util.offlinevideocount(Home.this);
        int offlineimagecount=util.offlineimagecount(Home.this);
        // Example: 2 videos and 3 images produce 5 items  ( 2 videos ) ( 3 images), in red because
        // the total is above zero.
        int offcount=offlineimagecount+offlinevideos;
        String videos="";
        if(offlinevideos>0)
        {
            videos=videos+" ( "+offlinevideos+" videos )";
        }
        if(offlineimagecount>0)
        {
            videos=videos+ " ( "+offlineimagecount+" images)";
        }
        // Here content is added before the heading. Only the number of entries per list must
        // match, not the order of the adds.
        content.add(offcount+" items "+videos);
        heading.add("Offline Media");
        if (offcount > 0) {
            color.add(getResources().getColor(R.color.red));
        } else {
            color.add(getResources().getColor(R.color.green));
        }
        image.add(R.drawable.ic_menu_gallery);

        heading.add("Address");
        String lat = util.getlastvalue(Home.this, "lat");
        String lon = util.getlastvalue(Home.this, "lng");

        // Same blank-to-0 rule as in onclick, so a missing fix counts as stale on both the address
        // and the time cards.
        String time = util.getlastvalue(Home.this, "time");
        if (time == null || time.equalsIgnoreCase("") || time.equalsIgnoreCase(" ")) {
            time = "0";
        }
        long lastupdatetime = Long.parseLong(time);

        String address = util.getpreferencevalue(Home.this, "lastknownaddress");
        if (address == null) {
            address = "";
        }
        System.out.println("address " + address.length());
        // Addresses over 40 characters are cut to their first three comma-separated parts; for a
        // long address made of parts A, B, C, D, E only A, B, C remain. The duty locations below
        // get the same trim.
        if (address.length() > 40) {
            String[] data = address.split(",");
            address = data[0] + "," + data[1] + "," + data[2];
        }


        // A fix older than 15 minutes shows the raw lat/lon in red instead of the address, while
        // the time card turns red after only 5 minutes. Example: a fix 400 seconds old keeps a
        // green address but gets a red update time.
        if (util.getcurrentepoch() - lastupdatetime > 15 * 60) {
            content.add(lat + "/" + lon);
            color.add(getResources().getColor(R.color.red));

        } else {

            content.add(address);
            color.add(getResources().getColor(R.color.green));
        }
        image.add(R.drawable.location);

        heading.add("Last Location Updated Time");
        content.add(util.getdate(lastupdatetime,"dd-MMMM-yyyy hh:mm:ss a"));
        if (util.getcurrentepoch() - lastupdatetime > 5 * 60) {
            color.add(getResources().getColor(R.color.red));

        } else {
            color.add(getResources().getColor(R.color.green));
        }

        image.add(R.drawable.update);

        //Adding todays duty time


        heading.add("Today's duty in time");
        content.add(logintimes);
        if (logintimes.equalsIgnoreCase("Shift not completed")) {
            color.add(getResources().getColor(R.color.red));

        } else {
            color.add(getResources().getColor(R.color.green));
        }

        image.add(R.drawable.dutyin);

        heading.add("Today's duty out time");
        content.add(logouttimes);
        if (logouttimes.equalsIgnoreCase("Shift not completed")) {
            color.add(getResources().getColor(R.color.red));

        } else {
            color.add(getResources().getColor(R.color.green));
        }

        image.add(R.drawable.dutyout);

        //Adding todays duty in and out location

        heading.add("Today's dutyin location");
        if(loginlocations.length()>40)
        {
            String[] data = loginlocations.split(",");
            loginlocations = data[0] + "," + data[1] + "," + data[2];
        }
        content.add(loginlocations);
        if (loginlocations.equalsIgnoreCase("Shift not completed")) {
            color.add(getResources().getColor(R.color.red));

        } else {
            color.add(getResources().getColor(R.color.green));
        }

        image.add(R.drawable.location);



        heading.add("Today's dutyout location");
        if(logoutlocations.length()>40)
        {
            String[] data = logoutlocations.split(",");
            logoutlocations = data[0] + "," + data[1] + "," + data[2];
        }
        content.add(logoutlocations);
        if (logoutlocations.equalsIgnoreCase("Shift not completed")) {
            color.add(getResources().getColor(R.color.red));

        } else {
            color.add(getResources().getColor(R.color.green));
        }

        image.add(R.drawable.location);





        recyclerViewState = rView.getLayoutManager().onSaveInstanceState();
        // The adapter takes image before color, the reverse of the order in which the lists were
        // filled here.
        rcAdapter = new RecyclerViewAdapter(Home.this, heading, content, image, color);
        rView.setAdapter(rcAdapter);

        rView.getLayoutManager().onRestoreInstanceState(recyclerViewState);




    }

    /**
     * Routes results by request code: 1 for the location prompt, REQUEST_CAMERA for photos and
     * CAMERA_CAPTURE_VIDEO_REQUEST_CODE for video. Other codes, including 0 from the date settings
     * screen, fall through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        util.println(null, "HOME PAGE On ACTIVITY RESULT " + requestCode + " " + resultCode);


        switch (requestCode) {
            case 1:
                util.println("DEBUG", "Request callback from location service");
                switch (resultCode) {
                    // When the user switches GPS on, a running LocationUpdateService is stopped
                    // here.
                    case Activity.RESULT_OK:

                        util.println(null, "User Switched ON GPS");
                        Intent i = new Intent(Home.this, LocationUpdateService.class);
                        stopService(i);


                        break;
                    case Activity.RESULT_CANCELED:
                        util.println("WARN", "User Canceled Location Request");
                        // A refusal starts a fresh FetchLocationBackground, so each cancel is
                        // followed by another attempt.
                        FetchLocationBackground fe = new FetchLocationBackground(Home.this, Home.this);
                        fe.start();
                        break;
                    default:
                        break;
                }
                break;

            case REQUEST_CAMERA:
                util.println("DEBUG", "Request callback from camera");

                // A photo result other than OK leaves file1 in place; only the OK path reads and
                // deletes it.
                if (resultCode == Activity.RESULT_OK) {
                    onCaptureImageResult(data);
                }
                break;
            case CAMERA_CAPTURE_VIDEO_REQUEST_CODE:
                util.println("DEBUG", "Video Capture Call back");
                if (resultCode == RESULT_OK) {
                    util.println(null, "video successfully captured ");
                    util.showinformationDialog(Home.this,"Your Video will be automatically uploaded in background","INFORMATION");
                    oncapturevideoresult();
                } else if (resultCode == RESULT_CANCELED) {
                    // Canceled and failed recordings both remove file2 when it exists, so those
                    // outcomes leave no file in asset/videos.
                    if(file2.exists())
                    {
                        file2.delete();
                    }
                    util.println(null, "user canceled recording");
                } else {
                    util.println("ERROR", "Failed to record video");
                    if(file2.exists())
                    {
                        file2.delete();
                    }
                    util.showinformationDialog(Home.this,"Sorry failed to record video","ERROR");
                }
                break;
        }


    }

    /**
     * Reads the whole recording into memory. Online, it uploads the bytes with their path;
     * offline, storevideoindb records only the path and metadata. A null byte array stops with an
     * error dialog. Unlike the photo flow, the video file is not deleted here.
     */
    private void oncapturevideoresult() {
        try {

            util.println(null, "on capture video result ");


            byte[] video = util.videotobyte(file2.getPath());

            if (video == null) {
                util.println(null, "byte array conversion is null " + video);

                util.showinformationDialog(Home.this,"Opps Something Went Wrong","ERROR");
                return;
            }
            String accountID = util.getpreferencevalue(Home.this, "accountID");
            String username = util.getpreferencevalue(Home.this, "username");
            String IMEI = util.getpreferencevalue(Home.this, "IMEI");
            // The timestamp is taken when the result arrives, not when recording began.
            long timestamp = util.getcurrentepoch();

            String lat = util.getlastvalue(Home.this, "lat");
            String lon = util.getlastvalue(Home.this, "lng");
            util.println(null, "on capture video result data " + video);

            if(util.isNetworkAvailable(Home.this)) {
                imageupload im = new imageupload(Home.this, accountID, username, IMEI, "video", video, lat, lon, file2.getPath(), timestamp, "video");
                im.start();
            }
            else{

                util.showinformationDialog(Home.this,"Internet Connection is not Available to upload Video.. \n Video will be Automatically uploaded when internet connection is available ","INFORMATION");
                util.storevideoindb(Home.this, lat, lon, timestamp+"", username, IMEI, accountID, "video", file2.getPath(),"video");
            }

        } catch (Exception e) {

            e.printStackTrace();
            util.println("ERROR",e.getMessage());

        }

    }

    /**
     * Reads file1 into imagedata and sends it with the pending description and the last stored
     * coordinates, then deletes file1. The data intent is not needed, because EXTRA_OUTPUT made
     * the camera write the photo to file1.
     */
    private void onCaptureImageResult(Intent data) {


        imagedata = util.imagetobytearray(file1.getPath());
        String accountID = util.getpreferencevalue(Home.this, "accountID");
        String username = util.getpreferencevalue(Home.this, "username");
        String IMEI = util.getpreferencevalue(Home.this, "IMEI");
        long timestamp = util.getcurrentepoch();

        String lat = util.getlastvalue(Home.this, "lat");
        String lon = util.getlastvalue(Home.this, "lng");


        util.println("DEBUG", "on capture image result data " + imagedata);

        if(util.isNetworkAvailable(Home.this)) {
            imageupload im = new imageupload(Home.this, accountID, username, IMEI, descriptionstring, imagedata, lat, lon, file1.getPath(), timestamp,"image");
            im.start();
        }
        else{
            util.showinformationDialog(Home.this,"Internet Connection is not Available to upload image.. \n Image will be Automatically uploaded when internet connection is available ","INFORMATION");
            util.storeimageindb(Home.this, lat, lon, timestamp+"", username, IMEI, accountID, descriptionstring, imagedata,"image");

        }

        // The deletion runs on both the online and offline paths, after the bytes have been passed
        // on.
        file1.delete();
    }

    /**
     * Date picker for the history range, opened from a view in that dialog. fromdate or button2
     * fills From, todate or button3 fills To, and any other id sets nothing.
     */
    public void selectdate(final View view1) {
        final Calendar cal = Calendar.getInstance();
        int hour;
        int minute;
        int second;
        util.println(null, "view id:->" + view1.getId() + " R id:->2131755339");
            mYear = cal.get(Calendar.YEAR);
            mmonth = cal.get(Calendar.MONTH);
            mday = cal.get(Calendar.DAY_OF_MONTH);

            // The time parts come from the moment the picker opens and are appended unpadded to
            // the chosen date. Example: day 5 of month index 2 at 9:07:03 writes 5-3-<year> 9:7:3;
            // the month is shifted by one because Calendar months start at 0.
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            second = cal.get(Calendar.SECOND);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int month, int dayOfMonth) {


                        if (view1.getId() == R.id.fromdate || view1.getId() == R.id.button2) {
                            util.println(null, "setting from date ");
                            fromdate.setText(dayOfMonth + "-" + (month + 1) + "-" + year + " " + hour + ":" + minute + ":" + second);

                        } else if (view1.getId() == R.id.todate || view1.getId() == R.id.button3) {
                            util.println(null, "setting todate ");
                            todate.setText(dayOfMonth + "-" + (month + 1) + "-" + year + " " + hour + ":" + minute + ":" + second);
                        }

                    }


                }, mYear, mmonth, mday);

        // Capping the maximum at the current time keeps future days out of reach, so no range can
        // end after today.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        datePickerDialog.show();
    }

}
