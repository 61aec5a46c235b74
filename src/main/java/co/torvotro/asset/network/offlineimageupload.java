/*
 * Empties offlineimagetable: each row is read into an imageupload built with the row-ID
 * constructor and started on its own thread. The row is then deleted, and the loop waits 10
 * seconds before the next one. If an upload fails, imageupload's error listener hands the item
 * back to util.storeimageindb, so it can be picked up again by a later run.
 */
package co.torvotro.asset.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.util;

public class offlineimageupload extends Thread{

    Context context;

    public offlineimageupload(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        System.out.println("checking for offline images and uploading ..... \n ====================");

        Database db = null;
        SQLiteDatabase sqdb = null;

        try
        {

            db = new Database(context);
            sqdb = db.getWritableDatabase();

            // Reads every row, whatever its type; each column named here must exist, or
            // getColumnIndex returns -1 and the read throws.
            Cursor cu = sqdb.rawQuery("select * from " + "offlineimagetable ", null);
            if (cu.moveToFirst()) {
                System.out.println("loop...");
                do {

                    String accountID = cu.getString(cu.getColumnIndex("accid"));
                    String username = cu.getString(cu.getColumnIndex("empid"));
                    String IMEI = cu.getString(cu.getColumnIndex("imeino"));
                    String description = cu.getString(cu.getColumnIndex("description"));
                    byte[] imagedata = cu.getBlob(cu.getColumnIndex("image"));
                    String lat = cu.getString(cu.getColumnIndex("lat"));
                    String lon = cu.getString(cu.getColumnIndex("lng"));
                    long timestamp = cu.getLong(cu.getColumnIndex("time"));
                    String rowid = cu.getString(cu.getColumnIndex("ID"));
                    String type = cu.getString(cu.getColumnIndex("type"));

                    // start only queues the request, so the row is deleted below without waiting
                    // for the upload result.
                    new imageupload(context
                            , accountID, username, IMEI, description, imagedata, lat, lon, timestamp, rowid,type).start();

                    util.deleterow(context, rowid, "offlineimagetable");

                    // The 10-second pause spaces out the uploads so that their requests do not all
                    // start at once.
                    Thread.sleep(10000);

                } while (cu.moveToNext());
                System.out.println("offline image upload completed...\n ==========================");
            }
            cu.close();
            sqdb.close();
            db.close();

        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
