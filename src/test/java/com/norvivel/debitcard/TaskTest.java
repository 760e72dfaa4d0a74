/*
 * Drives the six task screens: each counts an impression when its ad is shown and closed, and one
 * click when the user leaves through the ad and meets the task's rule, an app install or a stay of
 * over 30 seconds. Tests seed impressions through task.php, open each task from the main screen's
 * list, and follow with opened the restart that each ad close brings. Two more tests cover a start
 * with the INTER setting blank and a task run from a device id other than the signed-in one.
 */
package com.norvivel.debitcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivel.debitcard.task.TaskFive;
import com.norvivel.debitcard.task.TaskFour;
import com.norvivel.debitcard.task.TaskOne;
import com.norvivel.debitcard.task.TaskSix;
import com.norvivel.debitcard.task.TaskThree;
import com.norvivel.debitcard.task.TaskTwo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TaskTest extends BackendTestBase {
    /**
     * Java can't create a generic array, so a raw Class array is assigned and the unchecked
     * warning silenced.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends AppCompatActivity>[] TASKS = new Class[]
            {TaskOne.class, TaskTwo.class, TaskThree.class, TaskFour.class, TaskFive.class, TaskSix.class};
    private static final int[] ENTRIES = {R.id.task1, R.id.task2, R.id.task3, R.id.task4, R.id.task5, R.id.task6};
    /**
     * These arrays line up by index with TASKS; TARGETS is each task's impression goal and
     * INSTALL_TASK says whether its click rule is met by installing an app rather than by waiting.
     */
    private static final int[] TARGETS = {18, 16, 17, 19, 15, 14};
    private static final boolean[] INSTALL_TASK = {true, true, false, true, true, false};

    /** Opens task n (0-based) from the Task list of the main screen. */
    private static AppCompatActivity openTask(MainActivity main, int n) {
        select(main, R.id.task);
        main.findViewById(ENTRIES[n]).performClick();
        return opened(main, TASKS[n]);
    }

    private static String text(AppCompatActivity task, int id) {
        return ((TextView) task.findViewById(id)).getText().toString();
    }

    /** Presses Start and lets the countdown run out; returns the ad's placeholder: Close, then the ad. */
    private static ViewGroup start(AppCompatActivity task) {
        task.findViewById(R.id.startBtn).performClick();
        // Six seconds of looper time let the start countdown finish and the ad dialog show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        return (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void close(ViewGroup ad) {
        ad.getChildAt(0).performClick();
        idle();
    }

    /** Leaves through the ad, comes back (with an app installed, or after 30 s, when the rule is met) and closes it. */
    private void leaveThroughAd(ViewGroup ad, int n, boolean meetRule) {
        ad.getChildAt(1).performClick();
        // Without meeting the rule the ad is just left and closed, and the click count stays at
        // 0/1; 31 seconds is one past the 30-second stay.
        if (meetRule && INSTALL_TASK[n]) {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.example.installed" + n;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            shadowOf(this.app.getPackageManager()).installPackage(app);
        } else if (meetRule) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        }
        close(ad);
    }

    @Test
    public void eachTaskCountsAnImpressionThenItsClick() throws Exception {
        MainActivity main = signedIn("000000");
        String id = session().getString("ID", null);
        for (int n = 0; n < TASKS.length; n++) {
            int target = TARGETS[n];
            // Seeds target − 1 impressions, so task 1 reads 17/18 and the next ad close brings it
            // to 18/18.
            for (int i = 1; i < target; i++) {
                post("task.php", "userid", id, "task", String.valueOf(n + 1), "type", "impression", "deviceid", DEVICE);
            }
            AppCompatActivity task = openTask(main, n);
            assertEquals("Task " + (n + 1), task.getSupportActionBar().getTitle());
            assertEquals((target - 1) + "/" + target, text(task, R.id.completeImp));
            assertEquals("0/1", text(task, R.id.completeClick));
            assertTrue(task.findViewById(R.id.startBtn).isEnabled());

            close(start(task));
            assertEquals("Impression SuccessFul", ShadowToast.getTextOfLatestToast());
            task = opened(task, TASKS[n]);
            assertEquals(target + "/" + target, text(task, R.id.completeImp));

            leaveThroughAd(start(task), n, false);
            task = opened(task, TASKS[n]);
            assertEquals("0/1", text(task, R.id.completeClick));

            // Meeting the rule records the click, after which Start is disabled and reads Task
            // Finish.
            leaveThroughAd(start(task), n, true);
            assertEquals("Install SuccessFul", ShadowToast.getTextOfLatestToast());
            task = opened(task, TASKS[n]);
            assertEquals("1/1", text(task, R.id.completeClick));
            assertEquals("Task Finish", text(task, R.id.startBtn));
            assertFalse(task.findViewById(R.id.startBtn).isEnabled());

            // The action bar's up button finishes the task screen.
            shadowOf(task).clickMenuItem(android.R.id.home);
            assertTrue(task.isFinishing());
        }

        select(main, R.id.paytm);
        // 99 impressions at 0.50 and 6 clicks at 5.00
        assertEquals("79.50", ((TextView) main.findViewById(R.id.currant)).getText().toString());
    }

    @Test
    public void startWithoutALoadedAdSaysSoAndReopens() throws Exception {
        MainActivity main = signedIn("000000");
        // Blanks the INTER setting in the session; Start then toasts Sorry try again instead of
        // showing an ad, and the task reopens.
        session().edit().putString("INTER", "").apply();
        for (int n = 0; n < TASKS.length; n++) {
            AppCompatActivity task = openTask(main, n);
            task.findViewById(R.id.startBtn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals("Sorry try again", ShadowToast.getTextOfLatestToast());
            opened(task, TASKS[n]);
            // Clears recorded toasts so the next task's check can't pass on this one's.
            ShadowToast.reset();
        }
    }

    @Test
    public void anotherDeviceIsNotVerified() throws Exception {
        MainActivity main = signedIn("000000");
        // Changes ANDROID_ID after sign-in, so the impression report comes from a device the
        // account wasn't registered on and gets Something wrong.
        setDevice("0f0e0d0c0b0a0908");
        close(start(openTask(main, 0)));
        assertEquals("Something wrong", ShadowToast.getTextOfLatestToast());
    }
}
