/*
 * Fetches pending admin messages over a plain TCP socket and stores them in the local chat store.
 * doInBackground sends "admin^accountID^username^timestamp#" to the server address and port from
 * resources, then reads the reply up to the first '#'. onPostExecute splits the reply at '^' into
 * a message list and a timestamp list, each separated by '{'. It inserts each non-empty message,
 * decoded with util.asciitotext and marked as from "admin", together with the timestamp at the
 * same index.
 */
package co.torvotro.asset.javaclases;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import co.torvotro.asset.Database.chatdata;
import co.torvotro.asset.R;
import co.torvotro.asset.util;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Scanner;

public class getmessagesfromadmin extends AsyncTask<String,Void,String> {
    String empid;
    Context context;
    ProgressDialog dialog;
    String msg;
    long timestamp ;


    public getmessagesfromadmin(Context context) {
        this.context=context;
        dialog = new ProgressDialog(context);
        timestamp=new Date().getTime();
        // Converts milliseconds to whole seconds by integer division; for example 5999 ms becomes
        // 5.
        timestamp=timestamp/1000;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String text=null;
        Socket serversocket=null;
        try{

            // Also saved in the field, because onPostExecute uses it as the receiver of every
            // inserted message.
            empid=util.getpreferencevalue(context,"username");
            System.out.println(empid);
            String accountID=util.getpreferencevalue(context,"accountID");

            String serveripaddress = context.getResources().getString(R.string.serverip);
            String serverportnumber=context.getResources().getString(R.string.serverport);

            serversocket=new Socket(serveripaddress, Integer.parseInt(serverportnumber));
            System.out.println("socket created successfully... ");
            DataOutputStream toserver = new DataOutputStream(serversocket.getOutputStream());
            System.out.println("current timestamp "+timestamp);
            String modifiedsentence="admin"+'^'+accountID+'^'+empid+'^'+timestamp+'#';
            System.out.println("data to server "+modifiedsentence);
            toserver.writeBytes(modifiedsentence);

            InputStream inFromServer = serversocket.getInputStream();
            // The Scanner returns the text before the first '#'; if the server closes without
            // sending any text, next() throws, the catch runs and the method returns null.
            String response = new Scanner(inFromServer, "UTF-8").useDelimiter("#").next();
            System.out.println("response from server "+response);
            if(response!=null){
                text=response.trim().replace("\\$","").replace("#","");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            // closing the socket closes its streams too
            try {
                // Runs on success and on failure, and closing the socket also closes both of its
                // streams.
                if (serversocket != null) serversocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (result != null && !result.equals(" ") && !result.equals("")) {
                System.out.println("data received is not null value... ");
                // Example: "hi{ok^100{200" gives data ["hi{ok", "100{200"], so "hi" is stored with
                // 100 and "ok" with 200.
                String[] data = result.split("\\^");

                if(data.length>0){
                    String[] messagesarray = data[0].split("\\{");
                    String[] timestampsarray = data[1].split("\\{");

                    chatdata ch = new chatdata();
                    for(int i=0;i<messagesarray.length;i++){
                        if(messagesarray[i].equalsIgnoreCase("") || messagesarray[i].equalsIgnoreCase(" ") || messagesarray[i]==null || messagesarray[i].equalsIgnoreCase("^") )
                        {

                        }
                        else {

                            // Message i is paired with timestamp i, so both lists must have the
                            // same order and length.
                            ch.insertdata(context, util.asciitotext(messagesarray[i].replace("^","")), "admin", empid, timestampsarray[i].replace("^",""), "true");
                        }
                    }

                }
            }
        }
        catch (Exception e){
            // The first exception stops the loop, and the remaining messages are not inserted.
            e.printStackTrace();
        }
    }
}
