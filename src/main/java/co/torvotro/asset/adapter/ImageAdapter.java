/*
 * Grid adapter over a list of image strings. Each getView call builds a new ImageView and starts a
 * setimageview task with the context, that view, the entry string, from and the shared TextView.
 * Entries that are null or a single space get a blank ImageView. With an empty list, the message
 * goes into the TextView instead.
 */
package co.torvotro.asset.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvotro.asset.network.setimageview;
import co.torvotro.asset.util;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    Context context;
    List<String> images;
    TextView tv;
    /**
     * These record the entry most recently handed out; previous is set to "Start" on the first
     * getView call.
     */
    String current,previous;
    String from;

    public ImageAdapter(Context context, TextView tv, List<String> images, String from){

        util.println(null,"image adapter loading,,,,");
        this.context = context;
        this.tv = tv;
        this.images = images;
        this.from = from;

    }

    public int getCount() {
        return images.size();
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        // Every item reports ID 0, so the IDs cannot tell items apart.
        return 0;
    }

    /**
     * mConvertView is not reused; each call creates a fresh ImageView.
     */
    public View getView(int postion, View mConvertView, ViewGroup mParent) {
        ImageView mImageView = null;


        try {
            if(images.size()==0) {
                util.println(null,"NO images to load");
                tv.setText("No images found for given range");
                mImageView =null;
            }else {
                util.println(null,"images.get(postion) "+images.get(postion));

                current = images.get(postion);

                if(previous==null){
                    previous="Start";
                }
                mImageView = new ImageView(context);
                // Null entries and entries of a single space produce an empty view.
                if(images.get(postion) !=null && !images.get(postion).equalsIgnoreCase(" ")) {

                       setimageview siv = new setimageview(context, mImageView, images.get(postion), from, tv);
                       // execute gets an empty Bitmap array, so every input reaches the task
                       // through its constructor.
                       siv.execute(new Bitmap[0]);

                    previous=images.get(postion);

                }else{
                    mImageView = null;
                }
            }

        }catch(Exception e){
            // Any failure while preparing the view falls through to a blank ImageView.
            e.printStackTrace();
            mImageView = null;
        }


            // the grid needs a view for every position, so an entry without an image gets an empty one
            return mImageView != null ? mImageView : new ImageView(context);

    }

}
