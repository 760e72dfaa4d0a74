/*
 * Runs the Welcome screen under Robolectric against the test backend. A device with no account
 * opens SignUp and saves the banner and interstitial values to the session. A registered device
 * opens MainActivity with that account's details in the session. A stopped backend or a lost
 * connection shows a toast and opens no screen.
 */
package com.norvivel.debitcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WelcomeTest extends BackendTestBase {

    @Test
    public void newDeviceOpensSignUpAndRegisteredDeviceOpensMainWithSession() throws Exception {
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        idle();
        opened(welcome, SignUp.class);
        SharedPreferences session = session();
        assertEquals("stub-banner-unit", session.getString("BANNER", null));
        assertEquals("stub-interstitial-unit", session.getString("INTER", null));

        // The first launch must find no account for DEVICE, so registering has to come after it;
        // only then does the second launch take the registered path.
        String id = register("Asha Rao", "asha@gmail.example", "000000", DEVICE);
        welcome = Robolectric.setupActivity(Welcome.class);
        idle();
        opened(welcome, MainActivity.class);
        assertEquals(id, session.getString("ID", null));
        assertEquals("Asha Rao", session.getString("NAME", null));
        assertEquals("asha@gmail.example", session.getString("EMAIL", null));
        assertEquals("9876543210", session.getString("MOBILE", null));
    }

    @Test
    public void withoutNetworkOrBackendSaysSoAndOpensNothing() {
        // The backend is down for both launches, so the second one differs from the first only by
        // being offline. The different toast texts show which check fired.
        backend.stop();
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        idle();
        assertEquals("Sorry Please Try Again", ShadowToast.getTextOfLatestToast());
        // Null means Welcome asked for no further activity.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        goOffline();
        welcome = Robolectric.setupActivity(Welcome.class);
        idle();
        assertEquals("No internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
