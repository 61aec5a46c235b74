/*
 * Exercises the background side of the app end to end: the location service storing, addressing
 * and posting fixes, the alarm receiver switching tracking by the time window, the offline threads
 * that empty the chat, image, video and fix queues, the clean-up threads, push messages and the
 * alert mail task. Each test seeds state through util and the eventdata table, starts the real
 * component, then waits on the database, preferences, notifications or the stub server's records
 * until the expected result shows up.
 */
package co.torvotro.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.Database.chatdata;
import co.torvotro.asset.javaclases.removepreviouseventdata;
import co.torvotro.asset.javaclases.removepreviouslogfiles;
import co.torvotro.asset.javaclases.update;
import co.torvotro.asset.network.generatealertmail;
import co.torvotro.asset.network.offlinechat;
import co.torvotro.asset.network.offlineimageupload;
import co.torvotro.asset.network.offlinevideoupload;
import co.torvotro.asset.network.sendlocationdetails;
import co.torvotro.asset.receiver.Trackingstartorstopmanager;
import co.torvotro.asset.services.LocationUpdateService;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Jobs 20 to 25: location tracking, the tracking window, offline queues, clean-up, admin commands, alert mail. */
public class BackgroundTest extends AppTest {

    private Cursor lastRow() {
        // The row with the highest ID, the one inserted last; moveToNext puts the cursor on it,
        // and on an empty table the later reads throw.
        Cursor row = new Database(app).getReadableDatabase().rawQuery("select * from eventdata where ID=(select max(ID) from eventdata)", null);
        row.moveToNext();
        return row;
    }

