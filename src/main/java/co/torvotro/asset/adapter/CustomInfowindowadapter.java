/*
 * Fills a Google Maps marker info window from seven strings fixed at construction. getInfoWindow
 * returns null, so the map keeps its default frame and asks getInfoContents for the body.
 * getInfoContents inflates custominfowindow and copies the strings into its text views. The marker
 * argument is ignored, so every marker using this adapter shows the same text.
 */
package co.torvotro.asset.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.torvotro.asset.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfowindowadapter implements GoogleMap.InfoWindowAdapter {

   /**
    * Must be an Activity, because getInfoContents casts it to reach the layout inflater; any other
    * Context throws ClassCastException.
    */
   private   Context context;
   String address,status,loginlocation,logintime,logoutlocation,logouttime,duration;

    public CustomInfowindowadapter(Context context,String address,String status,String loginlocation,String logintime,String logoutlocation,String logouttime,String duration) {

        this.context=context;
        this.address=address;
        this.status=status;
        this.loginlocation=loginlocation;
        this.logintime=logintime;
        this.logoutlocation=logoutlocation;
        this.logouttime=logouttime;
        this.duration=duration;

    }



    @Override
    public View getInfoWindow(Marker marker) {

      // Returning null keeps the default window frame and passes the work to getInfoContents.
      return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        LayoutInflater inflater=((Activity)context).getLayoutInflater();
        // A new view is inflated on each call with no parent, since the map draws the returned
        // view itself.
        View view=inflater.inflate(R.layout.custominfowindow,null);
        TextView addresst=view.findViewById(R.id.address);
        TextView statust=view.findViewById(R.id.status);
        TextView loginlocationt=view.findViewById(R.id.loginlocation);
        TextView logintimet=view.findViewById(R.id.logintime);
        TextView logoutlocationt=view.findViewById(R.id.logoutlocation);
        TextView logouttimet=view.findViewById(R.id.logouttime);
        TextView durationt=view.findViewById(R.id.duration);


        System.out.println("address "+address+" "+status);

        addresst.setText(address);
        statust.setText(status);
        loginlocationt.setText(loginlocation);
        logintimet.setText(logintime);
        logoutlocationt.setText(logoutlocation);
        logouttimet.setText(logouttime);
        durationt.setText(duration);


        System.out.println("view is called//////");

        return view;
    }


}
