/*
 * Robolectric tests that build the Home activity over stored location fixes, preferences and
 * extras, then check what it shows and starts: its status cards, started services and activities,
 * scheduled alarms, shown dialogs and posted notifications. The helpers work in one order: home()
 * builds and sets up the activity and idles, card() finds a card's item view by adapter position,
 * and content() or colour() reads that card's content text or background colour. Tests address
 * cards by fixed index, from 0 for the user card to 9 and beyond. The tall screen qualifier gives
 * the list room to lay out those cards, since findViewHolderForAdapterPosition returns null for a
 * position with no bound holder.
 */
package co.torvotro.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.torvotro.asset.receiver.Trackingstartorstopmanager;
import co.torvotro.asset.services.LocationUpdateService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6, 7 and 16: Home's status cards, its start-up checks, and the cards that open screens. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTest extends AppTest {

    /**
     * idle() runs after setup and before any view is read, so assertions see the activity once its
     * queued start-up work has run.
     */
    private Home home() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        return home;
    }

    /**
     * findViewHolderForAdapterPosition returns null when that position has no laid-out holder, and
     * the dereference here would then throw a NullPointerException instead of failing an
     * assertion.
     */
    private static View card(Home home, int position) {
        RecyclerView list = home.findViewById(R.id.recyclerview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String content(Home home, int position) {
        return ((TextView) card(home, position).findViewById(R.id.content)).getText().toString();
    }

    /**
     * The card background is cast to ColorDrawable, so the red and green checks only work while
     * cards use plain colour backgrounds; any other drawable fails with a ClassCastException.
     */
    private int colour(Home home, int position) {
        return ((ColorDrawable) card(home, position).getBackground()).getColor();
    }

    @Test
    public void cardsShowTheStoredDataInRedAndGreen() {
        signedIn("field3");
        long now = util.getcurrentepoch();
        // One fix is stored as sent and a newer one, 30 seconds old, as notsent, so the queue card
        // reads "Que 1 Sent 1" and is expected in red.
        storeFix(app, 17.40, 78.40, now - 60, "sent");
        storeFix(app, 17.4435, 78.3772, now - 30, "notsent");
        util.addpreferences(app, "lastknownaddress", "Hitech City, Hyderabad, India");
        util.addpreferences(app, "dutyintime", "17-December-2026 09:02:11 AM");
        // Red and green are read from the app's colour resources, so the assertions follow
        // whatever values those resources hold.
        int red = app.getResources().getColor(R.color.red), green = app.getResources().getColor(R.color.green);

        // The controller is kept rather than only the activity, so the test can pause and resume
        // this same Home later.
        ActivityController<Home> shown = Robolectric.buildActivity(Home.class).setup();
        idle();
        Home home = shown.get();

        RecyclerView list = home.findViewById(R.id.recyclerview);
        // Twelve cards are expected, while the assertions below reach positions 0 to 9.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("field3", content(home, 0));
        assertEquals("Shift not completed", content(home, 1));
        assertEquals(red, colour(home, 1));
        assertEquals("Online", content(home, 2));
        assertEquals(green, colour(home, 2));
        assertEquals("Tracking", content(home, 3));
        assertEquals("Que 1 Sent 1", content(home, 4));
        assertEquals(red, colour(home, 4));
        assertEquals(green, colour(home, 5));
        assertEquals("Hitech City, Hyderabad, India", content(home, 6));
        assertEquals(green, colour(home, 7));
        assertEquals("17-December-2026 09:02:11 AM", content(home, 8));
        assertEquals(green, colour(home, 8));
        assertEquals(red, colour(home, 9));
        // Each tick(30) is expected to add 30 to appusagetime, giving 30 and then 60. After
        // pause().resume() the next tick gives 90, not 30, so the count carries across a pause
        // instead of restarting.
        tick(30);
        assertEquals("30", util.getpreferencevalue(app, "appusagetime"));
        tick(30);
        assertEquals("60", util.getpreferencevalue(app, "appusagetime"));
        shown.pause().resume();
        tick(30);
        assertEquals("90", util.getpreferencevalue(app, "appusagetime"));
    }

    @Test
    public void staleFixShowsCoordinatesInRed() {
        signedIn("field3");
        // The fix is 3600 seconds old and the device offline, so card 6 is expected to show raw
        // coordinates instead of an address. Java prints 17.40 as "17.4", which gives "17.4/78.4",
        // in red, while card 2 reads "Offline".
        storeFix(app, 17.40, 78.40, util.getcurrentepoch() - 3600, "sent");
        online(false);

        Home home = home();

        assertEquals("17.4/78.4", content(home, 6));
        assertEquals(app.getResources().getColor(R.color.red), colour(home, 6));
        assertEquals("Offline", content(home, 2));
    }

    @Test
    public void startUpChecksTrackingAlarmVersionAndPrompts() {
        signedIn("field3");
        // The start and stop extras span the whole day, so the tracking check is expected to start
        // LocationUpdateService.
        util.addextras(app, "trackingstarttime", "12:00:00 AM");
        util.addextras(app, "trackingstoptime", "11:59:59 PM");
        // 10 * 60 * 60 + 1 is 36001 seconds, one more than ten hours of use; with this value the
        // test expects the rate prompt among the dialogs.
        util.addpreferences(app, "appusagetime", "" + (10 * 60 * 60 + 1));

        Home home = home();

        assertEquals(LocationUpdateService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 60000 ms is a one-minute repeat interval; the alarm's pending intent must target
        // Trackingstartorstopmanager.
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(Trackingstartorstopmanager.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Titles are collected from every dialog shown rather than only the latest, since three
        // prompts open at start-up and their order is not asserted.
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            titles.add(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle()));
        }
        assertTrue(titles.toString(), titles.contains("Battery Settings change required"));
        assertTrue(titles.contains("Settings change required"));
        assertTrue(titles.contains("Rate Asset Track"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The update notification appears only after work the test does not drive directly, so
        // waitFor polls until at least one notification exists.
        waitFor("the update notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification update = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(update.extras.getString(Notification.EXTRA_TITLE).contains("Update"));
        assertTrue(update.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("1.1"));
    }

    @Test
    public void noUpdateNotificationWhenTheVersionIsTheLatest() throws Exception {
        signedIn("field3");
        // The installed versionName is set to "1.1", the version the update notification names in
        // the previous test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";

        home();

        // No event marks the absence of a notification, so a fixed 1500 ms sleep followed by
        // idle() gives any background version check time to finish before the emptiness check.
        Thread.sleep(1500);
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void userCardShowsUserDetails() {
        signedIn("field3");
        Home home = home();

        // Tapping the user card is expected to open a dialog listing the account, the user name,
        // the unchanged test version "1.0" and the device identifier string.
        card(home, 0).performClick();

        List<String> texts = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(ACCOUNT));
        assertTrue(texts.contains("field3"));
        assertTrue(texts.contains("1.0"));
        assertTrue(texts.contains("358240051111110"));
    }

    @Test
    public void cardsOpenLiveTrackingAndTheHiddenScreensOnTheSixthTap() {
        signedIn("field3");
        // the latest version, so no store page opens beside the screens
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        Home home = home();

        // Card 6 starts livetrack on its first tap; the address card needs no repeated taps.
        card(home, 6).performClick();
        assertEquals(livetrack.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Cards 3 and 7 are tapped in turn, five times each, ten taps in all.
        for (int tap = 1; tap <= 5; tap++) {
            card(home, 3).performClick();
            card(home, 7).performClick();
        }
        // Nothing has started after ten interleaved taps. If the two cards shared one counter, the
        // sixth combined tap would already have opened a screen, so each card counts its own taps.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The sixth tap on card 3 opens Tracking, and the sixth on card 7 then opens lostdata.
        card(home, 3).performClick();
        assertEquals(Tracking.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        card(home, 7).performClick();
        assertEquals(lostdata.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
