/*
 * Signs a user in from an account ID, user name and password. Each field must be non-empty, and
 * util.isNetworkAvailable must report a connection. A background task then posts the fields with a
 * stored token to loginEmp.php under a stored base address. A JSON reply with status "success"
 * starts getaccountdetails, whose completion opens Home, and saves the account ID and user name;
 * any other reply shows a dialog and brings the submit button back. onCreate requests phone,
 * camera, storage and location permissions, and the permission callback either asks again on
 * denial or, on grant, stores the IMEI and may show a Xiaomi autostart prompt.
 */
package co.torvotro.asset;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import co.torvotro.asset.network.getaccountdetails;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Login extends AppCompatActivity {

    /**
     * Request code for the five-permission batch; onRequestPermissionsResult matches on it to tell
     * this batch apart from request 108.
     */
    private static final int REQUEST_READ_PHONE_STATE = 200;//constant used to get permissions

    ProgressBar progressBar;
    EditText accountID,username,password;
    Button submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        util.println(null,"Build Model"+ Build.MODEL);
        progressBar=(ProgressBar)findViewById(R.id.mainprogressbar);
        accountID=(EditText) findViewById(R.id.accountID);
        username=(EditText) findViewById(R.id.username);
        password=(EditText) findViewById(R.id.password);
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        submit=(Button)findViewById(R.id.submit);
        // Only READ_PHONE_STATE is checked, yet five permissions are requested; when phone state
        // is already granted no request is made, whatever the state of the other four.
        if (permissionCheck!=PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Login.this, new String[]{
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
                }, REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * The View argument is not used. Each check below only shows a dialog and returns, so a
     * request starts only when all three fields pass and the network check succeeds.
     */
    public void signin(View v){
        util.println("DEBUG","Sign in button Clicked....");
        try{
            String accountid=accountID.getText().toString();
            String user=username.getText().toString();
            String pass=password.getText().toString();

            // Only the exact strings "" and " " count as empty, so a value of two spaces passes
            // this check and is sent.
            if(accountid==null || accountid.equals("") || accountid.equals(" ")){
                util.showinformationDialog(Login.this,"AccountID cannot be empty","Information");
                accountID.setFocusable(true);
            }else if(user==null || user.equals("") || user.equals(" ")){
                util.showinformationDialog(Login.this,"UserName Cannot be empty","Information");
                username.setFocusable(true);
            }else if(pass==null || pass.equals("") || pass.equals(" ")){
                util.showinformationDialog(Login.this,"Password Cannot be empty","Information");
                password.setFocusable(true);
            }else{
                if(util.isNetworkAvailable(this)){
                    // A new task is built on every tap because an AsyncTask instance can be
                    // executed only once.
                    signin ms=new signin(accountid,user,pass,submit,progressBar,this);
                    ms.execute();
                }else{
                    util.showinformationDialog(Login.this,"Oops \n You don't have an active internet Connection","Information");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A non-static inner class, so onPostExecute can use Login.this for dialogs and startActivity.
     * The credentials arrive through the constructor; the String varargs of doInBackground are
     * ignored.
     */
    public class signin extends AsyncTask<String,Void,String>{
        String accountID,username,password,appTokenID;
        Button signin;
        ProgressBar pb;
        Context context;
        public signin(String accountID, String username, String password, Button signin, ProgressBar pb,Context context) {
            this.accountID = accountID;
            this.username = username;
            this.password = password;
            this.signin = signin;
            this.pb=pb;
            this.context=context;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. Hiding the button blocks a second tap
            // while a request is in flight; only the failure paths in onPostExecute make it
            // visible again.
            pb.setVisibility(View.VISIBLE);
            signin.setVisibility(View.INVISIBLE);
        }
        @Override
        protected String doInBackground(String... strings) {
            util.println("DEBUG","Sign in action....");
            try {
                appTokenID=util.getpreferencevalue(context,"token");
                String ipaddress=util.getpreferencevalue(context,"ipaddress");
                // With no stored base address nothing is sent and null is returned, which
                // onPostExecute reports as "something went wrong". The base is joined to
                // loginEmp.php by plain concatenation, so it must already end with a path
                // separator.
                if(ipaddress!=null){
                    String url=ipaddress+"loginEmp.php";
                    // the credentials and token go in the form body, not in the url
                    util.println("DEBUG","url "+url);
                    List<NameValuePair> form=new ArrayList<>();
                    form.add(new BasicNameValuePair("accountID",accountID));
                    form.add(new BasicNameValuePair("empID",username));
                    form.add(new BasicNameValuePair("empPassword",password));
                    // String.valueOf turns a null token into the text "null" instead of leaving
                    // the field out.
                    form.add(new BasicNameValuePair("appTokenID",String.valueOf(appTokenID)));
                    HttpPost httppost = new HttpPost(url);
                    // UTF-8 sets the charset used to percent-encode non-ASCII characters in the
                    // form.
                    httppost.setEntity(new UrlEncodedFormEntity(form,"UTF-8"));
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(httppost);
                    // Any status other than 200, and any exception during the request, ends in the
                    // null return below.
                    if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){

                        HttpEntity entity = response.getEntity();
                        String s = EntityUtils.toString(entity);
                        System.out.println("data "+s);
                        return s;

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            util.println("DEBUG","response "+s);
            try{
                // A null, empty or single-space body takes the error branch instead of being
                // parsed.
                if(s!=null && !s.equals(" ") && !s.equals("")){

                    JSONObject parentObject=new JSONObject(s);
                    // A body that is not JSON, or one without a "status" key, throws here and is
                    // handled by the catch below with the same dialog as an empty reply.
                    String status=parentObject.getString("status");

                    if(status.equalsIgnoreCase("success")){//login success
                        // The anonymous subclass calls getaccountdetails' own onPostExecute first
                        // and only then hides the bar and starts Home. On this success path the
                        // submit button is never made visible again.
                        getaccountdetails ga=new getaccountdetails(context,accountID){
                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);
                                // Home opens once the account settings are stored
                                pb.setVisibility(View.INVISIBLE);
                                Intent i=new Intent(context,Home.class);
                                startActivity(i);
                            }
                        };
                        // execute returns at once, so the two values below are saved while the
                        // details request is still running.
                        ga.execute();
                        System.out.println("Login successful");
                        util.addpreferences(context,"accountID",accountID);
                        util.addpreferences(context,"username",username);
                    }else{

                        util.println("DEBUG","login failed ");
                        // Hides the progress bar before the dialog and shows the button again
                        // afterwards, so the user can retry.
                        pb.setVisibility(View.INVISIBLE);
                        util.showinformationDialog(Login.this,"Incorrect Login Credentials..","Information");
                        signin.setVisibility(View.VISIBLE);

                    }

                }else{
                    util.println("DEBUG", "null value response "+s);

                    util.showinformationDialog(Login.this,"something went wrong...","Information");
                    pb.setVisibility(View.INVISIBLE);
                    signin.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
                util.showinformationDialog(Login.this,"something went wrong...","Information");
                pb.setVisibility(View.INVISIBLE);
                signin.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System.exit(0) ends the whole process, not just this activity, so every other component
        // running in the same process stops too.
        finish();
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // Only grantResults[0] decides this branch. Both request sites put
                // READ_PHONE_STATE first, so the camera, storage and location results are never
                // checked here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    util.println("DEBUG", "permission granted ..");
                    // On API 23 and above, fine location is requested again under code 108, and
                    // its result arrives in case 108 below. ask() runs immediately after, so its
                    // dialog can open while that request is still pending.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                requestPermissions(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, 108);
                    }

                    //store the IMEI so that the other activities can read it
                    util.addpreferences(Login.this,"IMEI",util.getIMEI(Login.this));
                    ask();

                } else {
                    util.println("DEBUG", "permission denied ");
                    // The dialog cannot be cancelled, so OK is the only way out, and OK requests
                    // the same five permissions again. A user who keeps denying keeps returning to
                    // this dialog.
                    final AlertDialog alertdialog = new AlertDialog.Builder(Login.this).create();
                    alertdialog.setTitle("Error ");
                    alertdialog.setMessage("Permission is needed ..\n Please enable ");
                    alertdialog.setCancelable(false);
                    alertdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertdialog.dismiss();
                            ActivityCompat.requestPermissions(Login.this, new String[]{
                                    android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.CAMERA,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION
                            }, REQUEST_READ_PHONE_STATE);

                         }
                    });
                    alertdialog.show();
                }
                break;
            case 108:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


                }
            }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * Shows the autostart instructions only when the manufacturer is Xiaomi, compared
     * case-insensitively, and the model is not "Mi A1"; every other device gets nothing.
     */
    public void ask(){
        if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi") ){
            if(Build.MODEL.equalsIgnoreCase("Mi A1")){
                util.println("DEBUG","Mi A1 phone ");
            }else{
                util.println("DEBUG","Xiaomi phone.......");

                final AlertDialog alertdialog = new AlertDialog.Builder(Login.this).create();
                alertdialog.setTitle("Allow");
                alertdialog.setIcon(R.drawable.applogo);
                // The dialog cannot be cancelled, and AlertDialog buttons dismiss it after a
                // click, so OK both closes it and opens the MIUI autostart screen through an
                // explicit component name.
                alertdialog.setCancelable(false);
                alertdialog.setMessage("Please give autostart permission to allow application work properly on your MI Phone and also change permission in Settings,Battery,Manage apps,choose apps,asset app track,battery usage from  from MIUI Battery saver to No restriction inorder to work properly");
                alertdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        startActivity(intent);
                    }
                });
                alertdialog.show();

            }
        }

    }
}
