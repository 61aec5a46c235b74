/*
 * Validates a from/to date pair and asks the server for the user's uploaded photos in that window.
 * On success it hands the reply to GetImageFromURL and opens the stats screen. onPreExecute shows
 * a dialog the user cannot cancel. doInBackground returns the server body, one of four fixed
 * marker strings, or null on an unexpected exception. onPostExecute compares that result, ignoring
 * case, against each marker to pick an error dialog or the success path. The marker text in
 * doInBackground and in onPostExecute must stay identical, and a server body equal to a marker is
 * handled as that error.
 */
package co.torvotro.asset.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import co.torvotro.asset.R;
import co.torvotro.asset.stats;
import co.torvotro.asset.util;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class searchimages extends AsyncTask<String,Void,String> {
    Context context;
    /**
     * Dates as entered, expected as dd-MM-yyyy HH:mm:ss; they are parsed only in doInBackground.
     */
    String fromdate,todate;
    /**
     * Created in onPreExecute and passed to GetImageFromURL on success; dismissdialog relies on
     * onPreExecute having run first.
     */
    ProgressDialog progressDialog;
    public searchimages(Context context,String fromdate,String todate){
        this.context=context;
        this.fromdate=fromdate;
        this.todate=todate;
    }
    @Override
    protected void onPreExecute() {
        progressDialog=new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.applogo);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Loading....");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    @Override
    protected String doInBackground(String... params) {
        try {
            String data;
            // Both values are epoch seconds, and 0 means the text did not parse, so a failed parse
            // of either date produces IncorrectDateFormat.
            long fromtime=checkdateformate(fromdate);
            long totime=checkdateformate(todate);
            util.println(null,"fromdate "+fromtime);
            util.println(null,"todate "+totime);
            if(fromtime==0||totime==0){
                data="IncorrectDateFormat";
            }
            else {
				// diff is in seconds, so the 173000 limit sits just above two days (172800 s): a
				// 48-hour range passes and a 49-hour range (176400) is rejected. A to-date earlier
				// than the from-date gives a negative diff and passes this check.
				long diff = totime - fromtime;
				if (diff > 173000) {
					data = "Date range cannot be greater than 2 days";
				} else {
					String empID = util.getpreferencevalue(context, "username");
					String accountID = util.getpreferencevalue(context, "accountID");
					// The query carries the parsed epoch-second values rather than the entered
					// text, plus accountID and empID read from preferences.
					String ur = util.getpreferencevalue(context, "ipaddress") + "/GetUserUploadPhotos.php?accountID=" + accountID +"&fromDate=" + fromtime + "&toDate=" + totime + "&empID=" + empID;
					util.println(null, "url " + ur);
					HttpGet httpGet = new HttpGet(ur);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpGet);
					int status = response.getStatusLine().getStatusCode();
					// Any status other than 200 becomes the Error marker, and the body is read
					// only on 200.
					if (status == 200) {
						util.println(null, "status 200");
						HttpEntity entity = response.getEntity();
						data = EntityUtils.toString(entity);
						util.println(null, "data " + data);
					} else {
						data = "Error";
					}
				}
            }

            return data;


        }
        catch(UnknownHostException uh) {
			// Returned as a marker so that onPostExecute shows the offline message instead of the
			// generic one.
			return "java.net.UnkmownHostException";
       }
        catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
            // null stands for an unexpected failure, and onPostExecute tests for it before any
            // string comparison.
            return null;
        }
		
    }
    @Override
    protected void onPostExecute(String s) {
        try {
            if(s==null){
                util.println( null,"Exception raised");
				dismissdialog();
                util.showinformationDialog(context,"Oops Something Went Wrong","Error");

            }
			else if(s.equalsIgnoreCase("java.net.UnkmownHostException")){
			    util.println( null,"java.net.UnknownHostException may indicate lost internet connection");
				dismissdialog();
				util.showinformationDialog(context,"Oops Something Went Wrong, look's like you are offline","Error");
			}
            else if(s.equalsIgnoreCase("IncorrectDateFormat")){
                util.println( null,"Incorrect date format response ");
				dismissdialog();
                util.showinformationDialog(context,"IncorrectDateFormat found Please select correct date ","ERROR");

            }
            else if(s.equalsIgnoreCase("Date range cannot be greater than 2 days")){
                util.println( null,"Incorrect date format response ");
				dismissdialog();
                util.showinformationDialog(context,"Sorry!\n Date range cannot be greater than 2 days, Please select correct range","ERROR");

            }
            else if(s.equalsIgnoreCase("Error")){
                util.println( null,"Status not equals 200 ");
				dismissdialog();
                util.showinformationDialog(context,"Oops Something went wrong on server side ","ERROR");

            }
            else{
                util.println( null,"success response ");
                // Success path: the raw server body and the still-open dialog go to
                // GetImageFromURL, which runs on its own thread.
                GetImageFromURL gt=new GetImageFromURL(context,s,progressDialog);
                gt.start();
				// The sleep runs on the UI thread and blocks it for 3 seconds before the stats
				// activity starts and the dialog is dismissed.
				Thread.sleep(3000);
                Intent i=new Intent(context,stats.class);
                context.startActivity(i);
				dismissdialog();
            }
                       

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses with the pattern dd-MM-yyyy HH:mm:ss in the default time zone and returns
     * milliseconds / 1000. Any parse error is logged and returns 0, which doInBackground treats as
     * invalid.
     */
    private long checkdateformate(String date){
        long t=0;
        try{
            SimpleDateFormat sf=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date d=sf.parse(date);
            t=d.getTime()/1000;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return  t;
    }
	/**
	 * Dismisses only while the dialog is showing, so a call after it is already gone does nothing.
	 */
	private void  dismissdialog(){
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
