/*
 * Submits a leave request for the signed-in user and shows the outcome in a dialog. doInBackground
 * posts account, employee, leave type, dates, length and description to ApplayLeave.php under the
 * saved ipaddress preference. It returns the first line of a 200 reply, "false : <code>" for other
 * codes, or null on an exception. onPostExecute dismisses the progress dialog and reads the
 * "result" field of the reply as JSON.
 */
package co.torvotro.asset.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import co.torvotro.asset.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class askleave extends AsyncTask<String, Void, String> {
    
    String fromdate; 
    String todate;
    String leavetype;
    String leavelength;
    String description;
    Context context;
    ProgressDialog dialog;
    
    /**
     * The constructor shows a non-cancelable progress dialog at once, so it belongs on the UI
     * thread. Only onPostExecute dismisses the dialog, so the task has to be executed after
     * construction.
     */
    public askleave(Context context,String fromdate,String todate,String leavetype,String leavelength,String description){
        this.fromdate = fromdate; 
        this.todate = todate;
        this.leavetype = leavetype;
        this.leavelength = leavelength;
        this.description = description;
        this.context = context;
        this.dialog = new ProgressDialog(context);
        this.dialog.setTitle("Please Wait..");
        this.dialog.setMessage("Loading...");
        this.dialog.setCancelable(false);
        this.dialog.show();
    }
    
    @Override
    protected String doInBackground(String... strings) {
       
        String response;
        try{
             util.println(null,"asking for leave");
             String ipaddress = util.getpreferencevalue(context,"ipaddress");
            util.println(null,"ipaddress "+ipaddress);
            // The preference is joined directly to the script name, so it must already hold the
            // scheme, host and a trailing slash.
            String ur = ipaddress + "ApplayLeave.php";
            // The stored username is what the server receives as empID.
            String empID = util.getpreferencevalue(context, "username");
             String accountID = util.getpreferencevalue(context, "accountID");
             
            URL url = new URL(ur);

            JSONObject postDataParams = new JSONObject();

            postDataParams.put("accountID", accountID);
            util.println(null, "accountID " + accountID);
            postDataParams.put("empID", empID);
            postDataParams.put("leavetype", leavetype);
            postDataParams.put("fromdate", fromdate);
            postDataParams.put("todate", todate);
            postDataParams.put("description", description);
            postDataParams.put("leavelength",leavelength);

            
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(util.getPostDataString(postDataParams));

            writer.flush();
            writer.close();
            os.close();

            int responseCode = con.getResponseCode();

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
                response = sb.toString();
               
            } else {
                response = "false : " + responseCode;
            }
            
        } catch (Exception e){
            e.printStackTrace();
            // A null response sends onPostExecute to the generic "Something Went Wrong..." dialog.
            response = null;
            
        }
        return response;
    }
    
    @Override
    protected void onPostExecute(String task) {

        try {
           
            if(dialog.isShowing())
                dialog.dismiss();
            
            util.println(null, "response " + task);
            if(task==null)
                util.showinformationDialog(context,"Something Went Wrong...","ERROR");
            else {
                // The body must be a JSON object with a "result" field. Anything else, such as
                // the "false : <code>" of a non-200 reply, throws and the catch says so.
                JSONObject response = new JSONObject(task);
                String result = response.getString("result");
                // The match ignores case; any other result text is shown to the user as the error
                // message.
                if(result.equalsIgnoreCase("Success"))
                    util.showinformationDialog(context,"Your request has been sent. You will get a response if your request has been accepted","Information");
                else
                    util.showinformationDialog(context,result,"Error");
            }
        } catch ( Exception e){
            e.printStackTrace();
            util.showinformationDialog(context,"Something Went Wrong...","ERROR");
        } 
    }
    
}
