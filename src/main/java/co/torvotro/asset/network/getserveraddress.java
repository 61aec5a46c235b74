package co.torvotro.asset.network;

import android.content.Context;
import android.os.AsyncTask;

import co.torvotro.asset.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the URL in params[0] for the base address of the company API and stores it as the
 * "ipaddress" preference, which every other request is built on.
 */
public class getserveraddress extends AsyncTask<String, Void, String> {
    Context context;

    public getserveraddress(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            util.println(null, "Getting server address from " + params[0]);
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setRequestMethod("GET");
            // Only an HTTP 200 body is an address; anything else leaves the preference alone.
            if (conn.getResponseCode() == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                String address = sb.toString().trim();
                util.addpreferences(context, "ipaddress", address);
                util.println(null, "server address " + address);
                return address;
            }
            util.println("ERROR", "server address not found : HTTP " + conn.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", e.getMessage());
        }
        return null;
    }
}
