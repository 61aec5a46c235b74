package co.torvotro.asset;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvotro.asset.network.setimageview;

/**
 * One image of the history grid, with its description and time. stats passes the image URL as
 * "id", the "description" and the "timestamp" in epoch seconds.
 */
public class Fullimage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullimage);
        ImageView imageView = (ImageView) findViewById(R.id.fullimage);
        TextView description = (TextView) findViewById(R.id.description);
        TextView time = (TextView) findViewById(R.id.time);

        String id = getIntent().getStringExtra("id");
        description.setText(getIntent().getStringExtra("description"));
        time.setText(util.getdate(getIntent().getLongExtra("timestamp", 0), "dd-MMMM-yyyy hh:mm:ss a"));

        setimageview siv = new setimageview(this, imageView, id, "fullimage", description);
        siv.execute(new Bitmap[0]);
    }
}
