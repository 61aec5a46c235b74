/*
 * Handles one location fix on its own thread. The fix is checked against an accuracy threshold,
 * stored as a row in the local "eventdata" table and, while tracking is on, address lookup and
 * upload are started. The threshold comes from the "accuracy" extra in metres and defaults to 300.
 * An accurate, non-zero fix is saved with status "notsent" when the "start" preference is true and
 * "sent" otherwise. An inaccurate fix is saved as "sent" and may trigger a weak-signal
 * notification. After the insert, savelocationdetailstodb chooses between a fresh address lookup,
 * reuse of the cached address, or an offline update, depending on network and the time since the
 * last lookup.
 */
package co.torvotro.asset.javaclases;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.network.sendlocationdetails;
import co.torvotro.asset.network.updatelocationaddress;
import co.torvotro.asset.util;

public class GPSLocation extends Thread {
    Context context;
    Location location;

    public GPSLocation(Context context,Location location) {
        this.context=context;
        this.location=location;
    }

    @Override
    public void run() {
        System.out.println("Running GPSLocation thread");
        util.println(null,"Running GPSLocation thread");

        // Threshold in metres; with an "accuracy" extra of "50", a fix accurate to 80 m is
        // rejected and one accurate to 40 m passes. A missing value becomes "300", and unparseable
        // text falls back to 300 in the catch.
        int MIN_ACCURACY=300;
        String accuracy = util.getextras(context,"accuracy");
        System.out.println("accuracy "+accuracy);
        if(accuracy==null)
            accuracy="300";

        if(accuracy!=null || !accuracy.equalsIgnoreCase(" ") || !accuracy.equalsIgnoreCase("")){
            try {
                MIN_ACCURACY=Integer.parseInt(accuracy);
            }
            catch (Exception e){
                e.printStackTrace();
                MIN_ACCURACY=300;
            }
        }
        //updating current accuracy in sharedpreferences
        util.addpreferences(context,"currentaccuracy",""+location.getAccuracy());

        // getAccuracy() is a radius in metres where smaller is better, so the fix passes when it
        // is at or below the threshold.
        if(location.getAccuracy()<=MIN_ACCURACY) {

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // A fix with latitude or longitude exactly 0 is dropped without saving anything.
            if (latitude != 0 && longitude != 0) {
                int bat = util.getBatteryPercentage(context);
                util.println(null,"battery percentage "+bat);
                String startflag=util.getpreferencevalue(context,"start");
                util.println(null,"startflag  in location.java "+startflag);
                // A missing "start" preference is treated as tracking being on.
                if(startflag==null)
                    startflag="true";
                System.out.println("startflag"+startflag);
                if(startflag.equalsIgnoreCase("true")){
                    util.println(null,"start flag is true ");
                    savelocationdetailstodb("notsent");
                }
                else{
                    util.println(null,"start flag is false ");
                    savelocationdetailstodb("sent");
                }
            }

        }else{
            //ACCURACY IS WORSE THAN CONFIGURED ACCURACY
            System.out.println("location accuracy is very low ");
            System.out.println("location accuracy "+location.getAccuracy());
            System.out.println("lat "+location.getLatitude());
            System.out.println("lon "+location.getLongitude());

            // "lastnotify" is read as an epoch value from util.getcurrentepoch; when it is absent,
            // a notification goes out at once and the current time becomes the reference, so the
            // difference below is about zero in the same run.
            String lastdisplay=util.getpreferencevalue(context,"lastnotify");
            if(lastdisplay==null){
                System.out.println("notification is not displayed until now");
                lastdisplay=""+util.getcurrentepoch();
                util.triggernotification(context,"Weak GPS signal ","Accuracy of GPS signal is "+location.getAccuracy()+" which is very low, Hence location details cannot be sent to server");
            }

            // Notifies again once more than 300 units of util.getcurrentepoch have passed since
            // the stored time; the log text calls this five minutes.
            if((util.getcurrentepoch()-Long.parseLong(lastdisplay))>300){
                System.out.println("diff between notification triggerd time and current time greater than 5 minutes");
                util.triggernotification(context,"Weak GPS signal ","Accuracy of GPS signal is "+location.getAccuracy()+" meters  which is very low, Hence location details cannot be sent to server");
            }
            // Low-accuracy fixes are still stored, but with status "sent" instead of "notsent".
            savelocationdetailstodb("sent");
        }
    }

