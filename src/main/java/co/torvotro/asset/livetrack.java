/*
 * Shows the tracked device's latest stored position, time and speed on a Google map and refreshes
 * them every 30 seconds. onCreate fills the text views and posts a repeating runnable that calls
 * fetchdata, which reads the stored last values through util, updates the text with display and
 * hands the point to addmarker. addmarker redraws the marker, then animatemarker slides it from
 * the previous point to the new one in 16 ms frames and finishes by calling rotateMarker.
 * prevoiuslatlng and prevoiusheading carry state from one refresh to the next, and onMapReady must
 * run before a refresh can draw anything.
 */
package co.torvotro.asset;

import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;

public class livetrack extends AppCompatActivity implements OnMapReadyCallback {


    /**
     * Static, so the map set by the latest onMapReady is shared by every instance of this screen;
     * onMapReady and addmarker both draw through it.
     */
    public static GoogleMap mGoogleMap;
    SupportMapFragment mapFrag;
    Marker marker,m;
    /**
     * Options object reused for every redraw: addmarker changes its position, anchor and rotation
     * and adds it again after clearing the map. It stays null until onMapReady builds it.
     */
    MarkerOptions marker1;
    /**
     * Start point of the next slide, set first in onMapReady and then at the end of each
     * addmarker.
     */
    LatLng prevoiuslatlng;
    Handler handler,handler2;
    TextView vehicleID,datetime,speed,status;
    /**
     * Rotation used when speed is 1 or less, and replaced only by a non-zero heading.
     */
    float prevoiusheading;
    Runnable runnable;
    long previoustime;
    /**
     * Set by onPause and checked by onResume, so the first onResume after onCreate does not post a
     * second copy of the refresh runnable that onCreate already posted.
     */
    boolean pause =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetrack);
        vehicleID = (TextView)findViewById(R.id.vehicleID);
        datetime = (TextView)findViewById(R.id.datetime);
        speed = (TextView)findViewById(R.id.speed);
        status =  (TextView)findViewById(R.id.status);
        getSupportActionBar().setTitle("Live Tracking");

        mapFrag = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
        // First text comes straight from stored values, with the month spelled out; later
        // refreshes use a numeric month. A non-numeric stored time throws here, outside any catch.
        display(util.getdate(Long.parseLong(util.getlastvalue(this, "time")),"dd-MMMM-yyyy hh:mm:ss a"),util.getlastvalue(this, "speed"));
        prevoiusheading = 0;
        previoustime    = new Date().getTime();
        handler = new Handler();
        // Each run reads the stored values and re-posts itself 30 s later, so refreshes go on
        // until onPause removes it. The same 30 s is passed to addmarker as the slide duration, so
        // one slide lasts about as long as the gap between refreshes.
        runnable = new Runnable() {
            @Override
            public void run() {
                fetchdata();
                handler.postDelayed(this, 30 * 1000);
            }
        };

        // Runs the first fetch on the next pass of the main loop; if onMapReady has not run yet,
        // marker1 is null and the exception this causes is absorbed by addmarker's catch.
        handler.post(runnable);



    }

    /**
     * Sets the ID, time, speed and status labels; status is IDLE unless the speed parses to more
     * than 0.
     */
    private void display(String time, String speedfromdb) {
        vehicleID.setText("ID: "+util.getpreferencevalue(this,"username"));
        datetime.setText("TIME :"+time);
        // Null, empty and a single space are all shown and tested as speed 0.
        if(speedfromdb == null || speedfromdb.equalsIgnoreCase("") || speedfromdb.equalsIgnoreCase(" "))
        {
            speedfromdb ="0";
        }
         speed.setText("SPEED :"+speedfromdb);
        status.setText("STATUS :IDLE");
        // Example: "12.5" gives MOVING, "0" gives IDLE. A non-numeric speed throws to the caller,
        // which fetchdata catches.
        if (Double.parseDouble(speedfromdb) > 0)
        {

            status.setText("STATUS :MOVING");

        }

    }

    @Override
    protected void onPause() {
        System.out.println("on pause");
        if(handler != null) {
            pause = true;
            handler.removeCallbacks(runnable);
        }
        if(handler2 != null) {
            pause = true;
            handler2.removeCallbacks(runnable);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The refresh is re-posted with the full 30 s delay, so the first update after returning
        // waits one interval.
        if(pause) {
            if (handler != null) {
                handler.postDelayed(runnable, 30 * 1000);
            }
            if (handler2 != null) {
                handler2.postDelayed(runnable, 16);
            }
        }
        super.onResume();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setBuildingsEnabled(true);
        // Bottom padding of 140 pixels moves the map's controls and centre up from the bottom
        // edge.
        mGoogleMap.setPadding(0, 0, 0, 140);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(true);

        // Parsed outside the try, so a bad stored coordinate throws out of onMapReady rather than
        // reaching the catches below.
        double lat = Double.parseDouble(util.getlastvalue(this, "lat"));
        double lon = Double.parseDouble(util.getlastvalue(this, "lng"));
        try {
            prevoiuslatlng = new LatLng(lat, lon);
            marker1 = new MarkerOptions().position(
                    new LatLng(lat, lon)).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.defaultmarker));
             // Initial marker at zoom 15; later redraws replace it, since addmarker clears the
             // whole map.
             m = mGoogleMap.addMarker(marker1);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(lat, lon), 15));
            System.out.println("Vehiclelatlong="+lat+lon);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
            catch(IllegalArgumentException e){
                e.printStackTrace();
            }


        }

    /**
     * Reads the stored lat, lng, time, speed and heading, then updates the text and the marker.
     * Any parse failure skips both display and addmarker for this round.
     */
    public void fetchdata() {
       try
       {
           util.println(null, "Fetching data..");
           double lat = Double.parseDouble(util.getlastvalue(this, "lat"));
           double lon = Double.parseDouble(util.getlastvalue(this, "lng"));
           String date = util.getdate(Long.parseLong(util.getlastvalue(this, "time")), "dd-MM-yyyy hh:mm:ss a");
           String speed = util.getlastvalue(this, "speed");
           float heading = Float.parseFloat(util.getlastvalue(this, "heading"));
           display(date, speed);
           // 30 000 ms is both the slide duration and the amount previoustime is advanced by.
           addmarker(lat, lon, heading, speed, 30 * 1000);
       }catch (Exception e){e.printStackTrace();
           util.println("ERROR",e.getMessage());
       }
    }

    /**
     * Redraws the single marker at the new point, keeps it on screen, starts the slide from
     * prevoiuslatlng and then records the new point and heading for the next call.
     */
    public void addmarker(double lat, double lon, float heading, String speed, long diff) {

        try {if (marker1 != null) {
            System.out.println("marker1 not null ");
            // clear removes every marker, including the one from onMapReady or the last refresh,
            // so only one marker is shown at a time.
            mGoogleMap.clear();
        }
            // Above 1 the reported heading is used; at 1 or less the last heading is kept, so a
            // stationary reading of speed 0.5 with heading 270 still shows the earlier direction.
            if(Double.parseDouble(speed) > 1) {
                marker1.position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.defaultmarker)).anchor(0.5f, 0.5f).rotation(heading);
            }
            else{
                marker1.position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.defaultmarker)).anchor(0.5f, 0.5f).rotation(prevoiusheading);
            }
            marker = mGoogleMap.addMarker(marker1);
            // The camera moves only when the new point is outside the visible area, and it keeps
            // the user's current zoom.
            LatLngBounds currentScreen = mGoogleMap.getProjection()
                    .getVisibleRegion().latLngBounds;
            if (!currentScreen.contains(marker.getPosition())) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lat, lon), mGoogleMap.getCameraPosition().zoom));
            }
            System.out.println("diff " + diff);
            System.out.println("animation started ");

            // With diff of 0 or less the marker just appears at the new point with no slide.
            if (diff > 0) {
                animatemarker(marker, prevoiuslatlng, new LatLng(lat, lon), diff, heading);
            }
            // A heading of exactly 0 is treated as no reading, so the last non-zero heading is
            // kept.
            if (heading != 0.0)
                prevoiusheading = heading;
            // Updated after the slide has started; the slide already holds its begin point as a
            // final argument.
            prevoiuslatlng = new LatLng(lat, lon);
            previoustime = previoustime + diff;
        }catch (Exception e){
          e.printStackTrace();
        }
    }

    /**
     * Moves the marker linearly from beginLatLng to endLatLng over duration ms, one frame every 16
     * ms, and calls rotateMarker on the last frame.
     */
    private void animatemarker(final Marker marker, final LatLng beginLatLng,
                               final LatLng endLatLng, final long duration, final float heading) {
       try
       {
           final LatLngBounds.Builder builder = new LatLngBounds.Builder();
           handler2 = new Handler();
           final long startTime = SystemClock.uptimeMillis();
           final Interpolator interpolator = new LinearInterpolator();
           // Bearing in degrees, from -180 to 180. The rotation is set only when it is positive,
           // so a westward bearing leaves the rotation that addmarker set.
           float angleDeg = (float) (180 * getAngle(beginLatLng, endLatLng) / Math.PI);
           Matrix matrix = new Matrix();
           matrix.postRotate(angleDeg);
           marker.setAnchor(0.5F, 0.5F);
           if (angleDeg > 0) {
               marker.setRotation(angleDeg);
           }
           handler2.post(new Runnable() {
               @Override
               public void run() {
                   try {
                       // Calculate progress using interpolator
                       long elapsed = SystemClock.uptimeMillis() - startTime;
                       // Example: duration 30000 and elapsed 15000 give t = 0.5, putting the
                       // marker halfway in both latitude and longitude.
                       float t = interpolator.getInterpolation((float) elapsed
                               / duration);
                       double lat = (endLatLng.latitude - beginLatLng.latitude) * t
                               + beginLatLng.latitude;
                       double lngDelta = endLatLng.longitude
                               - beginLatLng.longitude;

                       // Takes the short way across the 180° meridian: from longitude 179 to -179
                       // the delta is -358, which becomes 2, so the marker moves 2° east.
                       if (Math.abs(lngDelta) > 180) {
                           lngDelta -= Math.signum(lngDelta) * 360;
                       }
                       double lng = lngDelta * t + beginLatLng.longitude;
                       marker.setPosition(new LatLng(lat, lng));
                       builder.include(new LatLng(lat, lng));
                       if (t < 1.0) {
                           // Post again 16ms later.
                           handler2.postDelayed(this, 16);

                       } else {
                           System.out.println("rotating");
                           // prevoiusheading is read here, when the slide ends, after addmarker
                           // has already updated it.
                           rotateMarker(marker, heading, prevoiusheading);
                       }
                   } catch (NullPointerException e) {

                       e.printStackTrace();
                   } catch (IllegalStateException e) {
                       e.printStackTrace();

                   } catch (Exception e) {
                       e.printStackTrace();

                   }
               }
           });
       }catch(IllegalArgumentException e){
        e.printStackTrace();
        }

    }

    /**
     * Rotates linearly from startRotation to toRotation over 1555 ms, one frame every 16 ms.
     */
    public void rotateMarker(final Marker marker, final float toRotation, final float startRotation) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final long duration = 1555;
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Example: startRotation 90, toRotation 180, t 0.5 gives 135.
                float rot = t * toRotation + (1 - t) * startRotation;
                // When rot is below -180 the value set is halved, so -200 becomes -100; otherwise
                // rot is used as is.
                marker.setRotation((-rot > 180 ? rot / 2 : rot));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Initial great-circle bearing in radians from begin to end: 0 is north and π/2 is east.
     * Example: (0,0) to (0,1) gives atan2(sin dl, 0) = π/2, which is 90°.
     */
    private double getAngle(LatLng beginLatLng, LatLng endLatLng) {
        double f1 = Math.PI * beginLatLng.latitude / 180;
        double f2 = Math.PI * endLatLng.latitude / 180;
        double dl = Math.PI * (endLatLng.longitude - beginLatLng.longitude) / 180;
        return Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl));
    }


}
