/*
 * Lists images named in a temp file under external storage in a grid and opens a chosen one in
 * Fullimage. getimagefromtemp parses the file into three parallel lists: image ids are returned,
 * and descriptions and timestamps go into the fields. A grid click uses its position as the index
 * into all three lists. onDestroy deletes the file when the screen finishes.
 */
package co.torvotro.asset;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import co.torvotro.asset.adapter.ImageAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class stats extends AppCompatActivity {
    TextView message;
    /**
     * Filled by getimagefromtemp in step with the returned list, so index i in each list belongs
     * to the same record.
     */
    List<String> description;
    List<Long> timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        message = (TextView)findViewById(R.id.message);
        description = new ArrayList<>();
        timestamp = new ArrayList<>();

        final GridView gridView = (GridView)findViewById(R.id.gridview);
        final List<String> result;
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIcon(R.drawable.applogo);
        dialog.setTitle("Please Wait");
        dialog.setCancelable(false);
        dialog.setMessage("Loading....");
        dialog.show();
        try {

            // Runs on the main thread inside onCreate, so the "Please Wait" dialog is dismissed as
            // soon as the file has been read.
            result = getimagefromtemp();
            if(dialog.isShowing())
            {
                dialog.dismiss();
                util.println(null,"dialog .dismiss");
            }
            // Null covers a missing file and any parse error, and both show the same message.
            if (result == null){
                util.println(null,"result is null ");
                message.setText("No images found for given date range");
            }

            else {
                final ProgressDialog dialog1 = new ProgressDialog(this);
                dialog1.setCancelable(false);
                dialog1.setTitle("Please Wait");
                dialog1.setIcon(R.drawable.applogo);
                dialog1.setMessage("loading...");
                util.println(null, "result " + result);
                message.setText("Loading.....");
                gridView.setAdapter(new ImageAdapter(this,message, result,"stats"));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {

                        util.println(null,"on click ");
                        dialog1.show();
                        Intent i = new Intent(getApplicationContext(), Fullimage.class);
                        util.println(null,""+result.get(position));
                        i.putExtra("id", ""+result.get(position));
                        // position indexes description and timestamp as well as result, which
                        // holds only while all three lists were filled together.
                        i.putExtra("description",description.get(position));
                        i.putExtra("timestamp", timestamp.get(position));
                        if(dialog1.isShowing()){
                            dialog1.dismiss(); }

                        startActivity(i);
                    }


                });

            }
        }catch(Exception e){e.printStackTrace();

            if(dialog.isShowing())
            { dialog.dismiss(); }
           }

  }

    @Override
    protected void onDestroy() {
        // The temp file is deleted once the screen is closed, not when it is only recreated (as on
        // a rotation), so a recreated grid still lists the images.
        if (isFinishing()) {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/assettrack/dontopen.txt");

            if(file.exists()){
                util.println(null,"file exists");
                file.delete();
            }
        }
        super.onDestroy();
    }

    /**
     * Reads the whole file, splits it into records on '^' and each record on '#' into id,
     * description and timestamp. Returns null if the file is missing or a record cannot be parsed.
     */
    public List<String> getimagefromtemp() {
        List<String> list = null;
        try{
        util.println(null, "getting images from temp file");
       File  file = new File(Environment.getExternalStorageDirectory().toString() + "/assettrack/dontopen.txt");

        Scanner scanner = null;

            scanner = new Scanner(file);
         String data = "";
        while(scanner.hasNextLine()){
            util.println(null,"data reading.... " + data);
            // Lines are joined with no separator, so a record may span lines, and text at the end
            // of one line runs straight into the next.
            data += scanner.nextLine();
        }
        scanner.close();

        util.println(null,"data " + data);

        // Example: "a#x#100^b#y#200^" gives ids [a, b], descriptions [x, y] and timestamps [100,
        // 200]; the empty piece after the last '^' is skipped.
        String[] split = data.split("\\^");
         list = new ArrayList<>();
            for(String s : split )

            {
                util.println(null,"data split regix ^ " +s);
                if(s == null || s.equalsIgnoreCase(""))
                    continue;

                   String[] ssplit = s.split("#");

                util.println(null,"ssplit # "+ssplit[0]);
                    // A record with an empty id is skipped. One with fewer than three fields, or a
                    // timestamp that is not a number, throws and makes the whole result null.
                    if(ssplit[0] == null || ssplit[0].equalsIgnoreCase(""))
                        continue;
                list.add(ssplit[0]);
                description.add(ssplit[1]);
                timestamp.add(Long.parseLong(ssplit[2]));

            }

          } catch (FileNotFoundException e) {
            util.println(null,"File Not Found Exception ");
            list =null;
        }catch(Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
            list =null;
        }
            return list;
        }
}
