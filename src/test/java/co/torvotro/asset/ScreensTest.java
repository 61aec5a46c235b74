/*
 * Tests for the chat screen, the Calendarlist worksheet with leave requests, duty in on
 * AttendanceRegister, live tracking, and the two password-guarded override screens, Tracking and
 * lostdata. Each test signs a user in, seeds fixes, preferences or server records, builds one
 * activity and drives it through clicks and dialogs. It then checks results in the local database,
 * in preferences and in server records fetched through records(). password() is the shared step
 * for both override screens: it types an entry into the password dialog, confirms it and returns
 * the next dialog message, which tests use to count failed attempts. Failing requests are produced
 * by pointing the "ipaddress" preference at a missing path and restoring it afterwards. The
 * 480dp-wide qualifier matches the 480-pixel width that today() lays the worksheet out at.
 */
package co.torvotro.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.javaclases.ChatMessage;
import co.torvotro.asset.services.LocationUpdateService;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13 to 15 and 17 to 19: chat, worksheet and leave, attendance, live tracking, the two override screens. */
@Config(qualifiers = "w480dp-h2000dp")
public class ScreensTest extends AppTest {
    /** The override password whose SHA-256 the app keeps. */
    private static final String OVERRIDE = "torvotro-override";

    /**
     * The latest dialog is the password prompt opened by the caller's click. After idle() the
     * latest message is whatever the entry produced: a remaining-attempts count, a success
     * message, or nothing new for a correct Tracking password, where callers ignore it.
     */
    private static String password(String entered) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText4)).setText(entered);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return latestDialogMessage();
    }

    @Test
    public void chatSendsMessagesAndListsTheAdminsOnTheLeft() throws Exception {
        signedIn("field8");
        ActivityController<chat> controller = Robolectric.buildActivity(chat.class).setup();
        chat screen = controller.get();
        ((EditText) screen.findViewById(R.id.msg)).setText("Reached the site");
        screen.findViewById(R.id.send).performClick();

        // The sent message must reach the chat server as one record before a local row is expected
        // to exist.
        waitFor("the message at the chat server", () -> records("chat", "field8").length() == 1);
        assertEquals("Reached the site", records("chat", "field8").getJSONObject(0).getString("message"));
        waitFor("the delivered row", () -> new co.torvotro.asset.Database.chatdata().getAllData(app, "chat").getCount() == 1);

        get(API + "admin/message?accountID=" + ACCOUNT + "&empID=field8&message=Call%20the%20office");
        ListView list = screen.findViewById(R.id.msgview);
        // Each poll calls tick(1) before checking, giving the screen's timed refresh a chance to
        // run. The adapter can still be null before the first refresh.
        waitFor("the admin's message", () -> {
            tick(1);
            return list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ChatMessage own = (ChatMessage) list.getAdapter().getItem(0), admin = (ChatMessage) list.getAdapter().getItem(1);
        // The user's own message has left set to true, and the admin's has left false. The admin
        // row is expected to lay out with START gravity, which is the side the test name calls
        // left.
        assertTrue(own.left);
        assertEquals("Call the office", admin.message);
        assertFalse(admin.left);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(Gravity.START, ((LinearLayout) row).getGravity() & Gravity.START);

        // After pause and resume a third message must still arrive, so the refresh keeps running
        // after a pause.
        controller.pause().resume();
        get(API + "admin/message?accountID=" + ACCOUNT + "&empID=field8&message=Still%20there");
        waitFor("the admin's message after a resume", () -> {
            tick(1);
            return list.getAdapter().getCount() == 3;
        });

        // Offline, the message is stored locally with status "false" as undelivered, and the query
        // reads it back by that status.
        online(false);
        ((EditText) screen.findViewById(R.id.msg)).setText("No network");
        screen.findViewById(R.id.send).performClick();
        android.database.Cursor undelivered = new Database(app).getReadableDatabase()
                .rawQuery("select message from chat where status=?", new String[]{"false"});
        assertTrue(undelivered.moveToNext());
        assertEquals("No network", undelivered.getString(0));

        online(true);
        util.addpreferences(app, "username", "visitor"); // the chat server refuses an unknown employee
        ((EditText) screen.findViewById(R.id.msg)).setText("Refused");
        screen.findViewById(R.id.send).performClick();
        // Exactly one undelivered row with this text must remain once the server refuses the
        // message.
        waitFor("the refused message kept undelivered", () -> DatabaseUtils.queryNumEntries(new Database(app).getReadableDatabase(),
                "chat", "status=? and message=?", new String[]{"false", "Refused"}) == 1);
    }

    /**
     * The list is measured and laid out 480 wide and 4000 tall first, because a list that has
     * never been laid out has no holders to find. Position 0 is day 1, so today's row sits at the
     * day of the month minus one.
     */
    private static View today(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1).itemView;
    }

    /**
     * Passing a null from date leaves the form's from field as the form filled it.
     */
    private static void applyLeave(RecyclerView list, int type, String to) {
        applyLeave(list, null, type, to);
    }

    /**
     * Every call taps today's row for a new form, then sets the leave type by spinner index, the
     * to date and the reason before confirming.
     */
    private static void applyLeave(RecyclerView list, String from, int type, String to) {
        today(list).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if (from != null) {
            ((EditText) form.findViewById(R.id.fromdate)).setText(from);
        }
        ((Spinner) form.findViewById(R.id.leavetype)).setSelection(type);
        ((EditText) form.findViewById(R.id.todate)).setText(to);
        ((EditText) form.findViewById(R.id.editText)).setText("Family function");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void worksheetShowsTheMonthAndTakesLeave() {
        signedIn("field8");
        // in is the start of today plus 60 seconds, so duty in shows "12:01 AM". The out record
        // follows 7140 seconds later, which is 1 h 59 m of work.
        long now = util.getcurrentepoch(), in = util.getdateepoch(util.getcurrentdateString(null), null) + 60;
        post("AttendancePickup.php", "accountID=ACME&empID=field8&type=in&time=" + in);
        post("AttendancePickup.php", "accountID=ACME&empID=field8&type=out&time=" + (in + 7140));

        Calendarlist screen = Robolectric.buildActivity(Calendarlist.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor("the month's days", () -> list.getAdapter() != null);
        // One row per day of the current month is expected, from 28 to 31.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), list.getAdapter().getItemCount());
        View row = today(list);
        assertEquals("12:01 AM", ((TextView) row.findViewById(R.id.dutyin)).getText().toString());
        assertEquals("1h 59m", ((TextView) row.findViewById(R.id.work)).getText().toString());

        String tomorrow = util.getdate(now + 86400, "d-M-yyyy");
        // Spinner index 0 is rejected with "Please Select Leave type", so valid leave types start
        // at index 1.
        applyLeave(list, 0, tomorrow);
        assertEquals("Please Select Leave type", latestDialogMessage());
        applyLeave(list, 1, "");
        assertEquals("TO Date Cannot be Empty", latestDialogMessage());
        applyLeave(list, "2026/12/31", 1, tomorrow);
        assertEquals("IncorrectDateFormat found Please select correct date ", latestDialogMessage());
        // A missing server path makes the request fail with "Something Went Wrong..."; the address
        // is restored for the requests after it.
        util.addpreferences(app, "ipaddress", API + "missing/");
        applyLeave(list, 1, tomorrow);
        waitFor("the failed request", () -> "Something Went Wrong...".equals(latestDialogMessage()));
        util.addpreferences(app, "ipaddress", API);
        applyLeave(list, 1, tomorrow);
        waitFor("the leave answer", () -> latestDialogMessage().startsWith("Your request has been sent"));
        // A second request for the same dates with another type is refused as an overlap, which is
        // why only one leave record exists, its todate being tomorrow in yyyy-MM-dd form.
        applyLeave(list, 2, tomorrow);
        waitFor("the overlap answer", () -> "Leave already applied for these dates".equals(latestDialogMessage()));
        JSONArray leaves = records("leaves", "field8");
        assertEquals(1, leaves.length());
        assertEquals(util.getdate(now + 86400, "yyyy-MM-dd"), leaves.optJSONObject(0).optString("todate"));
    }

    @Test
    public void dutyInIsPostedWithTheFixAndShownInTheInfoWindow() throws Exception {
        signedIn("field1");
        storeFix(app, 17.4435, 78.3772, util.getcurrentepoch() - 30, "sent");
        util.addpreferences(app, "lastknownaddress", "Hitech City, Hyderabad, India");
        AttendanceRegister screen = Robolectric.buildActivity(AttendanceRegister.class).setup().get();
        idle();
        // The info window is looked for in the map fragment's view and must show the stored
        // address, a "Duty out" state and "Shift not completed".
        View map = screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        List<String> window = texts(map);
        assertTrue(window.toString(), window.contains("Hitech City, Hyderabad, India"));
        assertTrue(window.contains("Duty out"));
        assertTrue(window.contains("Shift not completed"));

        // The first duty in goes to a missing path and must fail with its error message, with the
        // status left unchanged.
        util.addpreferences(app, "ipaddress", API + "missing/");
        screen.findViewById(R.id.workingbutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the failed duty in", () -> "Opps Something Went wrong while retriving data".equals(latestDialogMessage()));

        util.addpreferences(app, "ipaddress", API);
        screen.findViewById(R.id.workingbutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is detected through the attendancestatus preference. The server record then
        // carries type "in" and the fix's coordinates, dutyinlocation copies lastknownaddress, and
        // the screen finishes.
        waitFor("duty in", () -> "Duty in".equals(util.getpreferencevalue(app, "attendancestatus")));

        JSONObject record = records("attendance", "field1").getJSONObject(0);
        assertEquals("in", record.getString("type"));
        assertEquals("17.4435", record.getString("lat"));
        assertEquals("78.3772", record.getString("lng"));
        assertEquals("Hitech City, Hyderabad, India", util.getpreferencevalue(app, "dutyinlocation"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dutyInWithAnOldFixWaitsForAFreshOne() {
        signedIn("field3");
        // The stored fix is 3600 seconds old, so duty in is expected to wait for a new fix,
        // showing a ProgressDialog, instead of posting at once.
        storeFix(app, 17.4435, 78.3772, util.getcurrentepoch() - 3600, "sent");
        AttendanceRegister screen = Robolectric.buildActivity(AttendanceRegister.class).setup().get();
        screen.findViewById(R.id.workingbutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue("the wait shows its dialog", latestDialog() instanceof ProgressDialog && latestDialog().isShowing());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix is sent only after a GPS request exists; a location sent earlier would
        // have no listener.
        waitFor("the location request", () -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(manager).simulateLocation(fix(17.4447, 78.4664, 25f));
        // The last stored fix counts as fresh once it is under 600 seconds old; the seeded fix, at
        // 3600 seconds, is not.
        waitFor("the fresh fix", () -> util.getcurrentepoch() - util.getLong(util.getlastvalue(app, "time")) < 600);
        tick(5);
        waitFor("duty in", () -> "Duty in".equals(util.getpreferencevalue(app, "attendancestatus")));
        // The posted longitude is the simulated 78.4664, not the stored 78.3772, so duty in used
        // the fresh fix.
        assertEquals("78.4664", records("attendance", "field3").optJSONObject(0).optString("lng"));
    }

    @Test
    public void liveTrackingMovesTheMarkerToEachNewFix() {
        signedIn("field2");
        // storeFix returns the new row's ID, which the update uses to give this fix a speed of
        // "6.5", read as moving.
        long first = storeFix(app, 17.4400, 78.3500, util.getcurrentepoch() - 60, "sent");
        new Database(app).getWritableDatabase().execSQL("update eventdata set speed=? where ID=?", new Object[]{"6.5", first});
        livetrack screen = Robolectric.buildActivity(livetrack.class).setup().get();
        assertEquals("ID: field2", ((TextView) screen.findViewById(R.id.vehicleID)).getText().toString());
        assertEquals("SPEED :6.5", ((TextView) screen.findViewById(R.id.speed)).getText().toString());
        assertEquals("STATUS :MOVING", ((TextView) screen.findViewById(R.id.status)).getText().toString());
        idle();
        assertEquals(78.35, screen.m.getPosition().longitude, 1e-9);

        // The newer fix is stored with no speed set, and the status then reads "STATUS :IDLE".
        storeFix(app, 17.4435, 78.3772, util.getcurrentepoch(), "sent");
        tick(30);
        // Two ticks move the clock 61 seconds in all before the marker is expected at the new fix.
        tick(31);

        assertEquals(17.4435, screen.marker.getPosition().latitude, 1e-9);
        assertEquals(78.3772, screen.marker.getPosition().longitude, 1e-9);
        assertEquals("STATUS :IDLE", ((TextView) screen.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void trackingOverrideTogglesTrackingAfterThePassword() {
        signedIn("field2");
        Tracking screen = Robolectric.buildActivity(Tracking.class).setup().get();
        TextView status = screen.findViewById(R.id.currenttrackingstatus);
        assertEquals("Tracking", status.getText().toString());
        screen.findViewById(R.id.override).performClick();
        // The upper-cased password is rejected, so the comparison is case-sensitive, and the
        // attempts remaining fall from 3 to 2.
        assertEquals("Incorrect Password Remaining attempts  2", password(OVERRIDE.toUpperCase()));
        screen.findViewById(R.id.override).performClick();
        // A correct entry while tracking stops it: "start" and the "adminstartorstop" extra become
        // "stop", LocationUpdateService is stopped, and the status reads "stopped by admin".
        password(OVERRIDE);
        assertEquals("stop", util.getpreferencevalue(app, "start"));
        assertEquals("stop", util.getextras(app, "adminstartorstop"));
        assertEquals(LocationUpdateService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        assertEquals("stopped by admin", status.getText().toString());

        screen.findViewById(R.id.override).performClick();
        // A second correct entry toggles back: "start" becomes "true", the service starts, and the
        // button reads "Stop Tracking".
        password(OVERRIDE);
        assertEquals("true", util.getpreferencevalue(app, "start"));
        assertEquals(LocationUpdateService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertEquals("Stop Tracking", ((TextView) screen.findViewById(R.id.override)).getText().toString());
    }

    @Test
    public void overridePasswordsLockAfterThreeWrongTries() {
        signedIn("field2");
        Tracking tracking = Robolectric.buildActivity(Tracking.class).setup().get();
        storeFix(app, 17.44, 78.37, util.getcurrentepoch() - 60, "sent");
        lostdata restore = Robolectric.buildActivity(lostdata.class).setup().get();
        // Wrong guesses alternate between the two screens, and each shows the same remaining count
        // (2, 1, then 0). A shared counter would have shown a lower number on lostdata, so each
        // screen counts its own attempts.
        for (int attempt = 1; attempt <= 3; attempt++) {
            tracking.findViewById(R.id.override).performClick();
            assertEquals("Incorrect Password Remaining attempts  " + (3 - attempt), password("guess"));
            restore.findViewById(R.id.restore).performClick();
            assertEquals("Incorrect Password Remaining attempts  " + (3 - attempt), password("guess"));
        }
        // After three failures a tap shows the locked message straight away, without a password
        // prompt.
        tracking.findViewById(R.id.override).performClick();
        assertEquals("Incorrect attempts exceeded override locked ", latestDialogMessage());
        restore.findViewById(R.id.restore).performClick();
        assertEquals("Incorrect attempts exceeded override locked ", latestDialogMessage());
        // Nothing changed while locked: "start" was never set, and no event was marked notsent.
        assertEquals(null, util.getpreferencevalue(app, "start"));
        assertEquals(0, util.getcount(app, "notsent"));
    }

    @Test
    public void lostDataRestoreMarksSentEventsNotSent() {
        signedIn("field2");
        long now = util.getcurrentepoch();
        storeFix(app, 17.44, 78.37, now - 120, "sent");
        storeFix(app, 17.45, 78.38, now - 60, "sent");
        storeFix(app, 17.46, 78.39, now - 30, "notsent");
        lostdata screen = Robolectric.buildActivity(lostdata.class).setup().get();
        // With three stored events, the screen's text starts with "By default 3 Events will be
        // restored".
        assertTrue(((TextView) screen.findViewById(R.id.textView3)).getText().toString().startsWith("By default 3 Events will be restored"));

        screen.findViewById(R.id.restore).performClick();
        assertEquals("Override Successful ", password(OVERRIDE));
        // The two sent events become notsent and join the one already queued, so the notsent count
        // reaches 3.
        waitFor("the restore", () -> util.getcount(app, "notsent") == 3);
    }
}
