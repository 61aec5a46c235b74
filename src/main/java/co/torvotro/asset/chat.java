/*
 * Chat screen between this user and an admin, backed by a local "chat" table. While the screen is
 * visible, a Handler ticks every second: it starts a getmessagesfromadmin task, then reads the
 * table through getdatafromdb and redraws the list through loadData. Sending adds the message to
 * the list at once, then passes it to a socket task when online, or stores it with status "false"
 * when offline. The messages and nondeleveredmessages lists, addflag and side carry state from one
 * tick to the next.
 */
package co.torvotro.asset;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import co.torvotro.asset.Database.chatdata;
import co.torvotro.asset.adapter.ChatArrayAdapter;
import co.torvotro.asset.javaclases.ChatMessage;
import co.torvotro.asset.javaclases.getmessagesfromadmin;
import co.torvotro.asset.javaclases.socket;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class chat extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;//constant used to get permissions
private static final String TAG = "ChatActivity";

    private ChatArrayAdapter chatArrayAdapter;
    private ListView listView;
    private EditText chatText;
    private Button buttonSend;
/**
 * True when a row's receiver is "admin", the same value sendChatMessage uses for messages typed
 * here.
 */
private boolean side = false;//indicates that the text is showed on left or right
    Handler handler1;
    Runnable runnable;
    getmessagesfromadmin gt;
    List<String> messages=new ArrayList<>();
    /**
     * Entries of the form "message^messageid" for rows whose status is "false"; rebuilt on every
     * tick.
     */
    List<String> nondeleveredmessages=new ArrayList<>();
    /**
     * Set on each tick to whether the previous tick read more rows than the adapter currently
     * shows.
     */
    boolean addflag;
    /**
     * Set once any row has been processed and never reset.
     */
    boolean flag=false;
    /**
     * requestPermissions on Activity exists only from API 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }else {
            System.out.println("get IMEI "+util.getIMEI(this));
        }
        setContentView(R.layout.activity_chat);

        chatArrayAdapter = new ChatArrayAdapter(this,R.layout.right);

        buttonSend = (Button) findViewById(R.id.send);

        listView = (ListView) findViewById(R.id.msgview);
        chatText = (EditText) findViewById(R.id.msg);
        handler1=new Handler();
        runnable=new Runnable() {
            @Override
            public void run() {
                // A new task object on every tick, because an AsyncTask runs only once.
                // getdatafromdb runs right after execute returns, so it reads the table as it is
                // now, not after this fetch.
                gt=new getmessagesfromadmin(chat.this);
                gt.execute();
                getdatafromdb();
                System.out.println("running gngogong sldglkjdkg");
                // The runnable re-posts itself every 1000 ms until onPause removes it.
                handler1.postDelayed(this, 1000);
            }
        };

        // onResume, which always follows, starts the polling.
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                String textmsg=chatText.getText().toString();
                System.out.println("text message "+textmsg);
                // Only an empty field is skipped; text made only of spaces is still sent.
                if(textmsg==null||textmsg.equals("")){
                    System.out.println("null text");
                }else{
                    sendChatMessage();
                }
            }
        });
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(chatArrayAdapter);

    }

    @Override
    protected void onPause() {
        if(handler1!=null) {

            handler1.removeCallbacks(runnable);


        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // polling stopped by onPause starts again
        handler1.post(runnable);
    }



    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Denial shows an error dialog and then calls recreate(), so onCreate runs again and
            // asks for the permission once more.
            case PERMISSIONS_REQUEST_READ_PHONE_STATE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    System.out.println("permission granted");
                } else {

                    System.out.println("Permission Denied");
                    util.showinformationDialog(chat.this,"You must Accept permission","ERROR");
                    recreate();
                }
            }
        }
    }


    /**
     * The text is read before each setText("") call, which clears the field. Swapping that order
     * would send or store an empty message. The method returns true on every path.
     */
    private boolean sendChatMessage() {
        chatArrayAdapter.add(new ChatMessage(true,chatText.getText().toString()));
        if(util.isNetworkAvailable(this)){
            socket sc=new socket(chatText.getText().toString(),this,0);
            sc.execute();
            chatText.setText("");
        }else{
            System.out.println("no internet connection trying to insert to db");
            // Time in whole seconds: for example, 5,999 ms divides to 5.
            long timestamp=new Date().getTime()/1000;

            // Reads the "username" key, the key Login writes after a successful sign-in.
            String empid=util.getpreferencevalue(this,"username");

            chatdata ch=new chatdata();

            // Status "false" marks the row as undelivered; getdatafromdb checks this value.
            ch.insertdata(this,chatText.getText().toString(),empid,"admin",Long.toString(timestamp),"false");
            chatText.setText("");
        }

        return true;
    }

    private void getdatafromdb(){
        System.out.println("starting again.... ");

        System.out.println("messages length "+messages.size());
        System.out.println("chatadapter length "+chatArrayAdapter.getCount());
        if(messages.size()==chatArrayAdapter.getCount() && messages.size()!=0){
            System.out.println("messages size is not null and message size is equal to chatarray adapter ");
            addflag=false;
        }
        // Compares the row count from the previous tick with the adapter count. On the first tick
        // messages is empty, so nothing is drawn; on the second tick, with for example 4 rows read
        // earlier against an empty adapter, 4 > 0 sets addflag and the list is rebuilt.
        if(messages.size()>chatArrayAdapter.getCount()){
            System.out.println("not equal");
            addflag=true;
        }else{
            addflag=false;
        }

            // Both lists are emptied and refilled from the table, so they match the table as of
            // this tick.
            messages.clear();
            nondeleveredmessages.clear();
        System.out.println("getting data from db");
            Cursor cu =new chatdata().getAllData(this,"chat");

            while(cu.moveToNext()){
                String message=cu.getString(cu.getColumnIndex("message"));
                System.out.println("messages "+message);
                String receiver=cu.getString(cu.getColumnIndex("receiver"));
                System.out.println("receiver "+receiver);

                String status=cu.getString(cu.getColumnIndex("status"));
                int messageid=cu.getInt(cu.getColumnIndex("messageid"));
                System.out.println("status "+status);

                // Assumes every row has a non-null status, since equalsIgnoreCase is called on it.
                if(status.equalsIgnoreCase("false")){
                    System.out.println("non deleverd message adding...");
                    nondeleveredmessages.add(message+"^"+messageid);
                }
            // Each row is stored as message, '^', receiver, in cursor order.
            messages.add(message+"^"+receiver);
        }
        cu.close();
        System.out.println("nondeve "+nondeleveredmessages.size());
        loadData();

    }
    /**
     * When addflag is set, detaches and clears the adapter, then adds every row from messages.
     * Otherwise the loop only updates side and flag, and the list on screen is left as it is.
     */
    public void loadData(){
        if(addflag) {
            listView.setAdapter(null);
            chatArrayAdapter.clear();
        }
            for (String s : messages) {
                // the receiver follows the last '^', so a '^' in the message stays in it
                int mark = s.lastIndexOf('^');
                // For example, "ok^see^admin" has its last '^' at index 6, which gives message
                // "ok^see" and receiver "admin".
                String[] data = {s.substring(0, mark), s.substring(mark + 1)};
                if (data[1].equalsIgnoreCase("admin")) {
                    side = true;
                } else {
                    side = false;
                }
                if(addflag) {

                    chatArrayAdapter.add(new ChatMessage(side, data[0]));
                    System.out.println("adding " + data[0]);
                }
                flag=true;
            }
            if(flag && addflag) {

                // The adapter is attached again only after a rebuild, and the list's always-scroll
                // transcript mode then scrolls to the newest row.
                listView.setAdapter(chatArrayAdapter);
            }




        System.out.println("chat array adapter "+chatArrayAdapter.getCount());
        System.out.println("addflag "+addflag);

    }
}
