/*
 * Binds one calendar row per Date in datelist, showing the weekday and day number. The date is
 * looked up in the holidays map under its yyyy-MM-dd key. The value found there is split on '#':
 * the first field picks a Sunday, holiday or leave label, and the next three fill duty in, duty
 * out and work. Every row's clicks go to the single static Calendarlist.myOnClickListener.
 */
package co.torvotro.asset.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.torvotro.asset.Calendarlist;
import co.torvotro.asset.R;
import co.torvotro.asset.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class  CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder>{

    /**
     * Without a locale, these use the device's default locale, so the weekday text follows the
     * system language.
     */
    SimpleDateFormat weekformat=new SimpleDateFormat("EEEE");
    SimpleDateFormat dateformat=new SimpleDateFormat("dd");

    /**
     * Formats the full yyyy-MM-dd date used as the holidays key.
     */
    SimpleDateFormat keyformat=new SimpleDateFormat("yyyy-MM-dd");
    List<Date> datelist;
    Context context;

    private Map<String, String> holidays;


    public CustomAdapter(Context context, List<Date> datelist, Map<String, String> holidays) {
        super();
        this.datelist = datelist;
        this.context=context;
        this.holidays = holidays;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.worksheet,parent,false);
                // Each row shares the same static listener, which has to find out for itself which
                // row was tapped.
                view.setOnClickListener(Calendarlist.myOnClickListener);
                MyViewHolder myViewHolder=new MyViewHolder(view);

            return myViewHolder;
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {
            TextView date = holder.date;
            TextView week = holder.week;
            TextView holiday = holder.holiday;
            TextView leave = holder.leave;

            TextView dutyin = holder.dutyin;
            TextView dutyout = holder.dutyout;
            TextView work = holder.work;


            Date listobj = datelist.get(position);
            util.println(null, "checking...");
            week.setText(weekformat.format(listobj));
            date.setText(dateformat.format(listobj));
            String content = "";
            String key = keyformat.format(listobj);

            System.out.println("key " + key);
            System.out.println("holidays " + holidays);

            // A date with no entry leaves content as "", and splitting it gives the one-element
            // array [""].
            if (holidays.containsKey(key)) {
                content = content + holidays.get(key);
            }
            System.out.println("Content " + content);
            // "Holiday#09:00#18:00#8" gives four fields, but split drops trailing empty strings,
            // so "Leave###" gives just ["Leave"].
            String[] data = content.split("#");
            for (int i = 0; i < data.length; i++) {
                System.out.println("data " + data[i]);
            }
            // An empty first field passes this test, because only a single space is skipped.
            if (data[0] != null && !data[0].equalsIgnoreCase(" ")) {
                // The weekday name is taken in English, whatever the default locale.
                if (new SimpleDateFormat("EEEE", Locale.ENGLISH).format(listobj).equalsIgnoreCase("Sunday") || content.equalsIgnoreCase("sun")) {
                    holiday.setText("SUNDAY");
                    holiday.setTextColor(context.getResources().getColor(R.color.green));
                } else if (content.toLowerCase().contains("holiday") || content.toLowerCase().contains("festival") || content.toLowerCase().contains("bundh") || content.toLowerCase().contains("closed")) {
                    holiday.setText(data[0]);
                    holiday.setTextColor(context.getResources().getColor(R.color.green));
                } else {
                    // Any other non-blank first field is shown as leave, in red.
                    leave.setText(data[0]);
                    leave.setTextColor(context.getResources().getColor(R.color.red));

                }

            }
            // When there are fewer than four fields, these reads throw
            // ArrayIndexOutOfBoundsException, and the catch below stops binding before the duty
            // views are filled.
            dutyin.setText(data[1]);
            dutyout.setText(data[2]);
            work.setText(data[3]);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public int getItemCount() {

               return datelist.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{

        TextView date,week,holiday,leave,dutyin,dutyout,work;

        public MyViewHolder(View iteamView) {
            super(iteamView);

            date=iteamView.findViewById(R.id.calendardate);
            week=iteamView.findViewById(R.id.calendarweek);
            holiday=iteamView.findViewById(R.id.holiday);
            leave = iteamView.findViewById(R.id.leave);

            dutyin=iteamView.findViewById(R.id.dutyin);
            dutyout=iteamView.findViewById(R.id.dutyout);
            work = iteamView.findViewById(R.id.work);

        }
    }

    @Override
    public int getItemViewType(int position) {

                // Each position is its own view type, so a holder is only reused for the same
                // position.
                return position;

    }

    @Override
    public long getItemId(int position) {

                // The position itself serves as the item ID.
                return position;

    }


}
