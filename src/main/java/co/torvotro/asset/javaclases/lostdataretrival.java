/*
 * Marks stored location rows in eventdata as unsent again. The thread walks every row, and for
 * each row whose status is not "notsent" it runs a table-wide update that changes every "sent" row
 * to "notsent".
 */
package co.torvotro.asset.javaclases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.util;

public class lostdataretrival extends Thread {
    Context context;

    public lostdataretrival(Context context) {
        this.context=context;
    }

    @Override
    public void run() {
        try{
            util.println(null,"Trying to retrive lost data");
            Database db=new Database(context);
            SQLiteDatabase sqdb=db.getWritableDatabase();
            Cursor cursor=sqdb.rawQuery("select * from eventdata ",null);
            // On an empty table moveToNext() returns false, so nothing is changed.
            if(cursor.moveToNext())
            {
                do{
                    util.println(null,"Changing... "+cursor.getString(cursor.getColumnIndex("time"))+"  "+util.getdate(cursor.getLong(cursor.getColumnIndex("time")),"dd-MMMM-yyyy hh:mm:ss a"));
                    if(cursor.getString(cursor.getColumnIndex("status")).equalsIgnoreCase("notsent")){
                        util.println(null,"status not sent no need to change continue..");
                        //no need to change status
                    } else {
                        // The statement has no row condition, so it rewrites every "sent" row in
                        // the table, not only the current one.
                        String sql="update eventdata set status='notsent' where status='sent'";
                        sqdb.execSQL(sql);
                    }
                }while(cursor.moveToNext());
            }
            // The cursor is closed before the database; after an exception these close calls are
            // skipped.
            cursor.close();
            sqdb.close();
            db.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
