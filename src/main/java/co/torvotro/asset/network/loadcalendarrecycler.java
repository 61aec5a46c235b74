/*
 * Loads the current month's calendar markers from WorkSheetfunction.php and shows that month's
 * days in a RecyclerView through CustomAdapter. The constructor shows a non-cancellable progress
 * dialog at once, so the task must be created on the UI thread. doInBackground fetches JSON for
 * the current month and year; onPostExecute dismisses the dialog, fills the holidays map from the
 * "markers" object, builds the list of the month's dates and scrolls to today.
 */
package co.torvotro.asset.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import co.torvotro.asset.adapter.CustomAdapter;
import co.torvotro.asset.util;

import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class loadcalendarrecycler extends AsyncTask<String, Void, String> {

    Context context;
    /**Number of day cells in the calendar grid*/
    private static final int MAX_CALENDAR_COLUMN = 42;
    RecyclerView recyclerView;
    /**
     * Month-year format used for the request parameters
     */
    SimpleDateFormat sf = new SimpleDateFormat("MM-yyyy");
    /**
     * Maps each marker key to its first four array entries joined with "#", for example three
     * values and a fourth "x" become "a#b#c#x"; CustomAdapter receives it as is.
     */
    Map<String,String> holidays = new HashMap<>();
    SimpleDateFormat sf1 = new SimpleDateFormat("MMMM-yyyy");
    /**
     * "MM" compares months, and "dd" gives the day of month for the scroll position.
     */
    SimpleDateFormat monthformat = new SimpleDateFormat("MM");
    SimpleDateFormat dateformat = new SimpleDateFormat("dd");
    /**
     * Instance of calendar
     */
    private Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    /**
     * Both currentdate and cal capture "now" when the task is constructed, not when it runs.
     */
    Date currentdate = new Date();
    ProgressDialog dialog;

    public loadcalendarrecycler(Context mycontext, RecyclerView recyclerView){

        context = mycontext;
        this.recyclerView = recyclerView;
        dialog = new ProgressDialog(mycontext);
        dialog.setTitle("Loading...");
        dialog.setMessage("Please Wait..");
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        String data = null;
        try {
            util.println(null, "Fetching Calendar");

            String ipaddress = util.getpreferencevalue(context, "ipaddress");
            String accountID = util.getpreferencevalue(context, "accountID");
            String userID = util.getpreferencevalue(context, "username");
            Date date = new Date();

            // A date in March formats as "03-" followed by the four-digit year, so index 0 is the
            // month and index 1 the year.
            String[] datearray = sf.format(date).split("-");

            String url = ipaddress + "WorkSheetfunction.php?" + "accountID=" + accountID + "&" + "userID=" + userID
                    + "&year=" + datearray[1] + "&month=" + datearray[0];

            util.println(null, "url " + url);
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpGet);
            // A non-200 status leaves data null, which onPostExecute reports as an error.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                data = EntityUtils.toString(entity);
                util.println(null, "data " + data);
            }
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String s) {

        try {


            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // With no data no adapter is set, so the list keeps whatever it showed before.
            if (s == null) {
                util.showinformationDialog(context, "Something Went Wrong, Please try again after sometime", "Error");

            } else {

                // The response must hold a "markers" object; if it does not, the generic error
                // dialog below is shown.
                JSONObject object = new JSONObject(s).getJSONObject("markers");

                Iterator<String> keys = object.keys();

                while (keys.hasNext()) {

                    String key = keys.next();
                    System.out.println("key ::" + key);
                    JSONArray payload = object.getJSONArray(key);

                    // Each marker value must be an array with at least four entries; a shorter one
                    // throws, which stops the loop and skips setting the adapter.
                    holidays.put(key, payload.get(0) + "#" + payload.get(1) + "#" + payload.get(2) + "#" + payload.get(3));

                }
                setUpCalendarAdapter();
            }

        } catch (Exception e) {
            e.printStackTrace();
            util.showinformationDialog(context, "Something Went Wrong", "Error");
        }
    }

    /**
     * Builds 42 consecutive days starting from the Sunday on or before the 1st, then keeps only
     * the current month's days. DAY_OF_WEEK counts Sunday as 1, so a month starting on a Wednesday
     * (4) steps back 3 days. Since 42 is at least 6 + 31, every day of the month falls inside the
     * grid.
     */
    private void setUpCalendarAdapter() {

        util.println(null, "displaying stats....");

        List<Date> dayValueInCells = new ArrayList<Date>();
        Calendar mCal = (Calendar) cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfTheMonth = mCal.get(Calendar.DAY_OF_WEEK) - 1;
        mCal.add(Calendar.DAY_OF_MONTH, -firstDayOfTheMonth);
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }


        String currentmonth = monthformat.format(currentdate);
        List<Date> datelist = new ArrayList<Date>();
        for (Date d : dayValueInCells) {
            String month = monthformat.format(d);

            // Only month numbers are compared; because the 42 cells cover at most the previous,
            // current and next month, the filter leaves the 1st through the last day in order.
            if (currentmonth.equalsIgnoreCase(month)) {
                datelist.add(d);
            }

        }

        util.println(null, "day value cells " + dayValueInCells + "Integer.parseInt(dateformat.format(currentdate))"+Integer.parseInt(dateformat.format(currentdate)));

        CustomAdapter adapter = new CustomAdapter(context, datelist, holidays);
        recyclerView.setAdapter(adapter);
        // datelist starts at the 1st, so on the 15th this scrolls to index 14, today's cell; it
        // requires that the RecyclerView already has a layout manager.
        recyclerView.getLayoutManager().scrollToPosition(Integer.parseInt(dateformat.format(currentdate)) - 1);


    }
}
