/*
 * Deletes old rows from the eventdata table on its own thread, so the caller is not blocked. It
 * reads the day count from the noofdays string resource, computes a cutoff epoch from today's
 * date, then scans every row. It deletes each row whose status is anything other than "notsent"
 * and whose time is before the cutoff. Rows still marked "notsent" are kept whatever their age.
 * Any failure, including a non-numeric resource, is printed and logged and ends the pass.
 */
package co.torvotro.asset.javaclases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.R;
import co.torvotro.asset.util;

public class removepreviouseventdata extends Thread {
    
    Context context;
    
    public removepreviouseventdata(Context context){
        this.context = context;
    }
    
    public void run(){
        try {
         System.out.println("Removing previous event data");  
         util.println(null,"Removing previous event data");
         
         
            int noofdays = Integer.parseInt(context.getResources().getString(R.string.noofdays));
    
            long todayepoch = util.getdateepoch(util.getcurrentdateString(null),null);
            
            // 86400 is one day in seconds and today is counted as one of the kept days. With
            // noofdays 3 the cutoff is 172800 seconds before today's epoch, so rows from today and
            // the two days before stay.
            long removaldayepoch = todayepoch - (86400 * (noofdays-1)) ;
            
            System.out.println("eventdata removal day epoch "+removaldayepoch);
    
            Database db = new Database(context); 
            SQLiteDatabase sqdb = db.getWritableDatabase();

            Cursor cursor = sqdb.rawQuery("select * from  eventdata", null);

            util.println(null, "Noof events in eventdata table" + cursor.getCount());

            // The if plus do-while visits each row once; an empty table skips the loop entirely.
            if(cursor.moveToNext())
                do {

                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    long eventtimestamp = cursor.getLong(cursor.getColumnIndex("time"));
                    
                    // The status match ignores case, so "NotSent" is kept too; a null status
                    // throws and ends the whole pass in the catch.
                    if(!status.equalsIgnoreCase("notsent")) {
                       
                        if(eventtimestamp < removaldayepoch) {
                            util.println("WARN","deleting event timestamp"+eventtimestamp +" >> "+util.getdate(eventtimestamp,"dd-MM-yyyy hh:mm:ss a"));
                            String rowid = cursor.getString(cursor.getColumnIndex("ID"));
                            // The row is deleted through util.deleterow by its ID while this
                            // cursor is still open over the same table.
                            util.deleterow(context,rowid,"eventdata");
                        }
                        
                    }

                } while (cursor.moveToNext());
            
            cursor.close();

            sqdb.close();
            db.close();
            
            
           
         
        } catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
    }
    
}
