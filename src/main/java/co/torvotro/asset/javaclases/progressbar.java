/*
 * Decides the first screen after a short check. onPreExecute shows the progress bar and hides the
 * optional retry button. doInBackground reads network availability and then waits five seconds.
 * onPostExecute routes by network state and whether a "username" preference exists, across four
 * branches. These lead to terms and conditions, Home with background sync, Home without sync, or
 * the no-internet screen.
 */
package co.torvotro.asset.javaclases;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import co.torvotro.asset.Home;
import co.torvotro.asset.R;
import co.torvotro.asset.TermsAndConditions;
import co.torvotro.asset.network.getaccountdetails;
import co.torvotro.asset.network.getserveraddress;
import co.torvotro.asset.network.offlinechat;
import co.torvotro.asset.network.offlineimageupload;
import co.torvotro.asset.network.offlinevideoupload;
import co.torvotro.asset.network.sendlocationdetails;
import co.torvotro.asset.nointernet;
import co.torvotro.asset.util;

public class progressbar extends AsyncTask<Void, Void, Void> {
    ProgressBar pb;
    Context context;
    Button tryagain=null;
    boolean network;

    /**
     * Without a retry button, tryagain stays null and the visibility calls on it are skipped.
     */
    public progressbar(Context context, ProgressBar pb) {
        this.pb=pb;
        this.context=context;
    }

    public progressbar(Context context, ProgressBar pb, Button tryagain) {
        this.pb=pb;
        this.context=context;
        this.tryagain=tryagain;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pb.setVisibility(View.VISIBLE);
        if(tryagain!=null)
            tryagain.setVisibility(View.INVISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try{
            network=util.isNetworkAvailable(context);
            // Network availability is read before the five-second wait, so routing uses the state
            // from the start of the wait.
            Thread.sleep(5000);
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try{
            super.onPostExecute(result);
            pb.setVisibility(View.INVISIBLE);
            System.out.println("On Post Execute... ");
            String username = util.getpreferencevalue(context,"username");

            // With network and no stored username, it fetches the server address from the URL
            // resource and opens the terms screen.
            if(network==true && username==null){
                util.println("DEBUG","Network Available & first login\n redirecting to terms and conditions ");
                getserveraddress gt = new getserveraddress(context);
                gt.execute(context.getResources().getString(R.string.getserveripaddressurl));
                Intent i = new Intent(context, TermsAndConditions.class);
                context.startActivity(i);
            }
            else if(network && username!=null){
                util.println("DEBUG","Network Available & already logged in \n redirection to Camera");
                removepreviouslogfiles rpl = new removepreviouslogfiles(context);
                rpl.start();
                removepreviouseventdata rpe = new removepreviouseventdata(context);
                rpe.start();
                offlinechat ofc = new offlinechat(context);
                ofc.start();

                offlineimageupload ofu = new offlineimageupload(context);
                ofu.start();

                offlinevideoupload ofv = new offlinevideoupload(context);
                ofv.start();

                sendlocationdetails sd = new sendlocationdetails(context);
                sd.start();

                getaccountdetails gt = new getaccountdetails(context,util.getpreferencevalue(context,"accountID"));
                gt.execute();

                Intent i = new Intent(context,Home.class);
                context.startActivity(i);
            }
            else if (network==false && username!=null){
                util.println("DEBUG","No network but already logged in.... \n redirecting to Camera");

                removepreviouslogfiles rpl = new removepreviouslogfiles(context);
                rpl.start();
                removepreviouseventdata rpe = new removepreviouseventdata(context);
                rpe.start();

                Intent i = new Intent(context,Home.class);
                context.startActivity(i);
            }
            else{
                // Reached only with no network and no stored username.
                util.println("DEBUG","No network && no Preferences ");
                Intent i = new Intent(context,nointernet.class);
                context.startActivity(i);
            }
        }
        catch (Exception e){
            // Any failure while routing, including a failed startActivity, is logged, and no
            // screen is opened.
            e.printStackTrace();
            util.println("WARN",e.getMessage());
        }
    }

}
