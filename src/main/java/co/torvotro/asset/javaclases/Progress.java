/*
 * Shows a modal wait dialog while a background loop polls the last stored "lat", "lng" and "time"
 * values once a second. The loop ends as soon as a recent fix with non-zero coordinates exists. On
 * the first miss it starts a single FetchLocationBackground thread to produce fixes, and
 * onPostExecute closes the dialog when the loop ends.
 */
package co.torvotro.asset.javaclases;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import co.torvotro.asset.R;
import co.torvotro.asset.util;

public class Progress extends AsyncTask<String,Void,String> {
    ProgressDialog dialog;
    Context context;
    public Progress(Context context) {
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("Please Wait...! ");
        dialog.setIcon(R.drawable.applogo);
        // Not cancelable, so the user cannot leave the dialog until doInBackground returns.
        dialog.setCancelable(false);
        dialog.setMessage("GPS is Fetching...");
        dialog.setMessage("make sure our device faces clear sky to catch GPS signal...");
        dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            boolean loopflag = true;
            boolean start=false;
            while (loopflag) {
                String lat=util.getlastvalue(context,"lat");
                String lon=util.getlastvalue(context,"lng");
                String lastupdatetime=util.getlastvalue(context,"time");
                if(lastupdatetime==null)
                    lastupdatetime="0";
                // Values older than 600 units of util.getcurrentepoch count as missing; a missing
                // time becomes "0", so the difference is always large and the loop keeps waiting.
                if((util.getcurrentepoch()-Long.parseLong(lastupdatetime))>600)
                {
                    lat=null;
                    lon=null;
                }
                if (lat == null || lon == null || lat.equalsIgnoreCase("0.0") || lon.equalsIgnoreCase("0.0")) {
                    // The start flag makes sure only one location thread is started per task,
                    // however many one-second rounds pass.
                    if (start == false) {
                        FetchLocationBackground  f = new FetchLocationBackground(context);
                        f.start();
                        start = true;
                    }
                    Thread.sleep(1000);
                } else {
                    // This is the only normal exit; an exception, such as a time that cannot be
                    // parsed, also ends the loop through the catch.
                    loopflag = false;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
