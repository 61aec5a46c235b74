/*
 * Posts the user's rating and feedback text to FeedBack.php together with account, employee, IMEI
 * and device details (Android release, brand and model). After a successful reply it opens an
 * email chooser with the feedback message and the current day's log file attached. The network
 * call happens in doInBackground. All dialogs, preferences and the email intent are handled in
 * onPostExecute on the UI thread.
 */
package co.torvotro.asset.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import co.torvotro.asset.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class submitreview extends AsyncTask<String, Void, String> {
    Context context;
    String userinput;
    String rating;

    public submitreview(String userinput, String rating, Context context) {
        this.userinput = userinput;
        this.rating = rating;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String androidversion=Build.VERSION.RELEASE;
            String mobilebrand=Build.BRAND;
            String model=Build.MODEL;
            util.println(null,"submitting user review");
            String ipaddress=util.getpreferencevalue(context,"ipaddress");
            String ur=ipaddress+"/FeedBack.php";
            util.println(null,"url "+ur);
            URL url=new URL(ur);
            // The JSONObject only gathers the key/value pairs, and util.getPostDataString turns
            // them into the text written to the request body.
            JSONObject postDataParams=new JSONObject();
            String accountID=util.getpreferencevalue(context,"accountID");
            String username=util.getpreferencevalue(context,"username");
            String IMEI=util.getpreferencevalue(context,"IMEI");
            // JSONObject.put with a null value removes the key, so a preference that was never
            // stored leaves that field out of the request.
            postDataParams.put("accountID",accountID);
            postDataParams.put("empID",username);
            postDataParams.put("imei",IMEI);
            postDataParams.put("rating",rating);
            postDataParams.put("description",userinput);
            postDataParams.put("androidversion",androidversion);
            postDataParams.put("mobile",mobilebrand+"-"+model);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            // setDoOutput must be set before getOutputStream. getResponseCode is called after the
            // body is flushed and closed, and it waits for the server's reply.
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(util.getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            int responseCode=con.getResponseCode();


            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader in=new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line="";
                // Only the first line of the reply is read. An empty reply yields an empty string,
                // which onPostExecute counts as success.
                if((line = in.readLine()) != null) {
                    sb.append(line);

                }
                in.close();
                return sb.toString();

            }
            else {
                // A non-200 reply returns "false : <code>" and an exception returns null.
                // onPostExecute reports both as a failure.
                return "false : "+responseCode;
            }
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    @Override
    public void onPostExecute(String result) {
        try{
            util.println(null,"response "+result);
            // A server body that itself begins with "false : " is also treated as a failure.
            if(result==null || result.startsWith("false : ")){
                util.showinformationDialog(context,"Oops Something Went Wrong","Error");
                return;
            }
            // The thank-you dialog and the "feedback" preference are set once the server has the
            // feedback.
            util.showinformationDialog(context,"Thank you for submitting valuable feedback ","Information");
            util.addpreferences(context,"feedback","submit");
            // The file name is built from today's date through util.getdateepoch, so only the
            // current day's log is attached, and the code does not check that the file exists.
            String filename=Environment.getExternalStorageDirectory().getAbsolutePath() + "/assettrack/logs/" + util.getdateepoch(util.getcurrentdateString(null),null)+".log";
            util.println(null,"Sending email... attaching log file "+filename);
            Uri fileuri;
            File filelocation=new File(filename);
            String accountID=util.getpreferencevalue(context,"accountID");
            String username=util.getpreferencevalue(context,"username");
            // The message repeats the rating, user, account and text, so the email stands on its
            // own even without the attachment.
            String message="Feedback of rating "+rating+" was given by user "+username+" of "+accountID+"\nUser input: "+userinput;
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                fileuri= FileProvider.getUriForFile(context,"co.torvotro.asset.provider",filelocation);
            }
            else {
                fileuri= Uri.fromFile(filelocation);
            }
            emailIntent.setType("vnd.android.cursor.dir/email");
            // The array holds one element whose text lists all recipients separated by commas.
            String to[] = {"support@company.example,staff1@company.example,staff2@company.example,staff3@company.example"};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_STREAM, fileuri);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

// the mail subject
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Asset Track Feedback by user "+username);
            // The chooser lets the user pick a mail app. It is reached only after the failure
            // check above has passed.
            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
        catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());

        }

    }



}
