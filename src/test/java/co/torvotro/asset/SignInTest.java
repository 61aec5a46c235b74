/*
 * Drives the Login activity through its three text fields and submit button, and runs
 * getaccountdetails directly, then checks which activity opens next, the stored preferences and
 * extras, and the dialog shown. Each test calls login, which stores the server field under
 * ipaddress, builds a fresh Login, fills the fields and clicks submit. Changing server before a
 * call sends that attempt to another address. Waits are used only where a result arrives later,
 * after a request.
 */
package co.torvotro.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import co.torvotro.asset.network.getaccountdetails;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 4 and 5: sign in, and the account settings it fetches. */
public class SignInTest extends AppTest {
    /**
     * JUnit 4 makes a new instance for each test, so reassigning this in one test does not carry
     * over to the others.
     */
    private String server = API;
    private long clickedAt;

    private Login login(String account, String user, String password) {
        util.addpreferences(app, "ipaddress", server);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.accountID)).setText(account);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Taken just before the click, so the 6000 ms bound at the Home check covers submit,
        // sign-in and the start of Home, but not building the activity.
        clickedAt = System.currentTimeMillis();
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    @Test
    public void goodCredentialsStoreUserAndOpenHome() throws Exception {
        Login login = login(ACCOUNT, "field2", PASSWORD);

        assertEquals(Home.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue("no 6 s freeze before Home opens", System.currentTimeMillis() - clickedAt < 6000);
        // Read with no wait, and 20000 differs from the 15000 default, so the settings must be
        // stored before Home is started.
        assertEquals("the account settings are in place when Home opens", "20000", util.getextras(app, "eventtime"));
        assertEquals(ACCOUNT, util.getpreferencevalue(app, "accountID"));
        assertEquals("field2", util.getpreferencevalue(app, "username"));
        String request = records("logins", "field2").getJSONObject(0).getString("target");
        assertFalse(request, request.contains(PASSWORD));
    }

    @Test
    public void badCredentialsAndEmptyFieldsAreRefused() {
        login(ACCOUNT, "field2", "wrong");
        waitFor("the refusal", () -> "Incorrect Login Credentials..".equals(latestDialogMessage()));
        assertNull(util.getpreferencevalue(app, "username"));

        login("", "field2", PASSWORD);
        assertEquals("AccountID cannot be empty", latestDialogMessage());
        // A username of one space must count as empty. These three messages are read with no wait,
        // so they must appear straight from the click.
        login(ACCOUNT, " ", PASSWORD);
        assertEquals("UserName Cannot be empty", latestDialogMessage());
        login(ACCOUNT, "field2", "");
        assertEquals("Password Cannot be empty", latestDialogMessage());

        server = API + "appversion.php?"; // answers a body that is not JSON
        Login login = login(ACCOUNT, "field2", PASSWORD);
        waitFor("the failure", () -> "something went wrong...".equals(latestDialogMessage()));
        // Submit must be visible again after the failure, so the user can try again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void accountSettingsReplaceTheDefaults() {
        signedIn("field1");
        new getaccountdetails(app, ACCOUNT).execute();
        // Only dutyintime is waited for, so the four values below must already be stored once it
        // is.
        waitFor("the settings", () -> "09:30:00 AM".equals(util.getextras(app, "dutyintime")));
        assertEquals("100", util.getextras(app, "accuracy"));
        assertEquals("20000", util.getextras(app, "eventtime"));
        assertEquals("11:59:59 PM", util.getextras(app, "trackingstoptime"));
        assertEquals("06:30:00 PM", util.getextras(app, "dutyouttime"));
    }

    @Test
    public void missingSettingsKeepTheDefaults() {
        signedIn("field9");
        new getaccountdetails(app, "BETA").execute();
        waitFor("the settings", () -> "15000".equals(util.getextras(app, "eventtime")));
        assertEquals("300", util.getextras(app, "accuracy"));
        assertEquals("08:00:00 AM", util.getextras(app, "trackingstarttime"));
        assertEquals("06:00:00 PM", util.getextras(app, "trackingstoptime"));
        assertEquals("09:00:00 AM", util.getextras(app, "dutyintime"));
    }
}
