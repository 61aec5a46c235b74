/*
 * Shows a month list and lets the user apply for leave starting on a tapped day. onCreate sets up
 * the RecyclerView, and a loadcalendarrecycler task fills it when a network is available.
 * MyOnClickListener turns a tapped row position into a day of the current month and opens the
 * leave form for today or a later day. Static fields carry state between steps: clicked holds the
 * chosen from date, and fromdate and todate hold the form's fields. For that reason selectdate
 * only works after a day has been tapped and the form has been opened. On submit, the dates are
 * converted to yyyy-MM-dd and an askleave task is started.
 */
package co.torvotro.asset;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.torvotro.asset.network.askleave;
import co.torvotro.asset.network.loadcalendarrecycler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Calendarlist extends AppCompatActivity {

    private static RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static, so the static MyOnClickListener can turn a tapped view into its position. It is
     * replaced each time onCreate runs.
     */
    private static RecyclerView recyclerView;
    /**
     * Static, so it is replaced each time onCreate runs and holds that activity as its context.
     */
    public static View.OnClickListener myOnClickListener;
    /**
     * Static because the static listener uses it to build clicked. It formats the header, for
     * example "March-2026", and the month-year part of each clicked date.
     */
    static SimpleDateFormat sf1 = new SimpleDateFormat("MMMM-yyyy");
    SimpleDateFormat dateformat = new SimpleDateFormat("dd");
    TextView currentmonth;
    private Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    Date currentdate = new Date();
    SimpleDateFormat sf = new SimpleDateFormat("dd-MMMM-yyyy");
    List<Date> dayValueInCells;
    /**
     * Set by MyOnClickListener, then read by selectdate as the earliest date the picker allows.
     * The initial empty value cannot be parsed.
     */
    static String clicked="";
    private static final int MAX_CALENDAR_COLUMN = 42;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendarlist);
        currentmonth = findViewById(R.id.currentmonth);
        Date date = new Date();

        currentmonth.setText(sf1.format(date));

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        myOnClickListener = new MyOnClickListener(this);
         // The list is loaded only when a network is available. Otherwise an error dialog is shown
         // and the list stays empty.
         if (util.isNetworkAvailable(this)) {
             loadcalendarrecycler load = new loadcalendarrecycler(this, recyclerView);
             load.execute();
         } else {
             util.showinformationDialog(Calendarlist.this, "Internet Connection is not available", "Error");
         }





    }

    /**
     * Builds the leave dialog from R.layout.leaveapplication and puts the tapped day into the
     * from-date field. It also stores the two date fields in the static fromdate and todate, which
     * selectdate writes to later. Validation runs only when SUBMIT is pressed.
     */
    private  static void openleaveapplicationform(final String clicked, final Context context)
    {
        try {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.leaveapplication, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Apply leave");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialogBuilder.setIcon(R.drawable.applogo);
            }


            alertDialogBuilder.setView(dialogView);

            final Spinner leavetype = (Spinner) dialogView.findViewById(R.id.leavetype);
            // The first entry is a prompt, not a leave type. Submitting while it is still selected
            // is rejected below.
            String[] leavetypes = new String[]{"Select leave type", "Casual Leave", "Medical Leave", "Restricted Holiday", "Privilege Leave", "Personal Leave", "Other"};
            ArrayAdapter leavetypeadapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, leavetypes);
            leavetypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            leavetype.setAdapter(leavetypeadapter);
            final Spinner leavelength = (Spinner) dialogView.findViewById(R.id.leavelength);
            String[] leavelengths = new String[]{"Half Day", "Full Day"};
            ArrayAdapter leavelengthadapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, leavelengths);
            leavelength.setAdapter(leavelengthadapter);
            final EditText description = (EditText)dialogView.findViewById(R.id.editText);
            // Assigned to the static fields so selectdate, an instance method, can reach the
            // dialog's fields.
            fromdate = dialogView.findViewById(R.id.fromdate);
            fromdate.setText(clicked);
            todate = dialogView.findViewById(R.id.todate);
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            util.println(null,"submit click");
                            String enteredfromdate = fromdate.getText().toString();
                            String enteredtodate = todate.getText().toString();
                            String selectedleavetype = (String) leavetype.getSelectedItem();
                            String selectedleavelength = (String) leavelength.getSelectedItem();
                            String entereddescription = description.getText().toString();
                            util.println(null,"entered from date and todate "+enteredfromdate+" , "+enteredtodate);
                            util.println(null,"selected leave type and leave length "+selectedleavetype+" ,"+selectedleavelength);
                            // A date counts as empty when its text is "" or a single space. Each
                            // check shows its own message, and the dialog closes without sending
                            // anything.
                            if(enteredfromdate == null || enteredfromdate.equalsIgnoreCase("") || enteredfromdate.equalsIgnoreCase(" "))
                            {
                                util.showinformationDialog(context,"From Date Cannot be Empty","Error");
                            }
                            else if (enteredtodate == null || enteredtodate.equalsIgnoreCase("") || enteredtodate.equalsIgnoreCase(" "))
                                {
                                    util.showinformationDialog(context,"TO Date Cannot be Empty","Error");
                                }
                            else if(selectedleavetype.equalsIgnoreCase("Select leave type")) {
                                util.showinformationDialog(context,"Please Select Leave type","Error");
                            }

                            else if (util.isNetworkAvailable(context)) {
                                SimpleDateFormat serverformat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat clickedformat = new SimpleDateFormat("dd-MMMM-yyyy");
                                SimpleDateFormat pickerformat = new SimpleDateFormat("dd-MM-yyyy");
                                try
                                {
                                    Date fdateobj,tdateobj;
                                    // The two fields use different formats. The from date comes
                                    // from clicked ("d-MMMM-yyyy") and the to date from the picker
                                    // ("d-M-yyyy"). Both are converted to yyyy-MM-dd, e.g. picker
                                    // text "7-3-2026" becomes "2026-03-07".
                                    fdateobj = clickedformat.parse(enteredfromdate);
                                    tdateobj = pickerformat.parse(enteredtodate);
                                    enteredfromdate = serverformat.format(fdateobj);
                                    enteredtodate =serverformat.format(tdateobj);

                                }
                                catch (Exception e)
                                {
                                    // On a parse failure nothing is sent and the user is asked
                                    // for correct dates.
                                    e.printStackTrace();
                                    util.showinformationDialog(context,"IncorrectDateFormat found Please select correct date ","ERROR");
                                    return;
                                }
                                // The converted yyyy-MM-dd dates go to the server along with the
                                // type, the length ("Half Day" or "Full Day") and the free-text
                                // description.
                                askleave ask = new askleave(context, enteredfromdate, enteredtodate, selectedleavetype, selectedleavelength, entereddescription);
                                ask.execute();
                            } else {
                                util.println(null, "NO internet connection is available to ask permission for leave");
                                util.showinformationDialog(context, "Internet Connection is not available to ask permission for leave", "Error");
                            }

                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns a row position into a day of the current month, where position 0 is day 1. For
     * example, position 14 becomes "15-" followed by sf1's month and year. The form opens only if
     * that day is today or later.
     */
    private static class MyOnClickListener implements View.OnClickListener {

        private final Context context;

        private MyOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            try {
                util.println(null, "MyOnClickListener class oveeride on click view " + view);
                int SelectedIteamPosition = recyclerView.getChildPosition(view);
                util.println(null, "Selected item position... " + SelectedIteamPosition);

                SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMMM-yyyy");
                // Formatting and parsing again with a pattern that has no time drops the time of
                // day. Today's midnight therefore compares equal to a tap on today, so today still
                // opens the form.
                Date currentdate = dateformat.parse(dateformat.format(new Date()));
                // Always uses the current month, whatever month the list is showing.
                clicked = (SelectedIteamPosition+1)+"-"+sf1.format(currentdate);

                Date clickeddate = dateformat.parse(clicked);
                // Past days are ignored without any message.
                if(clickeddate.getTime()/1000 >= currentdate.getTime()/1000)
                {
                    util.println(null, "clicked date is current date or future date ");
                    openleaveapplicationform(clicked, context);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }
    /**
     * Shared between the static form builder and selectdate. They stay null until
     * openleaveapplicationform has run once.
     */
    static EditText fromdate,todate ;
    int mYear,mmonth,mday;
    @TargetApi(Build.VERSION_CODES.N)
    public void selectdate(final View view1)
    {
        try
        {

            Calendar cal = Calendar.getInstance();
            util.println(null,"view id:->"+view1.getId() +" R id:->"+R.id.editText2);
            mYear = cal.get(Calendar.YEAR);
            mmonth = cal.get(Calendar.MONTH);
            mday = cal.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            if(view1.getId() == R.id.todate ||view1.getId() == R.id.button3)
                            {
                                util.println(null,"setting todate ");
                                // The month is 0-based, hence the +1, and nothing is zero-padded.
                                // For example, 7 March 2026 is written as "7-3-2026", which the
                                // form's "dd-MM-yyyy" parser reads back.
                                todate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            }

                        }
                    }, mYear, mmonth, mday);
            // The earliest date allowed is the tapped from date, so the to date cannot come before
            // it. If clicked is still empty, parsing throws, the catch runs, and no picker is
            // shown.
            datePickerDialog.getDatePicker().setMinDate(sf.parse(clicked).getTime() );
            datePickerDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
