/*
 * Sends one chat message to a server over a raw TCP socket and stores it in the local chat table.
 * The task runs senddata off the main thread. On a "true" reply it returns "success", and
 * onPostExecute inserts the row flagged "true"; otherwise senddata itself inserts it flagged
 * "false". Both paths call checkdata first, so a message whose non-zero messageid is already in
 * the table is not stored twice. The timestamp is fixed at construction and used both in the wire
 * record and in the stored row.
 */
package co.torvotro.asset.javaclases;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import co.torvotro.asset.Database.chatdata;
import co.torvotro.asset.R;
import co.torvotro.asset.util;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Date;
import java.util.Scanner;

/**
 * Sends one chat message over a TCP socket and records it in the chat table, flagged "true" if
 * delivered and "false" if it was not.
 */
public class socket extends AsyncTask<String, Void, String>{

    String msg, empid;
    Context context;
    long timestamp;
    String response;
    /**
     * A messageid of 0 turns off the duplicate check in checkdata, so such a message is always
     * inserted.
     */
    int messageid;

    public socket(String msg, Context context ,int messageid){
        
        this.msg = msg;
        this.context = context;
        this.messageid = messageid;
         // Seconds since the epoch: the millisecond time divided by 1000.
         timestamp = new Date().getTime()/1000;
    }
    
    @Override
    protected String doInBackground(String... params) {
        
        // senddata returns true only on a "true" reply. A null result makes onPostExecute store
        // nothing, because senddata has already stored the "false" row.
        if(senddata(msg,context))
            return "success";
        
        return null;
    }
    
    public boolean senddata(String msg, Context context) {
        Socket serversocket = null;
        try{
           
            // empid is kept in a field because the not-delivered path and onPostExecute also
            // store it.
            empid = util.getpreferencevalue(context, "username");
            System.out.println(empid);
            String serveripaddress = context.getResources().getString(R.string.serverip);
            String serverportnumber = context.getResources().getString(R.string.serverport);
            serversocket = new Socket(serveripaddress,Integer.parseInt(serverportnumber));
            System.out.println("socket created successfully... ");
            DataOutputStream toserver;
            toserver = new DataOutputStream(serversocket.getOutputStream());
            
            System.out.println("current timestamp "+timestamp);
            String accountID = util.getpreferencevalue(context, "accountID");
            // Wire record is accountID^empid^text^timestamp followed by '#', with the message text
            // first passed through util.texttoascii.
            String modifiedsentence =accountID+"^"+ empid+"^"+util.texttoascii(msg)+"^"+timestamp + '#';
            System.out.println("data to server "+modifiedsentence);
            toserver.writeBytes(modifiedsentence);
            InputStream in = serversocket.getInputStream();
            
            // Reading input stream from response.
            Scanner s = new Scanner(in, "UTF-8");
            // Scanner.next blocks until the server sends a whitespace-delimited token. If the
            // stream ends without one it throws, the generic catch takes it, and the message is
            // stored as not delivered.
            response = s.next(); //get response from server
            System.out.println("response from server "+response);
            // Any other reply, or a "true" in different case only, is compared ignoring case;
            // everything not equal to "true" falls through to the not-delivered path.
            if(response.equalsIgnoreCase("true")) {
                
                return true;
            }
            
        } catch (ConnectException e){
            System.out.println("Connection Exception occured....");   
            System.out.println("Network Available");
        }
        catch (Exception e){
          e.printStackTrace();
        }
        finally {
            // closing the socket closes its stream and the scanner's input too
            try {
                if (serversocket != null) serversocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Not delivered (no connection, no reply or a refusal): the message is stored with flag
        // "false", unless a row with the same non-zero messageid already exists.
        if(!checkdata()) {
            System.out.println("data is not present inserting data....");
            chatdata ch = new chatdata();
            ch.insertdata(context,msg,empid,"admin",Long.toString(timestamp),"false");

        }
        return false;
    }
    
    @Override
    protected void onPostExecute(String s) {
         
        if(s!=null){
            try {
                System.out.println("Success case ");
                if(!checkdata()) {
                    chatdata ch = new chatdata();
                    ch.insertdata(context, msg, empid, "admin", Long.toString(timestamp), "true");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Walks every row of the chat table and returns true only when a row's messageid equals this
     * object's messageid and both are non-zero; the row's timestamp is only printed. An empty
     * table or any exception gives false, which lets the callers insert.
     */
    private boolean checkdata() {
        try {
            chatdata ch = new chatdata();
            Cursor cu = ch.getAllData(context, "chat");
            if (cu.moveToFirst()) {
                do {

                    String timestamp = cu.getString((cu.getColumnIndex("timestamp")));
                    int messageid = cu.getInt((cu.getColumnIndex("messageid")));
                    System.out.println("time stamp " + timestamp + "this.timestamp " + this.timestamp);
                    if (messageid != 0) {
                        if((messageid==this.messageid) && (this.messageid !=0)){
                            System.out.println("data is present");
                            cu.close();
                            return true;
                        }
                    }

                } while (cu.moveToNext());
                System.out.println("data not available .. ");
            }
            cu.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        
        return false;
    }
    
}
