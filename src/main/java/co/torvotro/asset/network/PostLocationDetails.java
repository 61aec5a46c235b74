/*
 * Posts one location event as form data to a URL and records the outcome on the eventdata row.
 * doInBackground first looks up the row by its time; if its status is already "sent" it skips the
 * network and returns "CANCEL". Otherwise it posts account, device, position, battery level, time,
 * heading and speed and returns the first line of a 200 reply. onPostExecute marks the row with
 * the given ID "sent" for any non-null result, CANCEL included, and leaves it unchanged on null.
 */
package co.torvotro.asset.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PostLocationDetails extends AsyncTask<String, Void, String> {

    String accountID, username,IMEI;
    double latitude,longitude,heading,speed;
    /**
     * ID names the row that onPostExecute updates, while the status lookup before posting uses
     * timestamp instead.
     */
    int blevel,ID;
    long timestamp;
    Context context;

    public PostLocationDetails(
            String accountID, String username, String IMEI, double latitude,
            double longitude, double heading, double speed, int blevel, long timestamp,Context context,
            int ID
    ){
        this.accountID = accountID;
        this.username = username;
        this.IMEI=IMEI;
        this.latitude = latitude;
        this.longitude = longitude;
        this.heading = heading;
        this.speed = speed;
        this.blevel = blevel;
        this.timestamp = timestamp;
        this.context =context;
        this.ID =ID;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        
        try{
            
            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();

            String status ;
            boolean reqcancel = false;

            // The time column is compared with the timestamp as text, and only the first matching
            // row's status is checked.
            Cursor cu = sqdb.rawQuery("select status from eventdata where time='"+timestamp+"'",null);
            if(cu.moveToNext()) {

                status = cu.getString(cu.getColumnIndex("status"));
                System.out.println("status of Event: "+status);
                // The status match ignores case; "notsent", any other value or no matching row
                // leads to posting.
                if(status.equalsIgnoreCase("sent"))
                    reqcancel = true;
            }
            cu.close();
            sqdb.close();
            db.close();
            
            
            
            if(reqcancel)
                result = "CANCEL";
            else {
                System.out.println("Posting Location Details ...... ");

                System.out.println("url " + params[0]);
                // params[0] must be the target URL; a missing or malformed one throws, and the
                // task ends with null.
                URL url = new URL(params[0]);
            
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("accountID",accountID);
                System.out.println("accountID " + accountID);
                postDataParams.put("imei",IMEI);
                System.out.println("IMEI " + IMEI);
                postDataParams.put("vehicleID",username);
                System.out.println("username " + username);
                postDataParams.put("blevel",blevel);
                System.out.println("blevel " + blevel);
                postDataParams.put("lat",latitude);
                System.out.println("latitude "+latitude);
                postDataParams.put("lng",longitude);
                System.out.println("longitude "+longitude);
                postDataParams.put("time",timestamp);
                System.out.println("time "+timestamp+" = "+util.getdate(timestamp,"dd-MM-yyyy hh:mm:ss a"));
                postDataParams.put("heading",heading);
                System.out.println("heading "+heading);
                postDataParams.put("speed",speed);
                System.out.println("speed "+speed);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is whatever util.getPostDataString builds from the JSON fields, written
                // as UTF-8.
                writer.write(util.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = con.getResponseCode();

                // Any other response code leaves result null, so the row stays unsent. A 200 with
                // an empty body gives "", which still counts as sent.
                if (responseCode == 200) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    con.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line;
                    // only the first line of the response is used
                    if ((line = in.readLine()) != null) {

                        sb.append(line);
                    }

                    in.close();
                    result = sb.toString();
                }
                
            }

        } catch(Exception e){
            System.out.println("Exception raised inserting into db ");
            util.println("EXCEPTION","Exception raised inserting into db "+e.getMessage());
            e.printStackTrace();
        }
        
        return result;
    }

    @Override
    protected void onPostExecute(String response) {
            
        util.println(null,"on post execute response "+response);
        
        String status;

        if(response==null)
        status = "notsent";
        else
        status = "sent";

        // A null result, from an exception or a non-200 reply, writes nothing and leaves the row's
        // status as it was.
        if(response!=null)
        {   
            
            if(response.equalsIgnoreCase("CANCEL"))
                util.println("DEBUG","req CANCEL status found means data for same timestamp already sent changing status for same ID");

            try {
                util.println("DEBUG", "Changing status for event ID " + ID + " status " + status);
                Database db = new Database(context);
                SQLiteDatabase sqdb = db.getWritableDatabase();
                String sql = "update eventdata set status='" + status + "' where ID='" + ID + "'";
                sqdb.execSQL(sql);
                
                sqdb.close();
                db.close();
                
            }catch (Exception e){
                e.printStackTrace();
            }
            
        }
    }
}
