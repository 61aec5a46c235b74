/*
 * Downloads an image from a URL off the UI thread and puts it into the given ImageView. The from
 * argument picks the mode. "fullimage" shows a blocking progress dialog and sets the bitmap
 * unchanged. Any other value sizes the view as a 240x240 list cell and clears the text label. A
 * lost host sets a flag that onPostExecute reports in the label.
 */
package co.torvotro.asset.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvotro.asset.R;

import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;

public class setimageview extends AsyncTask<Bitmap, Void, Bitmap> {
    String modifiedurl;
    ImageView imageView;
	TextView tv;
    String from;
    Context context;
	ProgressDialog dialog;
	/**
	 * Written on the background thread and read in onPostExecute; it is set only for
	 * UnknownHostException.
	 */
	boolean exception=false;
    public setimageview(Context context, ImageView imageView, String modifiedurl, String from,TextView tv){
        this.modifiedurl=modifiedurl;
        this.imageView=imageView;
        this.from=from;
        this.context=context;
        this.tv=tv;
    }
	@Override
	protected void onPreExecute() {
		if(from.equalsIgnoreCase("fullimage")){
			dialog=new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setTitle("Please Wait");
			dialog.setIcon(R.drawable.applogo);
			dialog.setMessage("loading...");
			dialog.show();
		}
	}

	@Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap bitmap=null;
        try {
            System.out.println("setimage view " + modifiedurl);
            // A null, empty or single-space URL is skipped and leaves the bitmap null, which
            // onPostExecute only logs.
            if (modifiedurl!=null&&!modifiedurl.equalsIgnoreCase("")&&!modifiedurl.equalsIgnoreCase(" ")){
                URL url=new URL(modifiedurl);
                try (InputStream in = url.openConnection().getInputStream()) {
                    // decodeStream returns null for data it cannot decode, so such data follows
                    // the same no-image path.
                    bitmap= BitmapFactory.decodeStream(in);
                }
            }
        }
		catch (UnknownHostException e){
			System.out.println("java.net.MalformedURLException found ");
			System.out.println("Exception "+exception);
			exception=true;
		}
        catch (Exception e){
            e.printStackTrace();
        }
		return bitmap;
    }
	@Override
	protected void onPostExecute(Bitmap b) {
		try {
            // dialog exists only in fullimage mode, so the null check covers the other mode.
            if (dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
	}
			if(exception){
				System.out.println("Exception found ");
				tv.setText("Oops Something went wrong, looks like internet connection is lost");
			}
			if (b == null){
				System.out.println("null bitmap no images");
			}
			else {
				System.out.println("Setting image " + b);
				if (from.equalsIgnoreCase("fullimage")) {
					imageView.setImageBitmap(b);
				} else {
					imageView.setImageBitmap(b);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					// Using AbsListView.LayoutParams means the ImageView must be a direct child of
					// a list or grid view in this mode.
					imageView.setLayoutParams(new AbsListView.LayoutParams(240, 240));
					tv.setText("");
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

}
