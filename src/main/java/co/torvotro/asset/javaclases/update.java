/*
 * Adds the distance travelled to the odometer of one eventdata row, on its own thread. It finds
 * the row whose time equals the given timestamp and reads the row with the previous ID. It
 * computes the distance between their two positions with util.distance in "K" units and stores the
 * previous odometer plus that distance into the found row, with an address. The address is the
 * result passed in or, when none was given, the saved lastknownaddress preference.
 */
package co.torvotro.asset.javaclases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.util;

public class update extends Thread {
    
    Context context;
    String result;
    long timestamp;

    public update(Context context,String result,long timestamp) {
        this.context = context;
        this.result = result;
        this.timestamp  = timestamp;
    }

    /**
     * This constructor leaves result null, which makes run fall back to the lastknownaddress
     * preference.
     */
    public update(Context context,long timestamp) {
        this.context = context;
        this.timestamp = timestamp;
    }
    
    public void run(){
        try {
            
            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();

            Cursor cursor = sqdb.rawQuery("select ID,lat,lng,odometer from  eventdata where time='"+timestamp+"'", null);

            // Only the first row with that time is used; if none matches, nothing is written.
            if (cursor.moveToNext()) {

              int  ID = cursor.getInt(cursor.getColumnIndex("ID"));

                // Row ID 1 has no predecessor and is left alone. The predecessor is taken as ID-1;
                // if no row has that ID, cursor1 is empty and nothing is updated.
                if (ID > 1) {
                    System.out.println("ID >1 " + ID);
                    ID = ID - 1;  //using the last id
                    String sql = "select lat,lng,odometer from eventdata where ID='" + ID + "'";
                    System.out.println("sql " + sql);
                    Cursor cursor1 = sqdb.rawQuery(sql, null);
                    if (cursor1.moveToNext()) {

                        double distance = util.distance(cursor1.getDouble(cursor1.getColumnIndex("lat")), cursor1.getDouble(cursor1.getColumnIndex("lng")), cursor.getDouble(cursor.getColumnIndex("lat")), cursor.getDouble(cursor.getColumnIndex("lng")), "K");
                     
                        util.println(null ,"distance "+distance + " >>> "+cursor1.getDouble(cursor1.getColumnIndex("odometer")));
                        // Example: a previous odometer of 12.5 and a computed distance of 0.8 give
                        // 13.3 stored on the newer row.
                        distance = distance + cursor1.getDouble(cursor1.getColumnIndex("odometer"));
                        util.println(null, "distance " + distance);
                        
                            if(result == null) {
                                // getting last known address
                                result = util.getpreferencevalue(context,"lastknownaddress");
                            }
                            util.println(null, "distance " + distance);
                            //update the last location with the new distance
                            String sql1 = "UPDATE eventdata set odometer='" + distance + "' and address='"+result+"' where ID='" + (ID+1)+"' ";
                            System.out.println("sql " + sql1);
                            
                            ContentValues cv = new ContentValues();
                            cv.put("odometer", Double.valueOf(distance));
                            cv.put("address", result);
                            // ID was decremented above, so ID+1 is the found row again; the ID is
                            // passed as a bound argument through ContentValues.
                            sqdb.update("eventdata", cv, "ID=?", new String[]{ (ID+1)+""});
                            
                    }
                    cursor1.close();
                }
            }
            cursor.close();
            sqdb.close();
            db.close();
        } catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }
    
}
