/*
 * Screen shown when there is no connection: the back key is ignored, and the retry button hands
 * the progress bar and the button to a progressbar task and runs it.
 */
package co.torvotro.asset;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import co.torvotro.asset.javaclases.progressbar;

public class nointernet extends AppCompatActivity {
    Button tryagain;
    ProgressBar progressBar;

    /**
     * Empty body, so the back key does nothing here and retry is the only action offered.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nointernet);
        System.out.println("No internet Connection Activity..");
        tryagain =(Button) findViewById(R.id.retry);

    }
    public   void retry(View v)
    {
        progressbar pb;
        try {
            System.out.println("retrying for internet Connection... ");
            // The progress bar is looked up on each retry, and a new task is built each time,
            // since one instance is executed once.
            progressBar =(ProgressBar)findViewById(R.id.progressbar);
            pb = new progressbar(this, progressBar, tryagain);
            pb.execute();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
