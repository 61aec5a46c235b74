/*
 * Shows a splash layout with the app version and starts a progressbar task, passing it this
 * activity and its progress bar.
 */
package co.torvotro.asset;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.torvotro.asset.javaclases.progressbar;

public class Splash extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        String appversion=util.getappversion(this);

        TextView tv=(TextView)findViewById(R.id.splashversion);
        // The version is joined as is, so a null from util.getappversion shows as "Version :
        // null".
        tv.setText("Version : "+appversion);
        ProgressBar progressBar=(ProgressBar)findViewById(R.id.splashprogressbar);
        progressbar pb=new progressbar(this,progressBar);
        pb.execute();
    }
}
