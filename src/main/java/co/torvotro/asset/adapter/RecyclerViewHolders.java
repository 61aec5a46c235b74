/*
 * Row holder for a list where the row's position decides what a click does. Position 0 opens a
 * dialog of account and device details, and position 6 starts livetrack. Taps on positions 7 and 3
 * are counted per holder. Once a count passes five, every later click on that holder starts
 * lostdata or Tracking, whatever its position. The counters live in the holder, so they follow it
 * when it is rebound to another row.
 */
package co.torvotro.asset.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvotro.asset.R;
import co.torvotro.asset.Tracking;
import co.torvotro.asset.livetrack;
import co.torvotro.asset.lostdata;
import co.torvotro.asset.util;

public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{

   public TextView header;
    public TextView content;
    public ImageView photo;
    /**
     * Counters are per holder instance and are never reset.
     */
    int clickcounter=0;int clickcounter1=0;
    public RecyclerViewHolders(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
        header=itemView.findViewById(R.id.heading);
        content=itemView.findViewById(R.id.content);
        photo=itemView.findViewById(R.id.photo);

    }

    @Override
    public void onClick(View view) {

        // getAdapterPosition is -1 while the holder has no position, so a click then matches none
        // of these checks.
        if (getAdapterPosition() == 6) {

            util.println("DEBUG", "CLICKED ON ADDRESS " + clickcounter);
            Intent i = new Intent(view.getContext(), livetrack.class);
            view.getContext().startActivity(i);
        }
        if (getAdapterPosition() == 7) {
            clickcounter++;
        }
        // The sixth tap on position 7 brings clickcounter to 6 and starts lostdata; after that,
        // every click on this holder starts it again.
        if(clickcounter>5){

            util.println(null, "Lost Data retrival mode unlocked");
            Intent i = new Intent(view.getContext(), lostdata.class);
            view.getContext().startActivity(i);
        }
        if(getAdapterPosition()==0){
            staticuserdata(view.getContext());

        }
        if(getAdapterPosition()==3){
            clickcounter1++;
        }
        // Works the same way as the position 7 counter, but for position 3 taps and the Tracking
        // screen.
        if(clickcounter1>5){
            util.println(null, "Tracking start or stop override mode unlocked");

            Intent i = new Intent(view.getContext(), Tracking.class);
            view.getContext().startActivity(i);

        }

    }
    /**
     * Builds a details dialog from stored preferences, the app version and Build fields.
     */
    public void staticuserdata(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.userdetails, null);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context,R.style.CustomDialogTheme);
        alertDialogBuilder.setView(dialogView);
        TextView account = dialogView.findViewById(R.id.accountID);
        TextView user = dialogView.findViewById(R.id.userID);
        TextView applicationversion = dialogView.findViewById(R.id.appversion);
        TextView imeinumber = dialogView.findViewById(R.id.imei);
        TextView android = dialogView.findViewById(R.id.androidversion);
        TextView mobile = dialogView.findViewById(R.id.mobile);

        String androidversion=Build.VERSION.RELEASE;
        String mobilebrand=Build.BRAND;
        String model = Build.MODEL;
        String appversion= util.getappversion(context);
        // The IMEI stored in preferences is used first; util.getIMEI is called only when that
        // value is null.
        String imei=util.getpreferencevalue(context,"IMEI");

        if(imei==null){
            imei=util.getIMEI(context);
        }

        account.setText(util.getpreferencevalue(context,"accountID"));
        user.setText(util.getpreferencevalue(context,"username"));
        applicationversion.setText(appversion);
        imeinumber.setText(imei);
        android.setText(androidversion);
        mobile.setText(mobilebrand+"-"+model);

        // With cancelable false, pressing back or tapping outside does not close the dialog; only
        // the close button does.
        alertDialogBuilder.setCancelable(false).setPositiveButton("close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        util.println(null, "OK button pressed in description dialog");
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }
}
