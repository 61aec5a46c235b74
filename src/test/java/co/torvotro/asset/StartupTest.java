/*
 * Launches Splash, nointernet and TermsAndConditions under Robolectric and checks which activity
 * each one starts, depending on whether the device is online and whether a user is stored. Online,
 * a new install opens the terms and a signed-in user opens Home with the account settings fetched.
 * Offline, a new install opens nointernet and a signed-in user still opens Home. Retrying once
 * online routes again, and accepting the terms opens Login.
 */
package co.torvotro.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 to 3: launch and route, retry without internet, accept the terms. */
public class StartupTest extends AppTest {

    @Test
    public void newInstallOnlineStoresServerAddressAndOpensTerms() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("Version : 1.0", ((TextView) splash.findViewById(R.id.splashversion)).getText().toString());

        Intent next = nextStarted(splash);
        assertEquals(TermsAndConditions.class.getName(), next.getComponent().getClassName());
        // The address may be stored after the terms screen has been started, so the test waits for
        // it before comparing.
        waitFor("the server address", () -> util.getpreferencevalue(app, "ipaddress") != null);
        assertEquals(API, util.getpreferencevalue(app, "ipaddress"));
    }

    @Test
    public void signedInOnlineFetchesAccountSettingsAndOpensHome() {
        signedIn("field1");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals(Home.class.getName(), nextStarted(splash).getComponent().getClassName());
        // 100 and 12:00:00 AM differ from the defaults of 300 and 08:00:00 AM, so they show the
        // fetched settings were applied.
        waitFor("the account settings", () -> "100".equals(util.getextras(app, "accuracy")));
        assertEquals("12:00:00 AM", util.getextras(app, "trackingstarttime"));
    }

    @Test
    public void offlineRoutesByStoredUser() {
        online(false);
        Splash first = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(nointernet.class.getName(), nextStarted(first).getComponent().getClassName());

        signedIn("field1");
        Splash returning = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(Home.class.getName(), nextStarted(returning).getComponent().getClassName());
    }

    @Test
    public void retryRoutesAgainOnceOnline() {
        online(false);
        nointernet screen = Robolectric.buildActivity(nointernet.class).setup().get();
        // Online is turned on only after the screen is built, so the routing must come from the
        // retry click.
        online(true);
        screen.findViewById(R.id.retry).performClick();

        assertEquals(TermsAndConditions.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void acceptingTermsOpensLogin() {
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.terms)).getText().toString().startsWith("Terms and Conditions"));
        terms.findViewById(R.id.accept).performClick();

        assertEquals(Login.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows the terms screen called finish, so it does not stay beneath Login.
        assertTrue(terms.isFinishing());
    }
}
