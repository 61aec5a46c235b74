/*
 * Lets the user pick a date range and, after passing a password check, starts lostdataretrival to
 * restore stored events. onCreate counts the rows in the eventdata table and shows how many events
 * will be restored. selectdate opens a date picker and writes the chosen date into whichever of
 * the two fields was tapped. onclick shows the password dialog, and after three wrong entries it
 * shows a locked message instead.
 */
package co.torvotro.asset;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.javaclases.lostdataretrival;

import java.util.Calendar;

public class lostdata extends AppCompatActivity {
    EditText fromdate,todate;
    /**
     * Wrong-password attempts left; it is an instance field, so it goes back to 3 whenever the
     * screen is recreated.
     */
    int remaining = 3;
    /**
     * Current time of day captured in selectdate and appended to the picked date.
     */
    int mYear, mmonth, mday,mhour,mminute,msecond;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lostdata);
        util.println(null, "Lost Data retrival activity");
        fromdate =(EditText)findViewById(R.id.editText2);
        todate =(EditText)findViewById(R.id.editText3);
        TextView tv = (TextView) findViewById(R.id.textView3);
        try{
            System.out.println("Checking for all events in ");
            Database db = new Database(this);
            SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
            // Counts every row of eventdata only to build the message. The cursor and database are
            // closed straight after; if anything fails, the stack trace is printed and the label
            // keeps its layout text.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from eventdata", null);
            tv.setText("By default "+cursor.getCount() + " Events will be restored " +
                    "and will be sent to server it may contain events with low accuracy also and can not be undone");
            cursor.close();
            sqLiteDatabase.close();
            db.close();
        }catch(Exception e)
        {
            e.printStackTrace();
        }    }

    /**
     * target is the tapped view, and its id chooses whether the result goes to fromdate or todate.
     */
    public  void   selectdate(final View target)
    {
        final Calendar cal = Calendar.getInstance();
        // The time fields are read when the picker opens, not when a date is chosen.
        mYear = cal.get(Calendar.YEAR);
        mmonth = cal.get(Calendar.MONTH);
        mday = cal.get(Calendar.DAY_OF_MONTH);
        mhour = cal.get(Calendar.HOUR_OF_DAY);
        mminute = cal.get(Calendar.MINUTE);
        msecond = cal.get(Calendar.SECOND);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                if(target.getId() == R.id.editText2)
                { util.println(null,"setting from date ");
                    // Calendar months start at 0, hence month + 1. Fields are not zero-padded, so
                    // day 5 of month index 2 starts "5-3-" and 9:05:03 is written "9:5:3".
                    fromdate.setText(dayOfMonth+"-"+(month+1)+"-"+year+" "+mhour+":"+mminute+":"+msecond);

                }else if(target.getId() == R.id.editText3) {
                    util.println(null, "setting todate ");

                    todate.setText(dayOfMonth + "-" + (month + 1) + "-" + year + " " + mhour + ":" + mminute + ":" + msecond);
                }

            }
        }, mYear, mmonth, mday) ;
        datePickerDialog.show();

    }

    public void onclick(View view)
    {
        System.out.println("On Click .... ");
        // At 0 or below the dialog is never built, so no further password can be tried on this
        // screen instance.
        if(remaining <= 0)
        {
            util.showinformationDialog(this,"Incorrect attempts exceeded override locked ","ERROR");
        }
        else {

            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.password, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Authentication Needed");
            // The icon is set only on Lollipop (API 21) or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                alertDialogBuilder.setIcon(R.drawable.applogo);

            }
            alertDialogBuilder.setView(promptsView);
            final EditText password = (EditText) promptsView.findViewById(R.id.editText4);
            util.getpreferencevalue(this, "start");

            //OnClick Button
            alertDialogBuilder.setCancelable(false).setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    util.println(null, "submit click");

                  String passwordentered =   password.getText().toString();
                    // The entered text's SHA-256 must match the overridepasswordsha256 string resource exactly.
                    if(util.sha256(passwordentered).equals(getResources().getString(R.string.overridepasswordsha256))) {

                        util.println(null, "Password authentication complete");
                       // On a match the retrieval runs right away, and the success message is
                       // shown once start has been called.
                       lostdataretrival ll = new lostdataretrival(lostdata.this);
                        ll.start();
                        util.showinformationDialog(lostdata.this, "Override Successful ", "Information");
                    }
                    else{
                        // Each mismatch costs one attempt; for example, the third wrong entry
                        // leaves 0 and locks onclick.
                        remaining--;
                        util.showinformationDialog(lostdata.this, "Incorrect Password Remaining attempts " +" "+remaining, "Warning");
                    }
                }

            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }

    }

}
