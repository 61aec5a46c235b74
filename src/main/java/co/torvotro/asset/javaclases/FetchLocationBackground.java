/*
 * Runs a background thread that connects to Google Play services' fused location provider and
 * passes each incoming fix to a new GPSLocation thread. run() calls startLocationUpdates. That
 * method checks that Play services are available, builds the GoogleApiClient and a LocationRequest
 * whose interval comes from the "eventtime" extra, starts the connection, and asks the settings
 * API whether the device settings satisfy the request. The object is registered as the location
 * listener only when the settings check succeeds and a location permission is held. After that,
 * onLocationChanged receives each fix and starts a GPSLocation thread for fixes that report
 * accuracy. stopLocationUpdates removes the listener and relies on the client that
 * startLocationUpdates built.
 */
package co.torvotro.asset.javaclases;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import co.torvotro.asset.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class FetchLocationBackground extends Thread implements   GoogleApiClient.ConnectionCallbacks , GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Static and not final, so createLocationRequest overwrites it for every instance; the value
     * is in milliseconds and starts at 30000.
     */
    public static long UPDATE_INTERVAL_IN_MILLISECONDS=30*1000;
    /**
     * Computed once when the class is initialised, from the starting 30000, so it stays 15000 ms
     * even after createLocationRequest changes the update interval.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private Location mCurrentLocation;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    Context context;
    Activity activity;


    public FetchLocationBackground(Context context) {
        this.context=context;
        System.out.println("Location Thread instantiated..");
        util.println(null,"Location Thread instantiated..");
    }

    public FetchLocationBackground(Context context,Activity activity) {
        this.context=context;
        this.activity=activity;
        System.out.println("Location Thread instantiated..");
        util.println(null,"Location Thread instantiated..");
    }


    @Override
    public void run() {
        System.out.println("running Thread..");
        startLocationUpdates();
    }

    /**
     * Registers this object both for connection callbacks and for connection failures, then builds
     * the request that startLocationUpdates passes to the settings check and to
     * requestLocationUpdates.
     */
    protected synchronized void buildGoogleApiClient() {
        System.out.println("building google api client");
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }


    protected void createLocationRequest() {
        System.out.println("CreateLocation Request");
        util.println(null,"CreateLocation Request");
        mLocationRequest = new LocationRequest();

        // The "eventtime" extra holds the interval in milliseconds as text; for example "60000"
        // gives one update a minute, and a missing value becomes "30000".
        String updateinterval = util.getextras(context,"eventtime");
        System.out.println("update interval "+updateinterval);
        if(updateinterval==null)
            updateinterval="30000";
        if(updateinterval!=null || !updateinterval.equalsIgnoreCase("") || !updateinterval.equalsIgnoreCase(" ")){
            try {
                // A value that is not a whole number or that falls outside int range, such as
                // "abc" or "", makes parseInt throw, and the catch below restores 30000.
                UPDATE_INTERVAL_IN_MILLISECONDS=Integer.parseInt(updateinterval);
            }
            catch (Exception e){
                e.printStackTrace();
                UPDATE_INTERVAL_IN_MILLISECONDS=30000;
            }
        }


        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // High accuracy priority asks the fused provider to prefer GPS-grade fixes, which
        // GPSLocation later filters against its accuracy threshold.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * Returns false for any result other than SUCCESS; the error dialog with request code 1
     * appears only when the error is user-resolvable and the two-argument constructor supplied an
     * activity.
     */
    private boolean checkPlayServices() {
        boolean status=true;
        System.out.println("checking Play services..");
        util.println(null,"checking Play services..");
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                System.out.println("checkplayservices error");
                util.println("ERROR","checkplayservices error");
                if(activity!=null)
                    apiAvailability.getErrorDialog(activity, resultCode,1).show();
            }
            status = false;
        }
        return status;
    }


    public void startLocationUpdates(){
        System.out.println("start Location Updates");
        try {
            // When Play services are missing, the user gets a notification and a dialog, but
            // execution still goes on to build and connect the client.
            if(checkPlayServices()==false){
                util.println("ERROR","Play Services not found");
                util.triggernotification(context,"ERROR","Google Play Services not found Please install");
                util.showinformationDialog(context,"Google Play Services not found Please install","ERROR");
            }
            buildGoogleApiClient();
            if(!mGoogleApiClient.isConnected()){
                System.out.println("mgogleApiClient not Connected");
                // connect() returns before the connection finishes; onConnected or
                // onConnectionFailed reports the outcome later.
                mGoogleApiClient.connect();
            }

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

            // The settings result arrives asynchronously, so location updates start inside this
            // callback and not on the thread that called startLocationUpdates.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // Updates are requested only when at least one of fine or coarse
                            // location permission is granted; with neither, this branch just logs
                            // and nothing is requested.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                    System.out.println("BUID.Version > =M");
                                }
                            }
                            else{
                                System.out.println("else ");
                                // Registers the enclosing object as the listener, so each fix
                                // arrives at onLocationChanged until stopLocationUpdates removes
                                // it.
                                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, FetchLocationBackground.this);
                            }
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            break;
                        // The resolution dialog needs an activity, and its answer goes to that
                        // activity's onActivityResult with request code 1; with the context-only
                        // constructor this case does nothing, and other status codes are ignored.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            if(activity!=null)
                                try {
                                    // Show the dialog by calling startResolutionForResult().
                                    status.startResolutionForResult(activity, 1);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            break;
                    }
                }
            });
        }
        catch (Exception e){
            // Any failure during setup is printed and swallowed, and the thread then ends.
            e.printStackTrace();
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        System.out.println("on connected....");
        util.println(null,"on connected....");
        // Returns early without fine permission, because getLastLocation would throw a
        // SecurityException.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // without the permission getLastLocation throws a SecurityException
            return;
        }

        // The last known location is fetched only while no location is cached, so reconnections
        // keep the first value.
        if(mCurrentLocation==null){
            System.out.println("mCurrentLocation  === null");
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }


    }

    @Override
    public void onLocationChanged(Location location) {
        try{
            System.out.println("ON Location changed ");
            util.println(null,"ON LOCATION CHANGED");
            // A disabled GPS only triggers a warning notification and dialog; the fix is still
            // processed below.
            if(util.GPSstaus(context)==false) {
                System.out.println("GPS is disabled");
                util.triggernotification(context,"GPS Location is needed ","Asset App track requires  GPS Location Service  to work properly  Please enable it...");
                util.showinformationDialog(context,"Asset App track requires  GPS Location Service  to work properly  Please enable it...","GPS Location is needed ");
            }
            System.out.println(location.getLatitude()+"/"+location.getLongitude());
            System.out.println(location.getProvider());

            // Only fixes that report an accuracy go on, because GPSLocation compares getAccuracy()
            // against its threshold.
            if(location!=null && location.hasAccuracy()){
                GPSLocation g=new GPSLocation(context,location);
                g.start();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        System.out.println("on connection suspended....");
        util.println(null,"on connection suspended....");
        // Reconnects right away on suspension; registered location updates are not requested again
        // here.
        mGoogleApiClient.connect();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        System.out.println("on connection failed....");
        util.println("ERROR","Fetch Location on connection failed....");
    }

    public void stopLocationUpdates() {
        System.out.println("stopLocationUpdates()");
        util.println(null,"stopLocationUpdates()");
        // Removes the listener registered in the settings callback; it needs the client from
        // buildGoogleApiClient.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }
}
