/*
 * Defines the SQLite schema for the local store and lets Android's open helper create or upgrade
 * it. On a fresh install, onCreate runs the six create statements. On an install older than
 * version 3, onUpgrade drops offlineeventstable and creates eventdata and extras. The tables hold
 * geotagged images and video, chat messages, a logo image, location events and option/value pairs.
 */
package co.torvotro.asset.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    private static final String DBName="Locationdb";
    /**
     * Raising this number makes the helper call onUpgrade with the installed version as
     * oldVersion.
     */
    private static final int DB_Version=3;

    String Create_Table_image_offline ="create table offlineimagetable(ID integer primary key ,lat text,lng text,time text,image BLOB,empid text,imeino text,accid text,description text,type text)";
    String Create_Table_chat ="create table chat(sender text, receiver text,message text,timestamp text ,status text,messageid INTEGER PRIMARY KEY AUTOINCREMENT)";
    String imagetable="create table logo(image BLOB)";
    String offlinevideo="Create table video(ID integer primary key, lat text , lng text, time text, video text, empid text, imeino text,accid text,description text,type text )";


    /**
     * time is declared not null, so an eventdata insert without it fails.
     */
    String eventdata="create table eventdata(ID integer primary key ,lat text,lng text,time text not null ,bat text,heading text,speed text,status text,address text,odometer text)";

    String extras="create table extras(ID integer primary key,option text,value text)";

    public Database(Context context) {
        super(context, DBName, null, DB_Version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {  // using it to create table
        // Runs only when no database file exists yet, so every table must be created here as well
        // as in onUpgrade.
        db.execSQL(eventdata);

        db.execSQL(Create_Table_image_offline);
        db.execSQL(Create_Table_chat);
        db.execSQL(imagetable);
        db.execSQL(offlinevideo);
        db.execSQL(extras);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("on Upgrade");
        // Only stores below version 3 are changed; an upgrade starting at version 3 or above runs
        // nothing.
        if (oldVersion < 3) {
            db.execSQL("DROP Table offlineeventstable");
            db.execSQL(eventdata);
            db.execSQL(extras);
        }
    }


}
