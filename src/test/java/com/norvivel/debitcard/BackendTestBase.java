/*
 * Shared setup for the Robolectric tests: each test gets a newly started backend, a fixed device
 * id and AsyncTask work run inline, and the backend is stopped afterwards. The helpers seed data
 * straight through HttpPoster (post, register), drive the main screen's drawer, and follow one
 * activity to the next (opened, signedIn); after a click that sends a request, a test calls idle()
 * so the reply reaches the UI.
 */
package com.norvivel.debitcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Properties;

import backend.Backend;

/** Runs each test against a fresh backend stand-in, on a device with its own ANDROID_ID. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    static final String DEVICE = "a1b2c3d4e5f60718";

    Application app;
    Backend backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startBackend(Backend.settings("stubs/backend/backend.properties"));
        // With the inline executor a task's background work runs at once on the calling thread;
        // what it posts back to the main looper still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        setDevice(DEVICE);
    }

    void startBackend(Properties settings) throws Exception {
        backend = new Backend(settings);
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    void setDevice(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /**
     * Clears the active network, so code that asks ConnectivityManager sees none; the backend
     * itself keeps running.
     */
    void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the main screen's drawer. */
    static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    SharedPreferences session() {
        return app.getSharedPreferences("loginSession", Context.MODE_PRIVATE);
    }

    /** Posts to the backend stand-in as the app does. */
    static String post(String endpoint, String... fields) {
        HashMap<String, String> form = new HashMap<>();
        // Fields alternate name then value, so post("x.php", "a", "1", "b", "2") sends a=1 and
        // b=2; an odd count fails on fields[i + 1], and a repeated name keeps its last value.
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return new HttpPoster().sendPostRequest("https://earn-app.example/12MyApps/debit_card/" + endpoint, form);
    }

    /** Registers an account from a device, as a sign-up does; returns its referral code. */
    static String register(String name, String email, String upline, String device) throws Exception {
        assertEquals("success", post("register.php", "name", name, "mob", "9876543210", "email", email,
                "pass", "secret1", "upline", upline, "deviceid", device));
        // The new account is looked up by device through welcome.php, and the userid of the first
        // entry of result is its referral code.
        return new JSONObject(post("welcome.php", "deviceid", device)).getJSONArray("result")
                .getJSONObject(0).getString("userid");
    }

    /** Asserts that the activity started the given screen, and opens it. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Takes the next started intent off the activity's queue, so each call checks one start;
        // with none started, next is null and the line after throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    /** Registers this device's account and launches the app, which saves the session and opens the main screen. */
    MainActivity signedIn(String upline) throws Exception {
        register("Asha Rao", "asha@gmail.example", upline, DEVICE);
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        idle();
        return opened(welcome, MainActivity.class);
    }
}