    /**
     * Inserts one eventdata row with the fix's position, bearing, speed, battery level, the given
     * status, an empty address and odometer "0". The database is closed before any network thread
     * starts. The "start" preference is then read again to decide on address work and upload.
     */
    private void savelocationdetailstodb(String status) {
        try {
            long timestamp=util.getcurrentepoch();
            Database db=new Database(context);
            SQLiteDatabase sqdb=db.getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("lat",location.getLatitude());
            cv.put("lng",location.getLongitude());
            cv.put("time",timestamp);
            cv.put("heading",location.getBearing());
            cv.put("speed",location.getSpeed());
            cv.put("bat",util.getBatteryPercentage(context));
            cv.put("status",status);
            cv.put("address","");
            cv.put("odometer","0");
            sqdb.insert("eventdata",null,cv);
            util.println(null,"values inserted");
            sqdb.close();
            db.close();

            String startflag=util.getpreferencevalue(context,"start");
            util.println(null,"startflag  in location.java "+startflag);
            if(startflag==null)
                startflag="true";
            if(startflag.equalsIgnoreCase("true")) {
                util.println(null, "start flag is true ");
                if(util.isNetworkAvailable(context)){
                    util.println(null,"Internet available ");

                    String lastaddressupdatetime=util.getpreferencevalue(context,"lastaddressfetchtime");
                    // With no recorded lookup time, the current time is used, so the difference is
                    // 0 and the cached-address branch runs.
                    if(lastaddressupdatetime==null)
                        lastaddressupdatetime=""+util.getcurrentepoch();


                    // Example: a last lookup at 1000 and a current value of 1400 give 400, which
                    // is more than 300, so a new lookup runs for the row with this timestamp.
                    if((util.getcurrentepoch()-Long.parseLong(lastaddressupdatetime))>300){
                        System.out.println("diff between current time and last address updated time is > 300 updating address");
                        util.println(null,"diff between current time and last address updated time is > 300 updating address");
                        updatelocationaddress up = new updatelocationaddress(context,location,timestamp);
                        up.execute(new String[0]);

                    }
                    else {

                        // Within 300 units of the last lookup, the cached "lastknownaddress" is
                        // reused; if none is cached, a lookup runs anyway.
                        String result=util.getpreferencevalue(context,"lastknownaddress");
                        if(result==null){
                            util.println("WARN","Lastknownaddress is not found fetching address");
                            System.out.println("Lastknownaddress is not found fetching address");
                            updatelocationaddress up = new updatelocationaddress(context,location,timestamp);
                            up.execute(new String[0]);
                        }
                        else {
                            System.out.println("updating current address with lastknown address");
                            util.println(null,"updating current address with lastknown address");
                            // Writes the cached address text for the row identified by timestamp
                            // on a separate thread.
                            update up = new update(context,result,timestamp);
                            up.start();
                        }
                    }


                    util.println(null, "Number of active threads from the given thread: " + Thread.activeCount());
                    util.println(null, "Sending location details...");
                    // The upload starts whichever address branch ran, so it can run before the
                    // address write for this row has finished.
                    sendlocationdetails send = new sendlocationdetails(context);
                    send.start();


                }
                else {
                    // Without network, only the two-argument update thread runs for this
                    // timestamp, and no upload is started.
                    update up = new update(context, timestamp);
                    up.start();
                }
            }
        }
        catch (Exception e){
            // Errors from the database or the started tasks are logged through util; the row may
            // or may not have been inserted.
            util.println("ERROR",e.getMessage());
            e.printStackTrace();
        }
    }
}
