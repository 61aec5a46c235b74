/*
 * Tests for Home's media and report flows: a photo with a description, a description with the
 * location, a video, browsing earlier images through stats and Fullimage, checking the history
 * dates, and sending an issue report. Each test calls home(), which signs the user in, stores a
 * fresh sent fix, marks the installed version as "1.1" and builds Home, keeping the controller so
 * a test can recreate the activity. A flow then runs in order: click a drawer button, fill and
 * confirm its dialog with answer(), play the camera or recorder by writing Home's file1 or file2
 * and delivering the activity result, and finally poll the server records with waitForUpload until
 * the upload appears. Offline and cancelled paths are checked through the local database tables
 * and the files left on disk.
 */
package co.torvotro.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import co.torvotro.asset.Database.Database;
import co.torvotro.asset.network.imageupload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8 to 12: image with description, description with location, video, previous images, report issue. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTest {
    /**
     * Held between home() and the test body so imageTakenWhileHomeIsRecreatedIsStillPosted can
     * call recreate() on the same activity.
     */
    private ActivityController<Home> controller;

    private Home home(String user) {
        signedIn(user);
        // The fix is 20 seconds old and sent, and its latitude "17.4435" is the value the image
        // upload is expected to carry.
        storeFix(app, 17.4435, 78.3772, util.getcurrentepoch() - 20, "sent");
        // Matches the version named in the update notification HomeTest expects, which keeps that
        // notification out of these flows.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        controller = Robolectric.buildActivity(Home.class).setup();
        idle();
        return controller.get();
    }

    /** Types into the dialog's field and presses its positive button. */
    private static void answer(int field, String text) {
        // The latest dialog is the one the preceding button click opened, and the field id is
        // looked up inside it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs after the positive button so work the click posts is done before the caller
        // continues.
        idle();
    }

    /**
     * A one-element array lets the lambda hand its result back, because a captured local must be
     * effectively final. When several uploads have the type, the loop keeps the last one in array
     * order. The method returns a non-null object only because waitFor succeeded first.
     */
    private static JSONObject waitForUpload(String user, String type) {
        JSONObject[] found = new JSONObject[1];
        waitFor("the " + type + " upload", () -> {
            JSONArray uploads = records("uploads", user);
            for (int i = 0; i < uploads.length(); i++) {
                if (uploads.optJSONObject(i).optString("type").equals(type)) {
                    found[0] = uploads.optJSONObject(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A portrait photo, as a phone held upright takes it. */
    private static void photo(File file) throws IOException {
        // The bitmap is 900 by 1200, taller than wide, filled with one colour and saved as JPEG at
        // quality 90. The offline test's 800 by 1067 expectation comes from this size.
        Bitmap bitmap = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The drawer's camera button with a description; the camera app takes the photo. */
    private static ShadowActivity.IntentForResult capture(Home home, String description) throws IOException {
        // The order matters: cam opens the description dialog, and confirming it launches the
        // camera intent. The photo is written to file1 only afterwards, as a camera app fills
        // EXTRA_OUTPUT before it returns.
        home.findViewById(R.id.cam).performClick();
        answer(R.id.descriptiontext, description);
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        photo(home.file1);
        return camera;
    }

    @Test
    public void capturedImageIsPostedWithItsDescription() throws Exception {
        Home home = home("field4");
        ShadowActivity.IntentForResult camera = capture(home, "Pump 7 leaking");

        // The camera must be asked for ACTION_IMAGE_CAPTURE with an output Uri from the app's own
        // provider authority.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("co.torvotro.asset.provider", output.getAuthority());
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The upload keeps the typed description and the stored fix's latitude, and its path ends
        // in ".jpg". file1 no longer exists afterwards.
        JSONObject upload = waitForUpload("field4", "image");
        assertEquals("Pump 7 leaking", upload.getString("description"));
        assertEquals("17.4435", upload.getString("lat"));
        assertTrue(upload.getString("path").endsWith(".jpg"));
        assertFalse(home.file1.exists());
    }

    @Test
    public void imageTakenWhileHomeIsRecreatedIsStillPosted() throws Exception {
        Home home = home("field3");
        ShadowActivity.IntentForResult camera = capture(home, "Meter 12 reading");
        // The result is delivered to the recreated instance with the original request code, so the
        // description typed before recreation must survive it for the upload to carry "Meter 12
        // reading".
        Home recreated = controller.recreate().get();
        recreated.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        assertEquals("Meter 12 reading", waitForUpload("field3", "image").getString("description"));
    }

    @Test
    public void capturedImageIsQueuedWhenOffline() throws Exception {
        Home home = home("field4");
        ShadowActivity.IntentForResult camera = capture(home, "No signal here");
        // The network goes off after the photo is taken but before the result arrives, so the
        // upload path itself meets the offline case.
        online(false);
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals(1, util.offlineimagecount(app));
        assertTrue(latestDialogMessage().startsWith("Internet Connection is not Available to upload image"));
        Cursor queued = new Database(app).getReadableDatabase().rawQuery("select image from offlineimagetable", null);
        queued.moveToNext();
        Bitmap sent = BitmapFactory.decodeByteArray(queued.getBlob(0), 0, queued.getBlob(0).length);
        // Scaling 900 by 1200 to 800 wide keeps the aspect ratio: 1200 × 800 / 900 = 1066.67,
        // stored as 1067 rows.
        assertEquals("scaled to 800 wide", 800, sent.getWidth());
        assertEquals(1067, sent.getHeight());
    }

    @Test
    public void descriptionIsPostedWithTheLocation() throws Exception {
        Home home = home("field5");
        // The location button followed by a confirmed description produces an upload of type
        // "description" whose path ends in ".png", not ".jpg".
        home.findViewById(R.id.location).performClick();
        answer(R.id.descriptiontext, "Site visit done");

        JSONObject upload = waitForUpload("field5", "description");
        assertEquals("Site visit done", upload.getString("description"));
        assertTrue(upload.getString("path").endsWith(".png"));
    }

    @Test
    public void recordedVideoIsPostedAndACancelledOneDeleted() throws Exception {
        Home home = home("field5");
        home.findViewById(R.id.capvideo).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
        // file2 is read after the click, because the click prepares the recorder launch this file
        // belongs to.
        File video = home.file2;
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        shadowOf(home).receiveResult(recorder.intent, Activity.RESULT_OK, null);

        JSONObject upload = waitForUpload("field5", "video");
        // Twelve bytes are written, so the upload's size is expected as "12"; the file is then
        // expected to be deleted once it is sent.
        assertEquals("12", upload.getString("size"));
        waitFor("the uploaded video to be deleted", () -> !video.exists());

        home.findViewById(R.id.capvideo).performClick();
        recorder = shadowOf(home).getNextStartedActivityForResult();
        // file2 is read again after the second click, so the check covers the file that this
        // launch prepared. RESULT_CANCELED must delete it.
        File cancelled = home.file2;
        cancelled.createNewFile();
        shadowOf(home).receiveResult(recorder.intent, Activity.RESULT_CANCELED, null);
        assertFalse(cancelled.exists());
    }

    @Test
    public void previousImagesAreListedAndShownFull() throws Exception {
        Home home = home("field6");
        // The image is stamped one hour back, and the history range below runs from a day before
        // it to ten minutes after it.
        long taken = util.getcurrentepoch() - 3600;
        Bitmap picture = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.user)).getBitmap();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // The upload runs on its own thread via start(), so waitForUpload polls until the server
        // holds it before the history is opened.
        new imageupload(app, ACCOUNT, "field6", "1", "Gate 4 open", bytes.toByteArray(), "17.44", "78.37", null, taken, "image").start();
        waitForUpload("field6", "image");

        home.findViewById(R.id.history).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.fromdate)).setText(util.getdate(taken - 86400, "dd-MM-yyyy HH:mm:ss"));
        ((EditText) dialog.findViewById(R.id.todate)).setText(util.getdate(taken + 600, "dd-MM-yyyy HH:mm:ss"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = nextStarted(home);
        assertEquals(stats.class.getName(), next.getComponent().getClassName());
        // setup().recreate() means the grid's count of 1 is checked after a recreation, not only
        // on the first build.
        stats grid = Robolectric.buildActivity(stats.class, next).setup().recreate().get();
        GridView gridView = grid.findViewById(R.id.gridview);
        assertEquals("the images stay when the screen is recreated", 1, gridView.getAdapter().getCount());
        gridView.performItemClick(gridView.getAdapter().getView(0, null, gridView), 0, 0);

        Intent full = shadowOf(grid).getNextStartedActivity();
        assertEquals(Fullimage.class.getName(), full.getComponent().getClassName());
        Fullimage image = Robolectric.buildActivity(Fullimage.class, full).setup().get();
        assertEquals("Gate 4 open", ((TextView) image.findViewById(R.id.description)).getText().toString());
        // Fullimage shows the upload's time in the "dd-MMMM-yyyy hh:mm:ss a" format, not the
        // "dd-MM-yyyy HH:mm:ss" format typed into the history dialog.
        assertEquals(util.getdate(taken, "dd-MMMM-yyyy hh:mm:ss a"), ((TextView) image.findViewById(R.id.time)).getText().toString());
        ImageView view = image.findViewById(R.id.fullimage);
        // The full image is set on the view after loading, so the test waits for a drawable before
        // checking its width of 48.
        waitFor("the full image", () -> view.getDrawable() != null);
        assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void historyDatesAreChecked() {
        Home home = home("field6");
        // Four rejected inputs are checked: an empty from date, a to date holding only a space
        // (treated as empty), a slash-separated date, and 1 to 4 December, three days against a
        // two-day limit.
        String[][] cases = {
                {"", "01-12-2026 10:00:00", "From Date Cannot be Empty"},
                {"01-12-2026 10:00:00", " ", "To Date Cannot be Empty"},
                {"2026/12/01", "02-12-2026 10:00:00", "IncorrectDateFormat found Please select correct date "},
                {"01-12-2026 10:00:00", "04-12-2026 10:00:00", "Sorry!\n Date range cannot be greater than 2 days, Please select correct range"},
        };
        // Each case reopens the history dialog, and waitFor polls until the latest dialog carries
        // that case's exact message.
        for (String[] c : cases) {
            home.findViewById(R.id.history).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.fromdate)).setText(c[0]);
            ((EditText) dialog.findViewById(R.id.todate)).setText(c[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(c[2], () -> c[2].equals(latestDialogMessage()));
        }
    }

    @Test
    public void reportedIssueIsPostedAndMailedWithTheLog() throws Exception {
        Home home = home("field7");
        home.findViewById(R.id.feed).performClick();
        answer(R.id.comments, "Map does not load");

        // The thank-you message must match exactly, including its trailing space.
        waitFor("the thank-you", () -> "Thank you for submitting valuable feedback ".equals(latestDialogMessage()));
        JSONArray feedback = records("feedback", "field7");
        assertEquals("Map does not load", feedback.getJSONObject(0).getString("description"));
        // Besides the server record, the report starts a chooser whose EXTRA_INTENT carries a mail
        // intent with the log file as EXTRA_STREAM.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(log);
        // getdateepoch of today's date string gives the start of the day; ScreensTest adds 60
        // seconds to the same value and gets "12:01 AM". The log is named with that epoch followed
        // by ".log".
        assertTrue(log.getPath().endsWith(util.getdateepoch(util.getcurrentdateString(null), null) + ".log"));
        // After submitting, the "feedback" preference holds "submit".
        assertEquals("submit", util.getpreferencevalue(app, "feedback"));
    }
}
