/*
 * Resends chat messages whose status column is 'false', each with a new socket task built from the
 * message text and its numeric ID. After starting each task it calls util.updatechat for that ID
 * and waits 3 seconds before the next row. It runs on its own thread so that the waits do not
 * block the UI.
 */
package co.torvotro.asset.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.javaclases.socket;
import co.torvotro.asset.util;

public class offlinechat extends Thread{

    Context context;

    public offlinechat(Context context) {

        this.context = context;

    }

    @Override
    public void run() {

        try
        {
            System.out.println("Checking for non delevered messages.....");

            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();

            Cursor cu = sqdb.rawQuery("select * from "+ "chat where status='false'", null);
            if (cu.moveToFirst()) {
                System.out.println("loop...");
                do {

                    String message = cu.getString(cu.getColumnIndex("message"));
                    String messageid = cu.getString(cu.getColumnIndex("messageid"));
                    System.out.println("message "+message+"     >>>   "+messageid);

                    // messageid must parse as an int; if it does not, the exception ends the whole
                    // loop through the catch below.
                    socket sc = new socket(message,context, Integer.parseInt(messageid));
                    sc.execute();

                    // updatechat runs as soon as the task is started, without waiting for the task
                    // to finish.
                    util.updatechat(messageid,context);

                    Thread.sleep(3000);

                } while (cu.moveToNext());

            }
            cu.close();
            sqdb.close();
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
