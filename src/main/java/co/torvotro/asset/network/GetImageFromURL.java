/*
 * Parses a reply listing media entries and hands each non-video entry to util.writetempfile, on
 * its own thread, then dismisses the progress dialog if it is showing. Entries are separated by
 * '&' and their fields by '#'. Each accepted entry is written as full url#description#timestamp
 * followed by '^'. The dialog must not be null, since run reads it before parsing.
 */
package co.torvotro.asset.network;

import android.app.ProgressDialog;
import android.content.Context;

import co.torvotro.asset.util;

public class GetImageFromURL extends Thread {
    
    Context  context;
    String data;
    ProgressDialog dialog;
   
    public GetImageFromURL(Context context,String data, ProgressDialog dialog){
        this.context = context;
        this.data = data;
        this.dialog = dialog;
    }
    
    public void run(){
        try {
           
            util.println(null,"getting image from url "+dialog.isShowing());
            
            // Each '&'-separated entry must be path#description#timestamp. An entry with fewer
            // parts, such as the one of an empty reply, is skipped.
            String []urls = data.split("&");
            for(String s : urls){
                util.println(null,"URls "+s);
                String url = s;
                String [] urldescription = url.split("#");
                util.println(null,"urldescription "+urldescription);
                if(urldescription.length<3)
                    continue;
                // Only the first field is a path, appended to the fixed media-server base; fields
                // beyond the third are ignored.
                url = "http://media-server.example/"+urldescription[0];
                util.println(null,"second url "+url);
                String description;
                description = urldescription[1];
                String timestamp = urldescription[2];
                util.println(null,"description "+description);
                util.println(null,"timestamp "+timestamp);

                util.println(null,"getting image byte[]");
                // The test looks for "mp4" anywhere in the full URL. For example "a/b.mp4#x#1" is
                // skipped while "a/b.jpg#x#1" is written.
                if(!url.contains("mp4"))
                    util.writetempfile(url+"#"+description+"#"+timestamp+"^");
                
            }
            util.println(null,"Complete");
            if(dialog.isShowing())
            dialog.dismiss();


            
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
}
