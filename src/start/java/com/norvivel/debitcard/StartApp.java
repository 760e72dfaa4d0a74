/*
 * Brings the app up under Robolectric against a locally started backend and reports on standard
 * output where the launcher screen leads. start() sets the device's ANDROID_ID and Google account,
 * optionally registers the device, then launches Welcome and polls for the activity it starts;
 * that screen is built from the started intent and its visible text is printed by print(). The
 * backend is stopped in a finally block, so a failure at any step still shuts it down.
 */
package com.norvivel.debitcard;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backend.Backend;

/**
 * The start: runs the app the way a phone does. It brings up the backend stand-in, gives the device
 * its ANDROID_ID and a Google account, launches the manifest's launcher activity (Welcome), and
 * prints which screen opened and what it shows. With -Dregistered=true the device is registered
 * with the backend first, as a phone that signed up before.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend(Backend.settings("stubs/backend/backend.properties"));
        backend.start();
        try {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                    .addAccount(new Account("owner@gmail.example", "com.google"));
            // Boolean.getBoolean reads a JVM system property, so registration happens only when
            // the run is given registered=true; it is done before Welcome starts so the backend
            // already holds this device.
            if (Boolean.getBoolean("registered")) {
                HashMap<String, String> account = new HashMap<>();
                account.put("name", "Asha Rao");
                account.put("mob", "9876543210");
                account.put("email", "owner@gmail.example");
                account.put("pass", "secret1");
                account.put("upline", "000000");
                account.put("deviceid", "a1b2c3d4e5f60718");
                new HttpPoster().sendPostRequest("https://earn-app.example/register.php", account);
            }
            Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
            Intent next = null;
            // Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each round
            // so callbacks posted by Welcome's network work can run; getNextStartedActivity
            // consumes the intent it returns.
            for (int tries = 0; tries < 200 && next == null; tries++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(welcome).getNextStartedActivity();
            }
            // No started activity within the wait means Welcome stayed, and its latest toast is
            // the only clue why.
            if (next == null) {
                System.out.println("Welcome stays open; toast: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            Class<? extends Activity> screen =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Opened: " + screen.getSimpleName());
            print(opened.getWindow().getDecorView(), "  ");
        } finally {
            backend.stop();
        }
    }

    /**
     * Walks the view tree depth first, printing each visible TextView (EditText and Button
     * included) with its text or, when empty, its hint in parentheses; a view that isn't VISIBLE
     * is skipped with its whole subtree, and the indent is the same at every depth.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
