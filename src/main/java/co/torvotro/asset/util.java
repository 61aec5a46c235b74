/*
 * Gathers static helpers for an Android tracking app: connectivity, battery, GPS and clock checks,
 * key/value storage in private preferences and in the extras table of the app's SQLite database,
 * media encoding and offline queueing, notifications, and a date-stamped log file on external
 * storage. Most helpers report through println, which appends a timestamped line to one log file
 * per day and prints and swallows its own failures. Each database helper opens a Database, does
 * one read or write, and on success closes both handles, so these helpers can be called
 * independently in any order. Times move between three forms: formatted strings, epoch seconds,
 * and seconds since midnight, which checktrackingstartorstoptime combines with the stored tracking
 * window. triggeraction handles incoming text, either starting or stopping LocationUpdateService
 * according to the "start" preference, or showing a notification.
 */
package co.torvotro.asset;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.services.LocationUpdateService;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Declares no fields and only static methods, so all state lives in preferences, the database and
 * files on storage.
 */
public class util  {

    /**
     * Returns true only when an active network exists and is connected or still connecting; a null
     * active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        println(null,"checking network availability..");
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeinfo = con.getActiveNetworkInfo();
        println(null, "active info .. " + activeinfo);
        return activeinfo != null && activeinfo.isConnectedOrConnecting();
    }

    /**
     * When READ_PHONE_STATE has not been granted, returns an empty identifier without calling
     * getDeviceId, so callers must handle a blank result.
     */
    public static String getIMEI(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager)context. getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            return telephonyManager.getDeviceId();
        }

    /**
     * Stores every value as a string in the private assetprefs file; commit writes synchronously,
     * so a getpreferencevalue call right after sees the new value.
     */
    public static void addpreferences(Context con,String name,String value){

        SharedPreferences pref =  con.getSharedPreferences("assetprefs",con.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        println(null, name + " Saving in preferences....");
        editor.putString(name,value);
        editor.commit();
        println(null, "Saving successfull");
    }

    /**
     * Reads the same assetprefs file as addpreferences and returns null for a key never saved,
     * which getappusagetime and triggeraction use to detect first use.
     */
    public static String getpreferencevalue(Context con,String key){

        SharedPreferences pref=con.getSharedPreferences("assetprefs",con.MODE_PRIVATE);
        String value=pref.getString(key, null);
        return value ;
    }

    /**
     * Builds a form-urlencoded body from the JSON object's keys in the order keys() yields them,
     * UTF-8 encoding both key and value; {"a":"x y","b":2} could give a=x+y&b=2, and an empty
     * object gives an empty string.
     */
    public static String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while(itr.hasNext()){
            String key= itr.next();
            Object value = params.get(key);
            // The first flag puts the & separator before every pair except the first, so there is
            // no leading or trailing &.
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // Values go through toString, so a nested object or array is sent as its JSON text.
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        println("DEBUG", "append ... " + params.length() + " parameters");
        return result.toString();
    }

    /** Hex SHA-256 of the text, the form in which the override password is stored. */
    public static String sha256(String text) {
        // Each digest byte is formatted as two lowercase hex digits, giving 64 characters; if
        // hashing throws, the exception is printed and the empty builder is returned.
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex.toString();
    }

    /**
     * Reads versionName for this app's own package from the package manager, returning null when
     * the lookup fails.
     */
    public static String getappversion(Context context){

            String  version = null;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                println("ERROR", e.getMessage());
            }
            return version;
    }
    public static void showinformationDialog(Context context,String msg,String title){

        // The dialog cannot be cancelled by back or outside taps, so only OK closes it; the empty
        // handler is enough because a positive button dismisses its dialog by default.
        new AlertDialog.Builder(context, R.style.CustomDialogTheme).setTitle(title).
                setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();

    }

    /**
     * Echoes the message to standard output, then appends it with a twelve-hour timestamp and its
     * type, INFO when null, to a per-day file under assettrack/logs on external storage.
     */
    public static void println(String type,String msg){
        System.out.println(msg);
        if(type==null)
            type="INFO";
        try {
            String data=getcurrentdateString("dd-MM-yyyy hh:mm:ss a")+"-> "+type+": "+msg;

            // mkdir creates one level only, so assettrack is made before assettrack/logs.
            File directory = new File(Environment.getExternalStorageDirectory().toString()+"/assettrack");
            if(!directory.exists()){
                System.out.println("directory doesnot exist crating new directory");
                directory.mkdir();
            }
            File directory1 = new File(Environment.getExternalStorageDirectory().toString()+"/assettrack/logs");
            if(!directory1.exists()){
                System.out.println("directory doesnot exist crating new directory");
                directory1.mkdir();
            }


            // The file name is today's local midnight in epoch seconds, found by parsing today's
            // dd-MM-yyyy string back through getdateepoch; calls at 09:00 and 15:30 on the same
            // day both drop the time of day and share one file.
            File tempfile = new File(Environment.getExternalStorageDirectory().toString()+"/assettrack/logs/"+getdateepoch(getcurrentdateString(null),null)+".log");
            if(!tempfile.exists()){
                System.out.println("tempfile does not exist creating new tempfile");
                tempfile.createNewFile();

            }

            // FileWriter in append mode keeps earlier entries; each entry starts with a newline,
            // so a new file begins with a blank line.
            BufferedWriter buf = new BufferedWriter(new FileWriter(tempfile, true));
            buf.append("\n" + data);
            buf.close();

        } catch (Exception e) {
            // Any failure, such as storage not being writable, is printed and swallowed so logging
            // does not throw into the caller.
            System.out.println("Something went wrong, Unable to write log file");

            e.printStackTrace();
        }

    }

    public static void writetempfile(String tempdata) {

        // Appends the text with no separator to assettrack/dontopen.txt, creating the directory
        // and file on first use; repeated calls concatenate directly, so callers must add their
        // own delimiters.
        util.println(null,"writing temp  file " + Environment.getExternalStorageDirectory()); // Get SD card path
        try {


            File directory = new File(Environment.getExternalStorageDirectory().toString() + "/assettrack");
            if (!directory.exists()) {
                util.println(null, "directory doesnot exist crating new directory");
                directory.mkdir();
            }


            File tempfile = new File(Environment.getExternalStorageDirectory().toString() + "/assettrack/dontopen.txt");
            if (!tempfile.exists()) {
                util.println(null, "tempfile does not exist creating new tempfile");
                tempfile.createNewFile();

            }


            BufferedWriter buf = new BufferedWriter(new FileWriter(tempfile, true));
            buf.append(tempdata);
            buf.close();

            util.println(null,"Done");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Formats the current local time with the given pattern, defaulting to dd-MM-yyyy; an invalid
     * pattern makes SimpleDateFormat throw, which is logged and leaves the result null.
     */
    public static String getcurrentdateString(String dateformat){
        String date=null;
        try {
            String format=dateformat;
            if(dateformat==null)
                format="dd-MM-yyyy";

            SimpleDateFormat df = new SimpleDateFormat(format);
            Date d = new Date();
            date=df.format(d);

        } catch (Exception e) {
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }

        return date;
    }

    /**
     * Current time in whole seconds since the Unix epoch, truncated by integer division, the same
     * unit getdateepoch returns and getdate accepts.
     */
    public static long getcurrentepoch(){
            Date d = new Date();
            long ref=d.getTime()/1000L;
            return ref;
    }

    /**
     * Parses the string with the pattern, or dd-MM-yyyy when null, in the device time zone and
     * returns epoch seconds; unparseable or null input is logged and gives 0. With the default
     * pattern the result is local midnight of that day.
     */
    public static long getdateepoch(String date,String dateformat){
        long ref=0;
        try {
            String format=dateformat;
            if(dateformat==null)
                format="dd-MM-yyyy";


            DateFormat formatter = new SimpleDateFormat(format);
            ref=formatter.parse(date).getTime()/1000L;
        } catch (Exception e) {
            println("ERROR", e.getMessage());
            e.printStackTrace();
        }

        return ref;
    }

    /**
     * Reads the secure setting listing allowed location providers and checks whether its text
     * contains gps.
     */
    public static boolean GPSstaus(Context context){
        return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains("gps");
    }

    public static int getBatteryPercentage(Context context) {
        int level=0;
        float batteryPct=0;
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing to later ones.
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // Level over scale gives the charged fraction: level 45 on scale 100 gives 45, and level
        // 150 on scale 200 gives 75.
        batteryPct = level / (float)scale;


        // The int cast truncates, so a fraction of 0.999 reports 99, not 100.
        return (int)(batteryPct * 100);
    }

    public static void triggernotification(Context context,String title,String message){


        // By default a tap opens location source settings and the notification is ongoing; the
        // title substrings below change that.
        boolean ongoing=true;
        long[] pattern = {500,500,500};
        Intent intent1=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // A Weak title saves the current time in epoch seconds under the lastnotify preference and
        // makes the notification dismissible.
        if(title.contains("Weak")){
            util.addpreferences(context,"lastnotify",""+new Date().getTime()/1000L);
            ongoing=false;
        }

        if(title.contains("Information")){
            ongoing=false;
            intent1=new Intent(context,Home.class);
        }
        // The title checks are independent ifs, so a title containing both Information and
        // Notification ends up opening chat, the later match.
        if(title.contains("Notification")){
            ongoing=false;
            intent1=new Intent(context,chat.class);
        }
        // An Update title opens the store page at once, before the notification is built; the
        // market scheme is tried first and the web listing is used when no app handles it.
        if(title.contains("Update")) {
            ongoing=false;
            println(null, "Update notification");
            final String appPackageName = context.getPackageName();
            println(null, "app package name "+appPackageName);
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

        }

        util.println(null,"Triggering notification");
        // The current time in milliseconds cast to int serves as the request code, so each call
        // gets its own PendingIntent rather than reusing an earlier one's intent.
        final PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent1, 0);

        Notification n = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            util.println(null,"Notification is building,,,, ");
            util.println(null, "message length "+message.length());
            // Messages longer than 30 characters use BigTextStyle so the full text shows when
            // expanded; shorter ones use plain content text.
            if(message.length()>30) {
                n = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle()
                                .bigText(message))
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.applogo)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setOngoing(ongoing)
                        .setVibrate(pattern)
                        .build();
            }
            else {
                // The second argument to setSmallIcon selects a level of the icon drawable.
                n = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.applogo,10)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setOngoing(ongoing)
                        .setVibrate(pattern)
                        .build();
            }
        }


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default notification ringtone is set directly on the built notification; notify
        // always uses id 0, so each call replaces the previously shown notification.
        n.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager.notify(0, n);
        util.println(null,"notification displayed.... ");
    }

    /**
     * Great-circle distance by the spherical law of cosines: the central angle in degrees times 60
     * nautical miles per degree times 1.1515 gives statute miles, K converts to kilometres, N to
     * nautical miles, and any other unit returns miles. Points one degree of latitude apart give
     * about 69.09 miles or 111.19 km.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2,String unit) {
            double theta = lon1 - lon2;
            double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                    * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
            // rounding can take the cosine of two equal points just above 1, where acos gives NaN
            dist = Math.acos(Math.min(dist, 1));
            dist = rad2deg(dist);
            dist = dist * 60 * 1.1515;

            if (unit.equals("K")) {
                dist = dist * 1.609344;
            } else if (unit.equals("N")) {
                dist = dist * 0.8684;
            }
            return (dist);
        }

    private static double deg2rad(double deg) {
            return (deg * Math.PI / 180.0);
        }

    private static double rad2deg(double rad) {
            return (rad * 180.0 / Math.PI);
        }

    /**
     * Deletes rows whose ID column equals rowid, bound as a parameter, from the named table; an
     * unmatched id deletes nothing, and errors are logged rather than thrown.
     */
    public static void deleterow(Context context, String rowid,String tablename){

        try {
            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();
            sqdb.delete(tablename,"ID=?", new String[]{rowid});
            println(null, "deleted rowID "+rowid);

            sqdb.close();
            db.close();
        }
        catch (Exception e){
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }

    }

    /**
     * Inverse of getdateepoch: multiplies epoch seconds by 1000 and formats in local time, default
     * pattern dd-MM-yyyy; getdate(0, null) gives 01-01-1970 in zones at or east of UTC and
     * 31-12-1969 west of it.
     */
    public static String getdate(long epoch, String dateformat) {
        String date=null;
        try {
            String format=dateformat;
            if(dateformat==null)
                format="dd-MM-yyyy";
            Date d = new Date(epoch*1000L);
            SimpleDateFormat df = new SimpleDateFormat(format);
            date=df.format(d);

        } catch (Exception e) {
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }

        return date;
    }

    /**
     * Compares serviceClass's fully qualified name with each running service's class name;
     * Integer.MAX_VALUE asks for the whole list rather than a capped number.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        println(null, "checking for service state");
        ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                println(null, "returning true");
                return true;
            }
        }
        println(null, "returning false");
        return false;
    }

    /**
     * Upserts a key in the extras table: if a row with option equal to key exists its value is
     * updated through bound parameters, otherwise a new option/value row is inserted.
     */
    public static void addextras(Context context,String key,String value){

        try {
            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();

            String command="select * from extras where option=?";
            Cursor cursor = sqdb.rawQuery(command, new String[]{key});



            // moveToNext on a fresh cursor moves to the first row, so this is true exactly when
            // the key already has a row.
            if (cursor.moveToNext()) {
                println(null, "Key " + key + " already exists updating with new value "+value);
                String dbvalue=cursor.getString(cursor.getColumnIndex("value"));
                println(null, "db value " + dbvalue);
                String query = "UPDATE extras set value='"+value+"' where option='"+key+"'";
                ContentValues cv = new ContentValues();
                cv.put("value", value);
                sqdb.update("extras", cv, "option=?", new String[]{key});

            }

            else {
                println(null, "Key " + key + " does not exist creating new key " + key + " with value " + value);
                ContentValues cv = new ContentValues();
                cv.put("option", key);
                cv.put("value", value);

                sqdb.insert("extras", null, cv);
            }

            cursor.close();
            sqdb.close();
            db.close();


        }

        catch (Exception e){
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }



    }

    /**
     * Returns the value of the first extras row whose option equals key, or null when there is no
     * such row or the query fails.
     */
    public static String getextras(Context context,String key){

        String value = null;
        try {

            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();
            String command="select * from extras where option=?";
            Cursor cursor = sqdb.rawQuery(command, new String[]{key});
            if (cursor.moveToNext()) {
                value=cursor.getString(cursor.getColumnIndex("value"));
            }

            cursor.close();
            sqdb.close();
            db.close();


        }

        catch (Exception e){
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }

        return value;

    }


    // True when the current time lies between today's tracking start and stop times stored in extras
    public static boolean checktrackingstartorstoptime(Context context){
        // A missing or unparseable stored time counts as 0 seconds, i.e. midnight: a missing start
        // opens the window at midnight, while a missing stop closes it at midnight so the result
        // stays false.
        boolean timewithinrange=false;

        try {
            String trackingstarttime= util.getextras(context, "trackingstarttime");
            String trackingstoptime=util.getextras(context, "trackingstoptime");
            System.out.println("trackingstart "+trackingstarttime+" > " +trackingstoptime);
            String currentdate=util.getcurrentdateString(null);
            long starttimeepoch=gettimeepoch(trackingstarttime);
            long stoptimeepoch=gettimeepoch(trackingstoptime);
            // Today's local midnight plus seconds since midnight gives absolute epochs; with start
            // 09:00:00 AM (32400) and stop 06:00:00 PM (64800), noon is in range. Both bounds are
            // exclusive, and a stop earlier than the start, as in an overnight window, never
            // matches.
            long trackingstartepoch=util.getdateepoch(currentdate,null)+starttimeepoch;
            long trackingstopepoch=util.getdateepoch(currentdate,null)+stoptimeepoch;
            if(util.getcurrentepoch()>trackingstartepoch && util.getcurrentepoch()<trackingstopepoch)
                timewithinrange= true;
            }
        catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
        }
        return timewithinrange;

    }

    // Converts a time like "hh:mm:ss AM" into seconds since midnight
    public static long gettimeepoch(String time){


        long result=0;
        try {

            // Expects a space before AM or PM and three colon-separated fields: 12:30:15 AM gives
            // 1815 and 1:05:00 PM gives 47100.
            String[] data = time.split(" ");
            String[] timedata=data[0].split(":");
            int hours= Integer.parseInt(timedata[0]);
            // 12 AM maps to hour 0 and 12 PM stays 12; other PM hours gain 12.
            if(data[1].equalsIgnoreCase("PM") && hours!=12)
                hours+=12;
            else if(data[1].equalsIgnoreCase("AM") && hours==12)
                hours=0;
            int hourinseconds=(hours*60*60);
            result+=hourinseconds;
            int minutes=Integer.parseInt(timedata[1]);
            int minutesinseconds=(minutes*60);
            result+=minutesinseconds;
            int seconds=Integer.parseInt(timedata[2]);
            result+=seconds;
        }
        catch (Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
            // Reset so a partial sum is not returned; 10:30 PM would otherwise keep 79200 plus
            // 1800 from the fields parsed before the missing seconds field throws.
            result=0;
        }
        return result;
    }

    /**
     * Reads the named column from the eventdata row with the largest ID; returns "0" when the
     * table is empty and null when the query fails.
     */
    public static String getlastvalue(Context context, String column){

        String value="0";
        try{

            Database db=new Database(context);
            SQLiteDatabase sqdb=db.getWritableDatabase();
            String query="select * from eventdata where ID=(SELECT MAX(ID)  FROM eventdata)";
            Cursor cu=sqdb.rawQuery(query,null);
            if(cu.moveToNext()){

                value=cu.getString(cu.getColumnIndex(column));
            }
            cu.close();
            sqdb.close();
            db.close();
        }
        catch(Exception e){
            e.printStackTrace();
            util.println("ERROR",e.getMessage());
            value=null;
        }
        return value;
    }

    public static void storeimageindb(Context context,String lat,String lon,String time,String username,String IMEI,String accountID,String description,byte[] imagedata,String type){

        try{
            // Queues a photo for later upload as one row of offlineimagetable, storing the image
            // bytes as a blob; failures are only printed, and the void return gives the caller no
            // result.
            util.println(null, "inserting data into offline image table ");

            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("lat", lat);
            cv.put("lng", lon);
            cv.put("time", time);
            cv.put("image", imagedata);
            cv.put("empid", username);
            cv.put("imeino", IMEI);
            cv.put("accid", accountID);
            cv.put("description", description);
            cv.put("type", type);
            sqdb.insert("offlineimagetable", null, cv);
            util.println(null, "offline image successfully inserted");
            sqdb.close();
            db.close();


        }

        catch (Exception e){
            e.printStackTrace();
        }

    }

    public static byte[] imagetobytearray(String Path){
        // Decodes the file, scales it to at most 800 pixels wide keeping the aspect ratio, rotates
        // portrait images by their EXIF orientation, and returns JPEG bytes; any exception,
        // including a file that does not decode, gives null.
        util.println(null, "converting image to byte [] ");
        Bitmap bmp;
        byte[] byte_arr=null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            util.println(null, " Path "+Path);

            Bitmap imagebitmap = BitmapFactory.decodeFile(Path);

            System.gc();

            options.inJustDecodeBounds = false;

            util.println(null,"imagebitmap width"+imagebitmap.getWidth());

            // Scale down to a width of 800 keeping the aspect ratio
            if(imagebitmap.getWidth() > 800)
            {
                float bitmapwidth = imagebitmap.getWidth();
                util.println(null,"bitmappwidth" + bitmapwidth);

                // The scale factor is computed first, then applied to the height: a 4000x3000
                // image gives 800/4000 = 0.2 and a height of 600.
                float bitmapheight = (800/bitmapwidth);
                util.println(null,"bitmapheight before" + bitmapheight);

                bitmapheight *= imagebitmap.getHeight();
                util.println(null,"bitmapheight" + bitmapheight);

                int height = Math.round(bitmapheight);
                util.println(null,"height " + height);

                bmp = Bitmap.createScaledBitmap(imagebitmap, 800, height, true);

            }
            else
            {
                bmp = Bitmap.createScaledBitmap(imagebitmap, imagebitmap.getWidth(), imagebitmap.getHeight(), true);
            }


            // EXIF rotation is read only when the decoded image is taller than it is wide;
            // orientations other than 90, 180 and 270 leave rotate at 0 and produce an unrotated
            // copy.
            if(imagebitmap.getWidth() < imagebitmap.getHeight())
            {
                ExifInterface ei = new ExifInterface(Path);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                int rotate = 0;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }

                Matrix mat = new Matrix();
                mat.postRotate(rotate);
                bmp = Bitmap.createBitmap(bmp,0,0, bmp.getWidth(),bmp.getHeight(), mat, true);

                System.gc();
            }



            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 20 on the 0 to 100 JPEG scale gives strong compression and small output.
            bmp.compress(Bitmap.CompressFormat.JPEG, 20, baos);

            System.gc();

            byte_arr = baos.toByteArray();
            util.println(null,"convertimage" + byte_arr);

            if(imagebitmap != null) {
                imagebitmap.recycle();
            }

            if(bmp!=null) {
                bmp.recycle();
            }

            System.gc();

        }
        catch (Exception ex){

        }

        return byte_arr;


    }

    /**
     * Queues a video for later upload in the video table; only the file path is stored, so the
     * file must still exist when videotobyte later reads it.
     */
    public static void storevideoindb(Context context,String lat,String lon,String time,String username,String IMEI,String accountID,String description,String path,String type){


        try{
            util.println(null, "inserting data into offline image table ");

            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("lat", lat);
            cv.put("lng", lon);
            cv.put("time", time);
            cv.put("video", path);
            cv.put("empid", username);
            cv.put("imeino", IMEI);
            cv.put("accid", accountID);
            cv.put("description", description);
            cv.put("type", type);
            sqdb.insert("video", null, cv);
            util.println(null, "offline video successfully inserted");
            sqdb.close();
            db.close();


        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reverses texttoascii by splitting on commas and turning each decimal code into one char, so
     * "72,105," gives "Hi"; split drops the trailing empty field, while an empty input or a
     * non-numeric field throws NumberFormatException to the caller.
     */
    public static String asciitotext(String t){
        String text="";

        String []asciiarray= t.split(",");

        for(String s:asciiarray){
            int i=Integer.parseInt(s);
             text+=Character.toString((char) i);
        }

        util.println(null,"text conversion length "+text.length());
        return text;

    }

    /**
     * Writes each UTF-16 char as its decimal code followed by a comma; characters outside the
     * basic plane become two codes, one per surrogate.
     */
    public static String texttoascii(String text) {
        StringBuilder sb = new StringBuilder();

        for(char c:text.toCharArray()){
            sb.append((int)c+",");
        }
        util.println(null,"Encoded --> length "+text.length());
        return sb.toString();
    }

    /**
     * Sets status to the text true on chat rows whose messageid matches; no match updates nothing,
     * and errors are only printed.
     */
    public static void updatechat(String msgid,Context context){
        try{
            util.println(null, "updating chat database .... ");
            Database db=new Database(context);
            SQLiteDatabase sqdb=db.getWritableDatabase();
            ContentValues contentValues=new ContentValues();
            contentValues.put("status","true");
            sqdb.update("chat",contentValues,"messageid=?",new String[]{msgid});
            sqdb.close();
            db.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole file into memory in 1024-byte chunks, so the file must fit in the heap; any
     * error returns null.
     */
    public static byte[] videotobyte(String path){

        byte[] vd= null;

        try
        {
            FileInputStream fis = new FileInputStream(path);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];

            int readNum;

            while ((readNum = fis.read(b)) != -1)
            {
                bos.write(b, 0, readNum);
            }
            fis.close();

            vd = bos.toByteArray();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return vd;
    }

    /**
     * Returns the accumulated usage stored as a string preference, or 0 on first use; a stored
     * value that is not a number makes Long.parseLong throw to the caller.
     */
    public static long getappusagetime(Context context){


        String appusagetime=getpreferencevalue(context,"appusagetime");
        util.println(null,"appusagetime "+appusagetime);
        if(appusagetime==null){
            println(null,"starting usage for first time ");
            appusagetime="0";

        }
        return Long.parseLong(appusagetime);
    }

    /**
     * Converts seconds to whole minutes, dropping leftover seconds: 3725 gives "1 hour 2 minutes"
     * and 90061 gives "1 days 1 hours 1 minutes".
     */
    public static String formatSeconds(long time) {
        String message=null;
        try {

            long totaltime = 0;


            // Negative input is made positive; division truncates toward zero, so -90 gives 1
            // minute.
            if (time / 60 < 0)
                totaltime = -(time / 60);
            else
                totaltime = time / 60;

            long totalhour = totaltime / 60;

            if (totalhour < 1) {
                message = (totaltime) + " minutes";
            } else if (totalhour == 1) {
                message = totalhour + " hour " + (totaltime % 60) + " minutes";
            } else if (totalhour < 24) {
                message = totalhour + " hours" + " " + (totaltime % 60) + " minutes";
            } else {
                long totaldays = totalhour / 24;
                message = totaldays + " days " + (totalhour % 24) + " hours " + (totaltime % 60) + " minutes";
            }
        }
        catch (Exception e){
            e.printStackTrace();
            message="Opps,Something WentWrong";
        }
        return message;
    }

    public static void triggeraction(Context context,String text){

        // A text containing the start code is checked first, so one containing both codes starts
        // tracking; any other text is shown as a notification.
        String presentstate=getpreferencevalue(context,"start");
        println(null,"present tracking state "+presentstate);

        if(text.contains("01010110")){
            println(null,"code for start service");

            // A missing start preference counts as already started, so on first use a start code
            // is ignored while a stop code takes effect.
            if(presentstate==null)
                presentstate="true";
            if(presentstate.equalsIgnoreCase("true")){
                println(null,"already Started no need to instantiate another time \n Ignoring request");
            }
            else {
                // Records the new state in both the start preference read above and the
                // adminstartorstop extra before starting the service.
                util.addpreferences(context, "start", "true");
                util.addextras(context, "adminstartorstop", "true");
                util.println(null, "starting location services.");
                Intent i = new Intent(context, LocationUpdateService.class);
                context.startService(i);
            }

        }
        else if(text.contains("01010101")){

            if(presentstate==null)
                presentstate="true";

            if(presentstate.equalsIgnoreCase("stop")){
                println(null,"already Stopped no need to stop another time \n Ignoring request");
            }
            else {
                util.addpreferences(context, "start", "stop");
                util.addextras(context, "adminstartorstop", "stop");
                util.println(null, "code for stop service ");
                context.stopService(new Intent(context, LocationUpdateService.class));
                context.stopService(new Intent(context, Location.class));
            }

        }
        else {
            // The Notification title makes triggernotification open the chat screen when the
            // notification is tapped.
            util.triggernotification(context, "Notification", text);

        }
    }

    /**
     * Counts eventdata rows whose status equals the argument by loading the matching rows and
     * taking the cursor's count; 0 when the query fails.
     */
    public static int getcount(Context context,String status){
        int length=0;
        try {

            System.out.println("getting count of local db...");
            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();
            String command = "select * from eventdata where status=?";
            Cursor cursor = sqdb.rawQuery(command, new String[]{status});
            length = cursor.getCount();
            System.out.println("count " + length);
            cursor.close();
            sqdb.close();
            db.close();
        }catch (Exception e){
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }
        return length;
    }

    /**
     * Counts every queued row in offlineimagetable; 0 when the query fails.
     */
    public static int offlineimagecount(Context context){
        int length=0;
        try {

            System.out.println("getting count of local db...");
            Database db = new Database(context);
            SQLiteDatabase sqdb = db.getWritableDatabase();
            String command = "select * from offlineimagetable";
            Cursor cursor = sqdb.rawQuery(command, null);
            length = cursor.getCount();
            System.out.println("count " + length);
            cursor.close();
            sqdb.close();
            db.close();
        }catch (Exception e){
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }
        return length;
    }

    /**
     * Counts queued rows in the video table; there is no catch here, so database errors reach the
     * caller.
     */
    public static int offlinevideocount(Context context){

        System.out.println("getting count of local db...");
        Database db = new Database(context);
        SQLiteDatabase sqdb = db.getWritableDatabase();
        String command = "select * from video";
        Cursor cursor = sqdb.rawQuery(command, null);
        int length=cursor.getCount();
        System.out.println("count " + length);
        cursor.close();
        sqdb.close();
        db.close();

        return length;

    }

    /**
     * Parses a decimal long, logging and returning 0 for null or malformed input, so 0 cannot tell
     * a parse failure from the text 0.
     */
    public static long getLong(String string) {

        long l=0;
        try{
            l=Long.parseLong(string);
        }
        catch(Exception e){
            e.printStackTrace();
            println("ERROR",e.getMessage());
        }
        return l;
    }

    /**
     * True only for an active Wi-Fi network that is fully connected; isNetworkAvailable also
     * accepts a connecting one of any type.
     */
    public static boolean isConnectedWifi(Context context) {

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Reads the automatic network time setting, kept in Settings.Global from API 17 and in
     * Settings.System before; a missing value defaults to 0, meaning manual time.
     */
    public static boolean isTimeAutomatic(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
    }
}
