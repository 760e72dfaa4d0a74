/*
 * Hosts the signed-in screens: a navigation drawer whose items swap a fragment into containerView,
 * and a drawer header showing the account ID and mobile number saved by Login. onCreate reads the
 * "loginSession" preferences once, fills the header, wires the copy button and loads HomeFragment.
 * onNavigationItemSelected either replaces the fragment and sets the toolbar title, or hands off
 * to another app through an Intent, and every path then closes the drawer. The stored ID also
 * serves as the referral code that is shown, copied and shared.
 */
package com.norvivel.debitcard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/*
 * Main Activity After user successfully logged in
 * That Activity Holds Home,Paytm,Notification and other fragments
 * */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    // Navigation Drawer Views
    private Toolbar toolbar;
    private TextView userIdText, mobileText;
    private Button copyButton;

    // Fragment manager for showing fragments
    private FragmentManager fragmentManager;

    //User Details
    private SharedPreferences prefs;
    /**
     * Filled once in onCreate from "loginSession"; referralCode holds the stored ID, and each
     * value falls back to an empty string when its key was never saved.
     */
    private String referralCode, userName, mobile, userEmail, bannerAdId, interstitialAdId;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentTransaction transaction;
        if (id == R.id.home) {
            toolbar.setTitle("Home");
            // The manager is fetched again in each branch and kept in the field; replace removes
            // whatever fragment containerView held, so one page shows at a time.
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            Fragment fragment = new HomeFragment();
            transaction.replace(R.id.containerView, fragment).commit();

        } else if (id == R.id.task) {
            toolbar.setTitle("Task");

            fragmentManager = getSupportFragmentManager();
            transaction =fragmentManager.beginTransaction();
            Fragment fragment =new TaskFragment();
            transaction.replace(R.id.containerView,fragment).commit();

        } else if (id == R.id.group) {
            toolbar.setTitle("Group");

            fragmentManager = getSupportFragmentManager();
            transaction =fragmentManager.beginTransaction();
            Fragment fragment =new TeamFragment();
            transaction.replace(R.id.containerView,fragment).commit();

        } else if (id == R.id.tele) {
            // Opens the channel link in whichever app handles the URL; the current fragment and
            // title stay as they were.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://t.me/examplechannel"));
            startActivity(intent);
        } else if (id == R.id.paytm) {
            // Only this page checks connectivity; offline, a toast appears, title and fragment
            // stay unchanged, and the drawer still closes below.
            if (ConnectionChecker.getInstance(MainActivity.this).isNetworkAvailable()) {
                toolbar.setTitle("Paytm");

                fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                Fragment fragment = new RedeemFragment();
                transaction.replace(R.id.containerView, fragment).commit();
            } else
                Toast.makeText(MainActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();


        } else if (id == R.id.request_status) {
            toolbar.setTitle("Paytm History");

            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            Fragment fragment = new RedeemStatusFragment();
            transaction.replace(R.id.containerView, fragment).commit();


        } else if (id == R.id.noti) {
            toolbar.setTitle("Notification");

            fragmentManager = getSupportFragmentManager();
            transaction =fragmentManager.beginTransaction();
            Fragment fragment =new AlertFragment();
            transaction.replace(R.id.containerView, fragment).commit();

        } else if (id == R.id.share) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The text ends with the stored ID as the referral code, which is empty if none was
            // saved.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hello Sir, your friend share you "
                    + getString(R.string.app_name) + " you need to once download it " +
                    "and just try at once \n\nDownload Link : https://play.google.com/store/apps/details?id=com.norvivel.debitcard\n\n" + "Referral Code " + referralCode);

            // The chooser makes the user pick the target app, shown with an empty title.
            Intent finalIntent = Intent.createChooser(shareIntent, "");
            startActivity(finalIntent);

        } else if (id == R.id.rate) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.norvivel.debitcard"));

            startActivity(intent);
        }
        // Reached after every branch, including ids no branch matches, so any tap closes the
        // drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        // Returning true tells NavigationView to show the tapped item as selected.
        return true;
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only a press with the drawer closed reaches the
        // default behaviour.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Binding Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*Binding of Navigation Drawer Layout Elements*/
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle turns the toolbar's navigation icon into the drawer's open and close control;
        // syncState below matches the icon to the drawer's current state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 is the first header view; the ID, mobile and copy views are looked up inside it
        // rather than in the activity layout.
        View headerView = navigationView.getHeaderView(0);

        userIdText = headerView.findViewById(R.id.userid);
        mobileText = headerView.findViewById(R.id.mobile);
        copyButton = headerView.findViewById(R.id.header_copy);

        //Getting Data From Save Login Mode
        prefs = getSharedPreferences("loginSession", MODE_PRIVATE);
        // These keys match those Login writes; BANNER and INTER are read with the same empty
        // default.
        referralCode = prefs.getString("ID", "");
        userName = prefs.getString("NAME", "");
        mobile = prefs.getString("MOBILE", "");
        userEmail = prefs.getString("EMAIL", "");
        bannerAdId = prefs.getString("BANNER", "");
        interstitialAdId = prefs.getString("INTER", "");

        //Setting user id and mobile Number
        userIdText.setText(referralCode);
        mobileText.setText(mobile);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies the stored ID, the same value shown in the header, as plain text with an
                // empty label.
                ClipData clipData = ClipData.newPlainText("", referralCode);

                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                assert manager != null;
                manager.setPrimaryClip(clipData);

                Toast.makeText(MainActivity.this, "Copy Successful", Toast.LENGTH_SHORT).show();
            }
        });

        //Default Fragment
        toolbar.setTitle("Home");
        fragmentManager = getSupportFragmentManager();
        // onCreate always opens on HomeFragment with the Home title, the same page the home drawer
        // item shows.
        fragmentManager.beginTransaction().replace(R.id.containerView, new HomeFragment()).commit();
    }


    @Override
    protected void onDestroy() {
        // This and the lifecycle overrides below only call the superclass and add no behaviour.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
