/*
 * Background thread that uploads queued location events. It reads rows marked notsent from the
 * eventdata table and starts one PostLocationDetails task for each row. A run takes up to 50 rows
 * on Wi-Fi and 30 otherwise. The cursor and database are closed once every task has been started,
 * while the tasks themselves run asynchronously after that.
 */
package co.torvotro.asset.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.util;

public class sendlocationdetails extends Thread {
    Context context;
    public sendlocationdetails(Context context){
        this.context=context;
    }
    @Override
    public void run() {
        try {
            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();
			int size=50;
			// Off Wi-Fi the batch drops to 30, so fewer uploads start per run.
			if(!util.isConnectedWifi(context)){
				size=30;
			}
            Cursor cursor = sqdb.rawQuery("select * from  eventdata where status='notsent' limit "+size, null);
            System.out.println("cursor length "+cursor.getCount()+"   "+cursor.getColumnIndex("lat"));
            // On a fresh cursor, moveToNext lands on the first row, so the do-while handles every
            // row and an empty result skips the loop entirely.
            if(cursor.moveToNext()) {
                do {
                    // Preferences are read again for each row. The URL is the stored address with
                    // EventDatanew.php appended directly, with no slash inserted.
                    String url = util.getpreferencevalue(context, "ipaddress") + "EventDatanew.php?location=hyd";
                    String accountID = util.getpreferencevalue(context, "accountID");
                    String IMEI = util.getpreferencevalue(context, "IMEI");
                    // When no IMEI is stored yet, it is read from the device and saved, so later
                    // rows and runs reuse the stored value.
                    if (IMEI == null) {
                        IMEI = util.getIMEI(context);
                        util.addpreferences(context, "IMEI", IMEI);
                    }
                    String username = util.getpreferencevalue(context, "username");
                    double latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("lng"));
                    double heading = cursor.getDouble(cursor.getColumnIndex("heading"));
                    double speed = cursor.getDouble(cursor.getColumnIndex("speed"));
                    int blevel = cursor.getInt(cursor.getColumnIndex("bat"));
                    int ID = cursor.getInt(cursor.getColumnIndex("ID"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("time"));
                    System.out.println(accountID + " , " + username + " , " + IMEI + " , " + latitude + " , " + longitude + " , " + heading + " , " + speed + " , " + blevel + " , " + timestamp);
                    // Each row becomes its own task that carries the row ID, and all tasks receive
                    // the same URL.
                    PostLocationDetails pld = new PostLocationDetails(accountID, username, IMEI, latitude, longitude, heading, speed, blevel, timestamp, context, ID);
                    pld.execute(url);



                } while (cursor.moveToNext());
            }
            cursor.close();
            sqdb.close();
            db.close();


        }
 catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }
}
