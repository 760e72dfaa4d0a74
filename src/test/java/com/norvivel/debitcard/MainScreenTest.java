/*
 * Exercises the signed-in main screen: the drawer header and each drawer item, the share and link
 * items, the upline ids saved by Home, the task list, team counts, notifications, and the redeem
 * form with its history. Most tests start from signedIn, pick a drawer item with select, then read
 * views from the decor view or the session preferences; balances are set up by posting task.php
 * clicks through credit. Two tests let a reply arrive after its fragment or activity has already
 * gone.
 */
package com.norvivel.debitcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivel.debitcard.task.TaskFive;
import com.norvivel.debitcard.task.TaskFour;
import com.norvivel.debitcard.task.TaskOne;
import com.norvivel.debitcard.task.TaskSix;
import com.norvivel.debitcard.task.TaskThree;
import com.norvivel.debitcard.task.TaskTwo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Properties;

import backend.Backend;

public class MainScreenTest extends BackendTestBase {

    /**
     * Reads a TextView found under parent; View.findViewById also matches parent itself, which the
     * team test relies on.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets the drawer's closing animation run, which nothing draws here. */
    private static void settle(DrawerLayout drawer) {
        // Steps the drawer's scroller by hand in 16 ms frames, at most 200 frames or 3.2 seconds,
        // stopping once the drawer is no longer visible.
        for (int frame = 0; frame < 200 && drawer.isDrawerVisible(Gravity.START); frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void headerCopyDrawerItemsAndBack() throws Exception {
        MainActivity main = signedIn("000000");
        String id = session().getString("ID", null);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header shows the account's referral code and mobile number; the copy button puts
        // that same code on the clipboard.
        assertEquals(id, text(header, R.id.userid));
        assertEquals("9876543210", text(header, R.id.mobile));
        header.findViewById(R.id.header_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy Successful", ShadowToast.getTextOfLatestToast());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Each row holds the drawer item id, the expected toolbar title, and the fragment class
        // that must fill containerView.
        Object[][] items = {{R.id.home, "Home", HomeFragment.class}, {R.id.task, "Task", TaskFragment.class},
                {R.id.group, "Group", TeamFragment.class}, {R.id.paytm, "Paytm", RedeemFragment.class},
                {R.id.request_status, "Paytm History", RedeemStatusFragment.class},
                {R.id.noti, "Notification", AlertFragment.class}};
        for (Object[] item : items) {
            // Opened without animation so the item is chosen from a fully open drawer; settle then
            // lets it finish closing.
            drawer.openDrawer(Gravity.START, false);
            select(main, (int) item[0]);
            settle(drawer);
            assertEquals(item[1], toolbar.getTitle().toString());
            assertEquals(item[2], main.getSupportFragmentManager().findFragmentById(R.id.containerView).getClass());
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }

        // Back with the drawer open closes the drawer and leaves the activity running.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        // Offline, choosing Paytm gives a toast and no switch: the title stays on the last screen
        // chosen, Notification.
        goOffline();
        select(main, R.id.paytm);
        assertEquals("No internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Notification", toolbar.getTitle().toString());
        // With the drawer closed, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareTelegramAndRate() throws Exception {
        MainActivity main = signedIn("000000");
        select(main, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The chooser wraps the plain-text share, whose text must end with this user's referral
        // code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Referral Code " + session().getString("ID", null)));

        select(main, R.id.tele);
        assertEquals("http://t.me/examplechannel", shadowOf(main).getNextStartedActivity().getDataString());
        select(main, R.id.rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.norvivel.debitcard",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeSavesTheThreeUplineIds() throws Exception {
        // Builds a chain of three accounts, each the upline of the next: b's upline is a, c's is
        // b, and the signed-in user's is c.
        String a = register("Ravi Kumar", "ravi@gmail.example", "000000", "device-a");
        String b = register("Meena Shah", "meena@gmail.example", a, "device-b");
        String c = register("John Dsouza", "john@gmail.example", b, "device-c");
        MainActivity main = signedIn(c);
        // The session keeps uplines by level: one is the direct upline c, two is b, three is a.
        assertEquals(c, session().getString("one", null));
        assertEquals(b, session().getString("two", null));
        assertEquals(a, session().getString("three", null));

        // Home left for Task before its reply comes
        session().edit().remove("one").apply();
        // Both menu actions run with pending transactions executed but the looper not idled, so
        // Home's request is still outstanding when Task replaces it; after idle, one must be back,
        // showing the reply is saved though Home is gone.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.home, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        menu.performIdentifierAction(R.id.task, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertEquals(c, session().getString("one", null));
    }

    @Test
    public void taskListOpensEachTask() throws Exception {
        MainActivity main = signedIn("000000");
        select(main, R.id.task);
        int[] entries = {R.id.task1, R.id.task2, R.id.task3, R.id.task4, R.id.task5, R.id.task6};
        Class<?>[] tasks = {TaskOne.class, TaskTwo.class, TaskThree.class, TaskFour.class, TaskFive.class, TaskSix.class};
        for (int i = 0; i < entries.length; i++) {
            // Each click must start one task activity; the started intent is consumed, so the next
            // check sees only the next click's start.
            main.findViewById(entries[i]).performClick();
            assertEquals(tasks[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void teamCountsMembersAtThreeLevels() throws Exception {
        MainActivity main = signedIn("000000");
        String me = session().getString("ID", null);
        // The tree under the user: level 1 is one and a second direct member (2), level 2 is two
        // under one (1), level 3 is one more under two (1).
        String one = register("Ravi Kumar", "ravi@gmail.example", me, "device-a");
        register("Meena Shah", "meena@gmail.example", me, "device-b");
        String two = register("John Dsouza", "john@gmail.example", one, "device-c");
        register("Priya Nair", "priya@gmail.example", two, "device-d");
        select(main, R.id.group);
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.member1));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.member2));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.member3));

        // the main screen closed (or turned) while the team loads
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((NavigationView) closing.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.group, 0);
        // The transaction is executed so the team fragment's views exist, then the activity is
        // destroyed before idle delivers the reply; member1 must stay empty rather than be filled
        // on a destroyed screen.
        closing.get().getSupportFragmentManager().executePendingTransactions();
        View member1 = closing.get().findViewById(R.id.member1);
        closing.pause().stop().destroy();
        idle();
        assertEquals("", text(member1, R.id.member1));
    }

    @Test
    public void notificationsListedOrNoData() throws Exception {
        MainActivity main = signedIn("000000");
        select(main, R.id.noti);
        ListView list = main.findViewById(R.id.listView);
        // With the settings file as it is, the backend serves two notifications; row 1 is the
        // second.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2026-12-10", text(row, R.id.date));
        assertEquals("Payout", text(row, R.id.title));
        assertEquals("Redeem requests are paid within three days.", text(row, R.id.message));
        assertEquals(View.GONE, main.findViewById(R.id.noData).getVisibility());

        backend.stop();
        Properties none = Backend.settings("stubs/backend/backend.properties");
        // Restarts the backend without any setting whose key starts with noti., after which the
        // list must be empty and noData shown.
        none.stringPropertyNames().stream().filter(key -> key.startsWith("noti.")).forEach(none::remove);
        startBackend(none);
        select(main, R.id.noti);
        assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noData).getVisibility());
    }

    /** Credits the signed-in user with clicks of 5.00 each, as task.php does. */
    private void credit(int clicks) {
        // Each click asserts the backend's reply, so credit(4) leaves 4 × 5.00 = 20.00 on the
        // balance.
        for (int i = 0; i < clicks; i++) {
            assertEquals("Task Add Successfully", post("task.php", "userid", session().getString("ID", null),
                    "task", "1", "type", "click", "deviceid", DEVICE));
        }
    }

    @Test
    public void redeemChecksNumberAndBalanceThenSendsOneRequest() throws Exception {
        MainActivity main = signedIn("000000");
        select(main, R.id.paytm);
        // A new account shows zero in the balance, withdrawn and total fields.
        assertEquals("0.00", text(main.getWindow().getDecorView(), R.id.currant));
        assertEquals("Withdraw  ₹0.00", text(main.getWindow().getDecorView(), R.id.debit));
        assertEquals("Total  ₹0.00", text(main.getWindow().getDecorView(), R.id.total));
        EditText number = main.findViewById(R.id.paytmNumber);
        // The number is checked before the balance: a short number sets a field error, and only a
        // valid one reaches the balance check.
        number.setText("12345");
        main.findViewById(R.id.requestButton).performClick();
        assertEquals("Enter valid Number", number.getError().toString());
        number.setText("9123456789");
        main.findViewById(R.id.requestButton).performClick();
        assertEquals("Sorry Insufficient Balance", ShadowToast.getTextOfLatestToast());

        credit(4);
        // Selecting Paytm again reloads the balance after the credit.
        select(main, R.id.paytm);
        assertEquals("20.00", text(main.getWindow().getDecorView(), R.id.currant));
        ((EditText) main.findViewById(R.id.paytmNumber)).setText("9123456789");
        main.findViewById(R.id.requestButton).performClick();
        idle();
        assertEquals("Redeem Successful", ShadowToast.getTextOfLatestToast());
        // The request takes 10.00: balance 20.00 − 10.00 = 10.00, withdrawn 10.00, and total,
        // balance plus withdrawn, stays 20.00.
        assertEquals("10.00", text(main.getWindow().getDecorView(), R.id.currant));
        assertEquals("Withdraw  ₹10.00", text(main.getWindow().getDecorView(), R.id.debit));
        assertEquals("Total  ₹20.00", text(main.getWindow().getDecorView(), R.id.total));

        // With the first request still pending, a second one is refused.
        main.findViewById(R.id.requestButton).performClick();
        idle();
        assertEquals("Your First Request is also Pending", ShadowToast.getTextOfLatestToast());
        goOffline();
        // No idle follows, so the offline toast comes before any request is sent.
        main.findViewById(R.id.requestButton).performClick();
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redeemHistoryListsRequestsOrNoData() throws Exception {
        MainActivity main = signedIn("000000");
        select(main, R.id.request_status);
        // Before any request the history list is empty and noData is shown.
        assertEquals(0, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.noData).getVisibility());

        // Two clicks give 10.00, just enough for the 10.00 request that then appears as the single
        // row.
        credit(2);
        select(main, R.id.paytm);
        ((EditText) main.findViewById(R.id.paytmNumber)).setText("9123456789");
        main.findViewById(R.id.requestButton).performClick();
        idle();
        select(main, R.id.request_status);
        ListView list = main.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Dates show as year-month-day, two spaces, then hours:minutes:seconds.
        assertTrue(text(row, R.id.date).matches("\\d{4}-\\d{2}-\\d{2}  \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("₹ 10", text(row, R.id.amount));
        assertEquals("pending", text(row, R.id.status));
        assertEquals(View.GONE, main.findViewById(R.id.noData).getVisibility());
    }
}
