/*
 * Turns a Location into a readable address by requesting reverse-geocoding JSON and taking its
 * display_name field. If the first server fails, it falls back once to a second server with the
 * same query. On success, onPostExecute stores the address and the fetch time in preferences. For
 * a nonzero timestamp it also starts an update thread carrying the address and that timestamp. A
 * null result from any failure path is only logged.
 */
package co.torvotro.asset.network;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import co.torvotro.asset.javaclases.update;
import co.torvotro.asset.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class updatelocationaddress extends AsyncTask<String, Void, String> {
    Context context;
    Location location;
    /**
     * Time of the fix that the address belongs to; 0 means only the preferences are updated.
     */
    long timestamp;

    public updatelocationaddress(Context context, Location location, long timestamp) {
        this.context = context;
        this.location = location;
        this.timestamp = timestamp;
    }
    /**
     * result, output and full are fields shared by both attempts. full is reset before each read,
     * so the second attempt does not append to the first reply.
     */
    String result;
    String output="";
    String full="";
    int retrycount=0;
    @Override
    protected String doInBackground(String... strings) {
        try{
            // The query asks for one English result with address details at zoom 18 for the fix's
            // latitude and longitude.
            URL url=new URL("http://geo1.company.example/nominatim/reverse.php?format=json&limit=1&accept-language=en&addressdetails=1&zoom=18&email=&lat="+location.getLatitude()+"&lon="+location.getLongitude());
            System.out.println(url);
            util.println( null,url+"");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // A non-200 reply, like a refused connection, a timeout or an unknown host, is an
            // IOException, which sends the request to the second server.
            if (conn.getResponseCode() != 200) {
                throw new IOException("Failed : HTTP error code : "
                        + conn.getResponseCode());
            }
            full="";
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    (conn.getInputStream())));


            // Lines are joined without newlines. JSON treats line breaks as whitespace, so parsing
            // is unaffected unless a break falls inside a string.
            while ((output = br.readLine()) != null) {
                full+=output;
            }
            System.out.println(full);
            util.println( null,full);
            JSONObject json=new JSONObject(full);
            // getString throws JSONException when display_name is absent, so a JSON error reply
            // from the first server also reaches a fallback.
            result=json.getString("display_name");
            System.out.println(result);
            util.println( null,result);
            return result;
        }

        catch (IOException e){
            util.println( "ERROR",e.getMessage());
            System.out.println("may be url problem");
            util.println( "ERROR","url problem");
            // Incremented on each fallback; the fallback itself runs once, with no loop.
            retrycount++;
            try{
                URL url=new URL("http://geo2.company.example/nominatim/reverse.php?format=json&limit=1&accept-language=en&addressdetails=1&zoom=18&email=&lat="+location.getLatitude()+"&lon="+location.getLongitude());
                System.out.println(url);
                util.println( null,url+"");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                if (conn.getResponseCode() != 200) {
                    // On the second server a non-200 throws RuntimeException, which the catch just
                    // below turns into null, so no further retry happens.
                    throw new RuntimeException("Failed : HTTP error code : "
                            + conn.getResponseCode());
                }
                full="";
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        (conn.getInputStream())));


                while ((output = br.readLine()) != null) {
                    full+=output;
                }
                System.out.println(full);
                util.println( null,full);
                JSONObject json=new JSONObject(full);
                result=json.getString("display_name");
                System.out.println(result);
                util.println( null,result);
                return result;
            }

            catch (Exception ee){
                util.println( "ERROR",ee.getMessage());
                ee.printStackTrace();
                return null;
            }

        }
        catch (JSONException ee){
            // A first-server body that is not valid JSON or lacks display_name gets the same
            // single retry on the second server as a network failure.
            System.out.println("JSON EXCEPTION d \n"+ee.getMessage());
            util.println( "ERROR",ee.getMessage());
            retrycount++;
            try{
                URL url=new URL("http://geo2.company.example/nominatim/reverse.php?format=json&limit=1&accept-language=en&addressdetails=1&zoom=18&email=&lat="+location.getLatitude()+"&lon="+location.getLongitude());
                System.out.println(url);
                util.println( null,url+"");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                if (conn.getResponseCode() != 200) {
                    throw new RuntimeException("Failed : HTTP error code : "
                            + conn.getResponseCode());
                }
                full="";
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        (conn.getInputStream())));


                while ((output = br.readLine()) != null) {
                    full+=output;
                }
                System.out.println(full);
                util.println( null,full);
                JSONObject json=new JSONObject(full);
                result=json.getString("display_name");
                System.out.println(result);
                util.println( null,result);
                return result;
            }

            catch (Exception e){
                e.printStackTrace();
                util.println( "ERROR",e.getMessage());
                return null;
            }

        }


        catch (Exception e){
            // Any other exception, such as one from a null location, ends the task with null and
            // no retry.
            e.printStackTrace();
            util.println( "ERROR",e.getMessage());
            return null;
        }

    }

    @Override
    public void onPostExecute(String result) {
        try{
            if (result==null){
                System.out.println("Something Went Wrong .... ");
                util.println( "ERROR","Something Went Wrong .... ");
            }
            else{
                System.out.println("updating UI with ADDRESS");
                // The fetch time and address are saved before the update thread starts, so they
                // record the latest successful lookup even when timestamp is 0.
                long time=util.getcurrentepoch();
                System.out.println("time "+time);
                util.addpreferences(context,"lastaddressfetchtime",""+time);
                util.addpreferences(context,"lastknownaddress",result);
                if(timestamp!=0){
                    // update receives the original fix time rather than the fetch time, so the
                    // address is tied to when the location was taken.
                    update up=new update(context,result,timestamp);
                    up.start();
                }

            }

        }
        catch (Exception e){
            e.printStackTrace();
            util.println( "ERROR",e.getMessage());
        }
    }


}
