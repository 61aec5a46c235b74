package co.torvotro.asset.network;

import android.content.Context;
import android.os.AsyncTask;

import co.torvotro.asset.util;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * Asks the server for the latest app version and, when it differs from the installed one, raises
 * the "Update" notification that opens the store page.
 */
public class checkversion extends AsyncTask<String, Void, String> {
    Context context;

    public checkversion(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String url = util.getpreferencevalue(context, "ipaddress") + "appversion.php";
            util.println("DEBUG", "url " + url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity()).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on an exception or on any status other than 200.
        return null;
    }

    @Override
    protected void onPostExecute(String latest) {
        util.println(null, "latest version " + latest + " installed " + util.getappversion(context));
        if (latest != null && !latest.equals("") && !latest.equals(util.getappversion(context))) {
            util.triggernotification(context, "Update Available", "Asset Track version " + latest + " is available, please update");
        }
    }
}
