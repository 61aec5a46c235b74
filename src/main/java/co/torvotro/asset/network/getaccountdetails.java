/*
 * Fetches the account's tracking settings from the server in the background and saves them as
 * extras through util. doInBackground first writes fixed default values, then requests
 * accountSetting.php with the given account ID and the stored username. It returns the body only
 * for status 200 and null otherwise. onPostExecute runs on the UI thread with that result and
 * overwrites individual defaults with the non-blank fields of a comma-separated "status" string.
 */
package co.torvotro.asset.network;

import android.content.Context;
import android.os.AsyncTask;

import co.torvotro.asset.util;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import org.json.JSONObject;

public class getaccountdetails extends AsyncTask<String, Void, String> {

    /**
     * Sent as the accountID query parameter; the user ID is not passed in but read from the
     * "username" preference.
     */
    String accountID;
    Context context;

    public getaccountdetails(Context context, String accountID) {
        this.context = context;
        this.accountID = accountID;
    }

    @Override
    protected String doInBackground(String... strings) {
        util.println("DEBUG", "Getting Account Settings Details.....");
        // The defaults are written before the request, so they stay in effect whenever the request
        // fails or the response cannot be parsed; onPostExecute only replaces single keys.
        util.addextras(context, "trackingstarttime", "08:00:00 AM");
        util.addextras(context, "trackingstoptime", "06:00:00 PM");
        util.addextras(context, "accuracy", "300");
        util.addextras(context, "eventtime", "30000");
        util.addextras(context, "dutyintime", "09:00:00 AM");
        util.addextras(context, "dutyouttime", "06:00:00 PM");
        try {
            String ipaddress = util.getpreferencevalue(context, "ipaddress");
            String userID = util.getpreferencevalue(context, "username");
            // The stored address is used as a plain prefix, so it must already hold the scheme and
            // a trailing slash; query values are concatenated without URL encoding.
            String url = ipaddress + "accountSetting.php?" + "accountID=" + accountID + "&" + "userID=" + userID;
            util.println("DEBUG", "url " + url);
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpGet);
            // Any status other than 200 falls through to return null.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                util.println("DEBUG", "data " + data);
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result reaches onPostExecute, whose parsing sits inside try/catch, so the
        // defaults written above are kept.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        util.println("DEBUG", "on Post Execute.... " + s);
        try {
            util.println("DEBUG", "ouput " + s);
            JSONObject obj = new JSONObject(s);
            String output = obj.getString("status");
            // Fields by position: 0 accuracy, 1 eventtime, 2 tracking start, 3 tracking stop, 4
            // duty in, 5 duty out. For example "250,15000,09:00:00 AM,07:00:00 PM,09:30:00
            // AM,06:30:00 PM" sets all six keys. String.split drops trailing empty fields, so
            // "250,15000,,,," yields only two elements.
            String[] data = output.split(",");
            util.println("DEBUG", "data[0] " + data[0] + " data " + data.length);
            util.println("DEBUG", "data[1] " + data[1]);
            if (data.length > 1) {
                // A field that is empty or a single space is skipped, so "250,,x,y" keeps the
                // default eventtime.
                if (data[0] != null && !data[0].equalsIgnoreCase(" ") && !data[0].equalsIgnoreCase("")) {
                    util.addextras(context, "accuracy", data[0]);
                }
                if (data[1] != null && !data[1].equalsIgnoreCase(" ") && !data[1].equalsIgnoreCase("")) {
                    util.addextras(context, "eventtime", data[1]);
                }
                if (data[2] != null && !data[2].equalsIgnoreCase(" ") && !data[2].equalsIgnoreCase("")) {
                    util.addextras(context, "trackingstarttime", data[2]);
                }
                if (data[3] != null && !data[3].equalsIgnoreCase(" ") && !data[3].equalsIgnoreCase("")) {
                    util.addextras(context, "trackingstoptime", data[3]);
                }
            }
            // Duty times are read only when more than four fields arrived.
            if (data.length > 4) {

                if (data[4] != null && !data[4].equalsIgnoreCase(" ") && !data[4].equalsIgnoreCase("")) {
                    util.addextras(context, "dutyintime", data[4]);
                }
                if (data[5] != null && !data[5].equalsIgnoreCase(" ") && !data[5].equalsIgnoreCase("")) {
                    util.addextras(context, "dutyouttime", data[5]);
                }
            }
        } catch (Exception e) {
            // Keys written before an exception stay written; the rest keep their earlier values.
            e.printStackTrace();
        }
    }
}