    private static String column(Cursor row, String name) {
        // getColumnIndex returns -1 for an unknown name, so a misspelt column fails in getString.
        return row.getString(row.getColumnIndex(name));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void fixFromTheServiceIsStoredAddressedAndSent() throws Exception {
        signedIn("field3");
        // A previous fix a minute old, then given odometer 1.5, gives the new fix a known starting
        // total.
        storeFix(app, 17.4401, 78.3489, util.getcurrentepoch() - 60, "sent");
        new Database(app).getWritableDatabase().execSQL("update eventdata set odometer=?", new Object[]{"1.5"});
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // create runs onCreate, which starts FetchLocationBackground; the wait confirms it has
        // registered for GPS updates before a fix is simulated.
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        waitFor("the location request", () -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        shadowOf(manager).simulateLocation(fix(17.4435, 78.3772, 25f));

        waitFor("the sent, addressed fix", () -> {
            Cursor row = lastRow();
            return "sent".equals(column(row, "status")) && !column(row, "address").isEmpty();
        });
        Cursor row = lastRow();
        assertEquals(17.4435, row.getDouble(row.getColumnIndex("lat")), 1e-9);
        assertEquals("Hitech City, Hyderabad, India", column(row, "address"));
        // The new odometer is the previous row's 1.5 plus the kilometre distance between the two
        // fixes, as util.distance with unit K computes it.
        assertEquals(1.5 + util.distance(17.4401, 78.3489, 17.4435, 78.3772, "K"), row.getDouble(row.getColumnIndex("odometer")), 1e-9);
        JSONArray events = records("events", null);
        boolean posted = false;
        // Any event in the account's records that matches user, latitude and the 3.5 speed from
        // fix() counts, since events from other tests may sit beside it.
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            posted |= e.getString("vehicleID").equals("field3") && e.getString("lat").equals("17.4435") && e.getString("speed").equals("3.5");
        }
        assertTrue(posted);
    }

    @Test
    public void weakFixWarnsAndIsNotQueued() {
        signedIn("field3");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        waitFor("the location request", () -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        shadowOf(manager).simulateLocation(fix(17.4435, 78.3772, 450f));

        // Even with 450 m accuracy the fix is stored and sent: one sent row and none left notsent.
        waitFor("the stored fix", () -> util.getcount(app, "sent") == 1);
        assertEquals(0, util.getcount(app, "notsent"));
        // The accuracy is kept as the float's string form, hence 450.0.
        assertEquals("450.0", util.getpreferencevalue(app, "currentaccuracy"));
        Notification weak = shadowOf(notifications()).getAllNotifications().get(0);
        // The expected title ends with a space, and the match is exact.
        assertEquals("Weak GPS signal ", weak.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void offlineFixGetsTheLastAddressAndTheSummedOdometer() throws Exception {
        long now = util.getcurrentepoch();
        storeFix(app, 17.4401, 78.3489, now - 60, "sent");
        new Database(app).getWritableDatabase().execSQL("update eventdata set odometer=?", new Object[]{"12.5"});
        storeFix(app, 17.4447, 78.4664, now, "notsent");
        util.addpreferences(app, "lastknownaddress", "Begumpet, Hyderabad, India");

        // update runs as a thread; join waits for it, so the row is final before it is read.
        update thread = new update(app, now);
        thread.start();
        thread.join();

        Cursor row = lastRow();
        // The notsent fix takes 12.5 plus its distance from the previous fix, and the address
        // saved as lastknownaddress.
        assertEquals(12.5 + util.distance(17.4401, 78.3489, 17.4447, 78.4664, "K"), row.getDouble(row.getColumnIndex("odometer")), 1e-9);
        assertEquals("Begumpet, Hyderabad, India", column(row, "address"));

        // Second round: two fixes at the same point, the first forced to odometer 20.0, so the
        // distance added to the second is zero.
        long still = storeFix(app, 17.002, 78.4664, now + 1, "notsent");
        new Database(app).getWritableDatabase().execSQL("update eventdata set odometer=? where ID=?", new Object[]{"20.0", still});
        storeFix(app, 17.002, 78.4664, now + 2, "notsent");
        update standing = new update(app, now + 2);
        standing.start();
        standing.join();
        row = lastRow();
        assertEquals("standing still adds nothing", 20.0, row.getDouble(row.getColumnIndex("odometer")), 1e-9);
    }

    private void window(String start, String stop) {
        // Times are 12-hour strings; gettimeepoch turns them into seconds since midnight, as a
        // test below checks.
        util.addextras(app, "trackingstarttime", start);
        util.addextras(app, "trackingstoptime", stop);
    }

    private void alarm() {
        // An explicit broadcast to the receiver class; idle delivers it before the assertions run.
        app.sendBroadcast(new Intent(app, Trackingstartorstopmanager.class));
        idle();
    }

    private int rows() {
        return (int) DatabaseUtils.queryNumEntries(new Database(app).getReadableDatabase(), "eventdata");
    }

    private static int posts() {
        JSONArray events = records("events", null);
        // Counts only field5's events, since the stub server's records span the whole account.
        int posts = 0;
        for (int i = 0; i < events.length(); i++) {
            posts += "field5".equals(events.optJSONObject(i).optString("vehicleID")) ? 1 : 0;
        }
        return posts;
    }

    /** Starts the service that the alarm asked for, feeds it a fix and returns the started service. */
    private ServiceController<LocationUpdateService> startedService(LocationManager manager, int rows, int posts) {
        // The receiver only asks for the service; the shadow records that intent, and the test
        // builds the service from it itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationUpdateService> service = Robolectric.buildService(LocationUpdateService.class, started).create().startCommand(0, 1);
        waitFor("the location request", () -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        tick(60); // past the request's interval, so every registered listener gets the fix
        shadowOf(manager).simulateLocation(fix(17.4435, 78.3772, 25f));
        // Waits for exactly one more row and post than the baseline, then settles and checks
        // again, so a second registered listener would show as an extra row or post.
        waitFor("the stored and posted fix", () -> rows() == rows + 1 && posts() == posts + 1);
        settle();
        assertEquals(rows + 1, rows());
        assertEquals(posts + 1, posts());
        return service;
    }

    /** Gives threads that should not run a moment to show themselves. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // Real time passes while the looper keeps running, so stray background work gets its
        // chance to show.
        waitFor("a moment", () -> System.currentTimeMillis() >= end);
    }

    @Test
    public void trackingWindowSwitchesTrackingOnAndOff() {
        signedIn("field5");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Midnight to one second before the next midnight covers the whole day, so the alarm finds
        // the time inside the window.
        window("12:00:00 AM", "11:59:59 PM");
        alarm();
        assertEquals("true", util.getpreferencevalue(app, "start"));
        ServiceController<LocationUpdateService> service = startedService(manager, rows(), posts());

        // Inside the window, a start of stop is left alone and no service is started.
        util.addpreferences(app, "start", "stop");
        alarm();
        assertEquals("stop", util.getpreferencevalue(app, "start"));
        assertNull(shadowOf(app).getNextStartedService());

        // A window from midnight to midnight; with adminstartorstop true the alarm leaves start at
        // true.
        window("12:00:00 AM", "12:00:00 AM");
        util.addpreferences(app, "start", "true");
        util.addextras(app, "adminstartorstop", "true");
        alarm();
        assertEquals("true", util.getpreferencevalue(app, "start"));

        // Once the admin flag is cleared, the alarm sets start to false and stops the service.
        util.addextras(app, "adminstartorstop", "false");
        alarm();
        assertEquals("false", util.getpreferencevalue(app, "start"));
        assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // destroy runs the service's onDestroy, which unregisters its listener; the fix sent after
        // that must add no row.
        service.destroy();
        int rows = rows(), posts = posts();
        tick(60);
        shadowOf(manager).simulateLocation(fix(17.4447, 78.4664, 25f));
        settle();
        assertEquals(rows, rows());

        // Back in the whole-day window the service starts again and must store and post exactly
        // one fix against the earlier counts.
        window("12:00:00 AM", "11:59:59 PM");
        alarm();
        startedService(manager, rows, posts);
    }

    @Test
    public void timesOfDayTurnIntoSecondsSinceMidnight() {
        // 12 AM is 0, 12:30 PM is 45000, 01:15:30 PM is 47730 and 11:59:59 AM is 43199 seconds.
        assertEquals(0, util.gettimeepoch("12:00:00 AM"));
        assertEquals(12 * 3600 + 30 * 60, util.gettimeepoch("12:30:00 PM"));
        assertEquals(13 * 3600 + 15 * 60 + 30, util.gettimeepoch("01:15:30 PM"));
        assertEquals(11 * 3600 + 59 * 60 + 59, util.gettimeepoch("11:59:59 AM"));
    }

    @Test
    public void offlineQueuesAreSentAndLeaveTheirQueues() throws Exception {
        signedIn("field6");
        long now = util.getcurrentepoch();
        // One item in each queue: a chat line with status false, a photo, a video file on external
        // storage, and a notsent fix.
        new chatdata().insertdata(app, "Stuck in traffic", "field6", "admin", "" + now, "false");
        util.storeimageindb(app, "17.44", "78.37", "" + (now - 5), "field6", "1", ACCOUNT, "Queued photo", new byte[]{1, 2, 3, 4}, "image");
        File video = new File(Environment.getExternalStorageDirectory(), "queued.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{9, 9, 9});
        }
        util.storevideoindb(app, "17.44", "78.37", "" + (now - 6), "field6", "1", ACCOUNT, "video", video.getPath(), "video");
        storeFix(app, 17.4435, 78.3772, now - 7, "notsent");

        // The four senders run as separate threads at once, so the wait below covers all of them.
        new offlinechat(app).start();
        new offlineimageupload(app).start();
        new offlinevideoupload(app).start();
        new sendlocationdetails(app).start();

        waitFor("the queues to empty", () -> util.offlineimagecount(app) == 0 && util.offlinevideocount(app) == 0
                && util.getcount(app, "notsent") == 0 && records("uploads", "field6").length() == 2 && !video.exists());
        waitFor("the chat message", () -> records("chat", "field6").length() == 1);
        Cursor chat = new Database(app).getReadableDatabase().rawQuery("select status from chat", null);
        chat.moveToNext();
        // The chat row is flipped from false to true once the message has been sent.
        assertEquals("true", chat.getString(0));
    }

    @Test
    public void cleanUpRemovesOldLogsAndSentEventsOnly() throws Exception {
        // Midnight of today as epoch seconds, from today's date string; log files are named by
        // such a value plus .log.
        long today = util.getdateepoch(util.getcurrentdateString(null), null);
        // Writing a line creates today's log, which must survive the clean-up.
        util.println(null, "today's log");
        File logs = new File(Environment.getExternalStorageDirectory(), "assettrack/logs");
        File old = new File(logs, (today - 4 * 86400) + ".log");
        old.createNewFile();
        // Four days old and sent, four days old but unsent, and one day old and sent; only the
        // first should be removed.
        long oldSent = storeFix(app, 17.44, 78.37, today - 4 * 86400, "sent");
        long oldUnsent = storeFix(app, 17.44, 78.37, today - 4 * 86400 + 60, "notsent");
        long recent = storeFix(app, 17.44, 78.37, today - 86400, "sent");

        Thread logCleaner = new removepreviouslogfiles(app), eventCleaner = new removepreviouseventdata(app);
        logCleaner.start();
        eventCleaner.start();
        logCleaner.join();
        eventCleaner.join();

        assertFalse(old.exists());
        assertTrue(new File(logs, today + ".log").exists());
        Cursor ids = new Database(app).getReadableDatabase().rawQuery("select ID from eventdata order by ID", null);
        ids.moveToNext();
        assertEquals(oldUnsent, ids.getLong(0));
        ids.moveToNext();
        assertEquals(recent, ids.getLong(0));
        assertFalse(ids.moveToNext());
        // Confirms the old sent row was really inserted, so its absence means it was deleted.
        assertTrue(oldSent > 0);
    }

    private void push(String action, String extra, String value) {
        // setPackage keeps the implicit broadcast within this app, where Pushmessagereceiver picks
        // it up.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(extra, value));
        idle();
    }

    @Test
    public void adminCommandsAndTheRegistrationId() throws Exception {
        // Each command is checked only through the start preference and the service call it makes.
        push("com.google.android.c2dm.intent.RECEIVE", "message", "01010101");
        assertEquals("stop", util.getpreferencevalue(app, "start"));
        assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        push("com.google.android.c2dm.intent.RECEIVE", "message", "01010110");
        assertEquals("true", util.getpreferencevalue(app, "start"));
        assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Any other text becomes a notification titled Notification that opens the chat screen.
        push("com.google.android.c2dm.intent.RECEIVE", "message", "Report to the depot by 5");
        Notification note = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Notification", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(chat.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-token-77");
        assertEquals("reg-token-77", util.getpreferencevalue(app, "token"));
        util.addpreferences(app, "ipaddress", API);
        // setup runs the activity to resumed; the login that follows must send the stored token as
        // appTokenID.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.accountID)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.username)).setText("field7");
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.submit).performClick();
        nextStarted(login);
        assertEquals("reg-token-77", records("logins", "field7").getJSONObject(0).getString("appTokenID"));
    }

    @Test
    public void alertMailReturnsTheBodyOrNull() throws Exception {
        // execute runs the task and get blocks until its result, here the response body on
        // success.
        assertEquals("{\"status\":\"success\"}", new generatealertmail("Battery low at site 4").execute(API + "alertmail.php").get());
        JSONArray alerts = new JSONArray(get(API + "admin/records?kind=alerts"));
        assertEquals("Battery low at site 4", alerts.getJSONObject(alerts.length() - 1).getString("message"));
        // A page the stub server does not serve yields null rather than an exception.
        assertNull(new generatealertmail("lost").execute(API + "no-such-page.php").get());
    }
}
