/*
 * Base for the Robolectric tests: before each test it marks the device online, adds a camera,
 * grants location, phone, camera and storage permissions, clears FileProvider's cached roots and
 * waits for the stub HTTP server. Tests then seed preferences and the eventdata table directly,
 * drive the main looper with idle, tick and waitFor, and check results by reading the stub
 * server's admin/records endpoint.
 */
package co.torvotro.asset;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.torvotro.asset.Database.Database;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device as a user has it: network connected, a camera, the permissions granted, the stub
 * server up. Helpers drive the main looper and read the stub server's records.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Account and password the tests sign in with; API is the base address they store as the
     * ipaddress preference and post to.
     */
    static final String ACCOUNT = "ACME";
    static final String PASSWORD = "asset123";
    static final String API = "http://api.company.example/";

    Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        online(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Blocks before every test until something listens on local port 80, so the first request
        // does not race the server's start.
        waitForStubServer();
    }

    /** FileProvider keeps its roots in a static cache, but each test has its own external storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is absent, which would fail
        // every test through this @Before.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo, or null for no active network, which is how code reading
        // getActiveNetworkInfo sees the device offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A signed-in user of the stub server's account. */
    void signedIn(String user) {
        // Sets the preferences requests are built from: the ipaddress base address, the account,
        // the user name and a fixed IMEI.
        util.addpreferences(app, "ipaddress", API);
        util.addpreferences(app, "accountID", ACCOUNT);
        util.addpreferences(app, "username", user);
        util.addpreferences(app, "IMEI", "358240051111110");
    }

    /** A fix stored as GPSLocation stores it. */
    static long storeFix(Context context, double lat, double lng, long time, String status) {
        Database db = new Database(context);
        SQLiteDatabase sqdb = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("lat", lat);
        cv.put("lng", lng);
        cv.put("time", time);
        cv.put("heading", 0);
        cv.put("speed", 0);
        cv.put("bat", 80);
        cv.put("status", status);
        cv.put("address", "");
        cv.put("odometer", "0");
        // insert returns the new row ID, or -1 if the row could not be stored; callers compare IDs
        // against it.
        long id = sqdb.insert("eventdata", null, cv);
        db.close();
        return id;
    }

    /** A GPS fix as the location provider hands it on. */
    static Location fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // Speed 3.5 is the value the upload check in BackgroundTest looks for.
        location.setSpeed(3.5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Up to 20 seconds of wall time, polling every 50 ms; idle runs first each round, so work
        // posted to the main thread lands before the check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop and the test.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity that the given one started, waiting for it. */
    static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes it from the queue and a second call would miss it.
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet; otherwise its message as a string.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown under the view. */
    static List<String> texts(View view) {
        // Walks the tree depth first, parent before children, so texts come in layout order; a
        // view that is both a TextView and a ViewGroup adds its own text and then its children's.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static String get(String url) {
        try {
            // Any failure, including a status of 400 or more that makes getInputStream throw,
            // becomes a RuntimeException that fails the test.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts a form to the stub server, as the company's own systems would. */
    static String post(String path, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(API + path).openConnection();
            // setDoOutput turns the request into a POST with the form as its body.
            conn.setDoOutput(true);
            conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper's clock forward. */
    static void tick(long seconds) {
        // Advances the paused main looper's clock, running every task that falls due, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /** What the stub server stored of one kind for a user, or for the whole account when user is null. */
    static JSONArray records(String kind, String user) {
        try {
            // For records("events", null) the URL is API +
            // admin/records?kind=events&accountID=ACME; values are not URL-encoded, so kind and
            // user must be plain words.
            return new JSONArray(get(API + "admin/records?kind=" + kind + "&accountID=" + ACCOUNT + (user == null ? "" : "&empID=" + user)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitForStubServer() {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // A successful connect is all that is checked, and try-with-resources closes the
            // socket at once; failures retry every 200 ms for up to 30 seconds.
            try (Socket s = new Socket("127.0.0.1", 80)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the stub server is not running", e);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
        }
    }
}
