/*
 * Deletes log files from the assettrack/logs folder on external storage once they are older than a
 * configured number of days, on its own thread. Each file name, with ".log" removed, must be a
 * number comparable to the cutoff epoch. A name that does not parse throws and ends the pass,
 * leaving the later files unchecked.
 */
package co.torvotro.asset.javaclases;

import android.content.Context;
import android.os.Environment;

import co.torvotro.asset.R;
import co.torvotro.asset.util;

import java.io.File;

public class removepreviouslogfiles extends Thread {

    Context context;

    public removepreviouslogfiles(Context context) {
        this.context = context;
    }

    public void run() {
        try {

            util.println(null, "Checking for previous log files ");
            int noofdays = Integer.parseInt(context.getResources().getString(R.string.noofdays));
            long todayepoch = util.getdateepoch(util.getcurrentdateString(null), null);
            // Unlike the event cleanup, this subtracts the full noofdays. With noofdays 3 the
            // cutoff is 259200 seconds before today's epoch, and files stamped at or before it are
            // deleted.
            long removaldayepoch = todayepoch - (86400 * noofdays);
            util.println(null, "removal day epoch " + removaldayepoch);

            File logsfolder = new File(Environment.getExternalStorageDirectory().toString() + "/assettrack/logs");
            // listFiles returns null when the folder is missing or unreadable; the loop then
            // throws into the catch and nothing is deleted.
            File[] listOfFiles = logsfolder.listFiles();
            for (int i = 0; i < listOfFiles.length; i++) {
                String filename = listOfFiles[i].getName();
                System.out.println("filename :" + filename);
                String filenamedata = filename.replace(".log", "");
                long timestamp = Long.parseLong(filenamedata);
                if (timestamp <= removaldayepoch) {
                    util.println(null, "removal day log " + listOfFiles[i]);
                    listOfFiles[i].delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            util.println(( "ERROR" ),e.getMessage());
        }
    }
}
