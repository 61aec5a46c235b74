package co.torvotro.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 to 3: launch and route, retry without internet, accept the terms. */
public class StartupTest extends AppTest {

    @Test
    public void newInstallOnlineStoresServerAddressAndOpensTerms() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("Version : 1.0", ((TextView) splash.findViewById(R.id.splashversion)).getText().toString());

        Intent next = nextStarted(splash);
        assertEquals(TermsAndConditions.class.getName(), next.getComponent().getClassName());
        waitFor("the server address", () -> util.getpreferencevalue(app, "ipaddress") != null);
        assertEquals(API, util.getpreferencevalue(app, "ipaddress"));
    }
}
