/*
 * Resends videos stored in the local "video" table. Each row keeps a file path, which
 * util.videotobyte turns into bytes before an imageupload is started with that path, so a
 * successful upload deletes the file. The row is deleted right after the start, and the loop waits
 * 10 seconds before the next row. A failed upload is stored again through util.storevideoindb by
 * imageupload's error listener.
 */
package co.torvotro.asset.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.util;

public class offlinevideoupload extends Thread{

    Context context;

    public offlinevideoupload(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        System.out.println("Checking for offline videos...");
        Database db = null;
        SQLiteDatabase sqdb = null;

        try
        {

            db = new Database(context);
            sqdb = db.getWritableDatabase();

            Cursor cu = sqdb.rawQuery("select * from " + "video ", null);
            if (cu.moveToFirst()) {
                System.out.println("loop...");
                do {

                    String accountID = cu.getString(cu.getColumnIndex("accid"));
                    String username = cu.getString(cu.getColumnIndex("empid"));
                    String IMEI = cu.getString(cu.getColumnIndex("imeino"));
                    String description = cu.getString(cu.getColumnIndex("description"));
                    String lat = cu.getString(cu.getColumnIndex("lat"));
                    String lon = cu.getString(cu.getColumnIndex("lng"));
                    long timestamp = cu.getLong(cu.getColumnIndex("time"));
                    String rowid = cu.getString(cu.getColumnIndex("ID"));
                    String type = cu.getString(cu.getColumnIndex("type"));
                    // The "video" column holds the file path, not the media bytes.
                    String path  = cu.getString(cu.getColumnIndex("video"));
                    byte[] video = util.videotobyte(path);

                    // Uses the path-carrying constructor, so no row ID is passed; a "Duplicate
                    // Entry" response leaves the local data alone, while "success" deletes the
                    // file.
                    new imageupload(context
                            , accountID, username, IMEI, description, lat, lon, timestamp, type, path, video).start();
                    // The row is removed right away; if the upload fails, the error listener
                    // stores the path again as a new entry.
                    util.deleterow(context, rowid, "video");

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
