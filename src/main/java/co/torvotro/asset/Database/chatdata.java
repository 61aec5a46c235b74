package co.torvotro.asset.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class chatdata {

    /**
     * Opens a new helper on each call, closes it again, and returns whether the row was stored;
     * messageid is left out so SQLite assigns it through AUTOINCREMENT.
     */
    public boolean insertdata(Context con,String message, String sender,String receiver,String timestamp,String status) {

        Database db=new Database(con);

        SQLiteDatabase sqdb=db.getWritableDatabase();

        ContentValues con1=new ContentValues();

        con1.put("sender",sender);
        con1.put("receiver",receiver);
        con1.put("message",message);
        con1.put("timestamp",timestamp);
        con1.put("status",status);
        System.out.println("data insert "+sender+" ? "+receiver+" > "+message+" > "+timestamp+", "+status);
        long result=sqdb.insert("chat",null,con1);
        db.close();


        // insert signals failure by returning -1 rather than by throwing.
        if(result==-1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns a cursor over every row, which the caller must close; TABLE_NAME goes into the SQL
     * unchanged, so it must be an existing table name.
     */
    public Cursor getAllData(Context con, String TABLE_NAME) {
        System.out.println("getAllData method -->");
        Database db = new Database(con);
        // Gets the data repository in write mode

        SQLiteDatabase sqdb = db.getWritableDatabase();
        String selectQuery = "select * from " + TABLE_NAME;
        Cursor res = sqdb.rawQuery(selectQuery, null);

        return res;

    }



}
