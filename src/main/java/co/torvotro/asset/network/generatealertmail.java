/*
 * Sends the given message as a URL-encoded "message" query parameter in a GET request to the URL
 * passed as the first parameter. It returns the body of a 200 reply, or null on any other code or
 * on an exception. No onPostExecute is defined, so the result is only seen by a caller that reads
 * it through AsyncTask.get.
 */
package co.torvotro.asset.network;

import android.os.AsyncTask;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URLEncoder;

public class generatealertmail extends AsyncTask<String, Void, String> {
    
    String message;
    
    public generatealertmail(String message){
        this.message =message;
    }
    
    @Override
    protected String doInBackground(String... params) {
        try {
            // URLEncoder uses form encoding, so spaces become '+': "gps lost" is sent as
            // message=gps+lost.
            String url = params[0]+"?message="+ URLEncoder.encode(message, "UTF-8");
            System.out.println("url "+url);
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httpGet);
            int status = httpResponse.getStatusLine().getStatusCode();
            System.out.println("status "+status);
            if(status==200) {
                // write response to log
                HttpEntity httpEntity = httpResponse.getEntity();
                // EntityUtils.toString reads the whole body, unlike the posting tasks, which keep
                // only the first line.
                String data = EntityUtils.toString(httpEntity);
                System.out.println("data "+data);
                return data;
            } 
           
        } catch (Exception e) {
            // Log exception
            e.printStackTrace();
            
        }
        return null;
    }
}
