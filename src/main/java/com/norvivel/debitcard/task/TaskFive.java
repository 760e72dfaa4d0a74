/*
 * Runs the screen for task 5, where the user earns progress by closing interstitial ads and
 * reports each step to a server. onCreate reads the login session from shared preferences, builds
 * a banner and an interstitial, starts loading the ad and fetches the user's current counts with
 * loadTaskDetails. The start button stays disabled until those counts arrive. It then runs a
 * five-second countdown that ends by showing the interstitial. When the ad closes, the listener
 * picks either submitImpression or submitClick, and each of their answer branches reopens the
 * activity, so the next round starts again from fresh server counts.
 */
package com.norvivel.debitcard.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivel.debitcard.R;
import com.norvivel.debitcard.HttpPoster;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskFive extends AppCompatActivity {

    /**
     * Set only from the server reply in loadTaskDetails and 0 before it; onAdClosed compares them
     * with the targets 15 and 1.
     */
    private int impressionCount, clickCount;
    private InterstitialAd interstitialAd;
    /**
     * Sent as the "task" field in all three requests and shown in the action bar title as "Task
     * 5".
     */
    private String taskNumber = String.valueOf(5);
    /**
     * Shown by the timer and only ever decremented; reopening the activity makes a new instance,
     * so each round starts again at 24.
     */
    private int countdown = 24;
    private CountDownTimer countDownTimer;
    private TextView impressionText, clickText, timerText;
    private Button startButton;
    /**
     * Points first at the "loginSession" file. onAdLeftApplication repoints it to "apk", and
     * onAdClosed reads "app" from whichever file it points to at that moment.
     */
    private SharedPreferences prefs;
    /**
     * taskType is reset to "" on every creation and becomes "install" only when the user leaves
     * the app from the interstitial.
     */
    private String userId, email, mobile, deviceId, taskType, bannerId, interstitialId, one, two, three;
    private int installedAppCount, savedAppCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_layout);

        taskType = "";

        impressionText = findViewById(R.id.completeImp);
        clickText = findViewById(R.id.completeClick);
        startButton = findViewById(R.id.startBtn);
        timerText = findViewById(R.id.txt1);

        // Placeholder until loadTaskDetails writes the real count. 15 is the impression target
        // also used in onAdClosed and loadTaskDetails.
        impressionText.setText("0/15");
        clickText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_install, 0, 0, 0);

        // Kept off until the details reply has filled impressionCount and clickCount, so the ad
        // flow never runs on the zero defaults.
        startButton.setEnabled(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Task " + taskNumber);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // The device's ANDROID_ID, sent as "deviceid" with impression reports.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // These reads must come before createInterstitial, which uses interstitialId, and before
        // the request tasks, which read these fields. Missing keys give empty strings.
        prefs = getSharedPreferences("loginSession", MODE_PRIVATE);

        userId = prefs.getString("ID", "");
        mobile = prefs.getString("MOBILE", "");
        email = prefs.getString("EMAIL", "");
        bannerId = prefs.getString("BANNER", "");
        interstitialId = prefs.getString("INTER", "");

        one = prefs.getString("one", "");
        two = prefs.getString("two", "");
        three = prefs.getString("three", "");


        // The banner is built in code and added to the adViewtwo container, using the unit id
        // stored under "BANNER".
        RelativeLayout container = findViewById(R.id.adViewtwo);
        AdView adView = new AdView(TaskFive.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        container.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // Must run before loadAdRequest, which calls loadAd on this field.
        interstitialAd = createInterstitial();

        loadAdRequest();
        // Runs in the background; only its onPostExecute turns the start button on.
        loadTaskDetails();


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling at once stops a second tap from starting a second timer while this one
                // runs.
                startButton.setEnabled(false);
                // A 5000 ms run with a 200 ms interval gives about 25 ticks, so the label counts
                // roughly 24, 23, … down toward 0 before onFinish.
                countDownTimer = new CountDownTimer(5000, 200) {
                    @Override
                    public void onTick(long l) {
                        timerText.setText("" + countdown);
                        countdown--;

                    }

                    @Override
                    public void onFinish() {
                        if (!interstitialAd.isLoaded()) { // no ad to show: say so and open the task again
                            Toast.makeText(TaskFive.this, "Sorry try again", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(TaskFive.this, TaskFive.class));
                            finish();
                            return;
                        }
                        // The ad's closing then drives the onAdClosed logic set up in
                        // createInterstitial.
                        showInterstitial();
                    }
                }.start();

            }
        });
    }

    /**
     * Builds the interstitial and its listener. onAdLeftApplication records state when the user
     * leaves from the ad, and onAdClosed uses that state and the counts to choose which report to
     * send.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd inter = new InterstitialAd(TaskFive.this);
        inter.setAdUnitId(interstitialId);
        inter.setAdListener(new AdListener() {@Override
            public void onAdClosed() {

                // For example, with impressionCount 15 and taskType "install", a saved count of 80
                // and a current count of 81 leads to submitClick; if the count is still 80, the
                // task is reopened without reporting.
                if (impressionCount >= 15 && taskType.equals("install")) {

                    // more apps than saved when the user left for the ad means the app was installed
                    installedAppCount = TaskFive.this.getPackageManager().getInstalledApplications(0).size();
                    // The "app" value is read here because onAdLeftApplication repointed prefs to
                    // "apk"; if nothing was saved, the default 0 is used.
                    savedAppCount = prefs.getInt("app", 0);

                    if (installedAppCount > savedAppCount) {
                        submitClick();
                    } else {

                        startActivity(new Intent(TaskFive.this, TaskFive.class));
                        finish();
                    }

                } else if (taskType.equals("click") && impressionCount >= 15) {
                    submitClick();
                } else if (impressionCount >= 15 && clickCount < 1) {
                    // Reached with at least 15 impressions, no recorded click, and no departure
                    // from the ad. showInterstitial shows the ad only if one is still loaded, and
                    // the task is then reopened.
                    showInterstitial();
                    startActivity(new Intent(TaskFive.this, TaskFive.class));
                    finish();
                } else {
                    // Taken when fewer than 15 impressions exist, for example 7, or when a click
                    // is already recorded; it reports one impression.
                    submitImpression();
                }
            }


            @Override
            public void onAdLeftApplication() {
                // remember the installed app count when the user leaves for the ad
                taskType = "install";
                // This is the baseline that onAdClosed later compares against.
                installedAppCount = TaskFive.this.getPackageManager().getInstalledApplications(0).size();

                // Repoints the shared prefs field for the rest of this instance, so later reads in
                // onAdClosed use the "apk" file.
                prefs = getSharedPreferences("apk", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("app", installedAppCount);
                // apply updates the in-memory preferences at once, so the read in onAdClosed sees
                // this value even before it reaches disk.
                editor.apply();

            }
        });
        return inter;
    }

    /**
     * Does nothing when the ad is missing or not yet loaded.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadAdRequest() {

        // The request carries a test-device marker; loading is asynchronous, and isLoaded stays
        // false until it finishes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Posts an "impression" report for this task with the session fields and device id; the
     * server's text reply decides the toast.
     */
    private void submitImpression() {
        class UploadImp extends AsyncTask<Void, Void, String> {

            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled, so the screen is blocked until the reply
                // arrives.
                pd = ProgressDialog.show(TaskFive.this, "", "Wait...", false, false);
            }

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("userid", userId);
                params.put("email", email);
                params.put("task", taskNumber);
                params.put("type", "impression");
                params.put("one", one);
                params.put("two", two);
                params.put("three", three);
                params.put("deviceid", deviceId);

                HttpPoster sh = new HttpPoster();

                // Same endpoint as submitClick; only the "type" field tells the two reports apart.
                String res = sh.sendPostRequest("https://api.example/12MyApps/debit_card/task.php", params);

                return res;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);


                // Dismissed before the switch so the dialog closes even if handling the reply
                // throws.
                pd.dismiss();

                try {

                    // The reply must match the texts exactly. A null reply throws inside the
                    // switch and is caught below, so the activity stays open without a restart.
                    switch (s) {
                        case "Task Add Successfully":

                            Toast.makeText(TaskFive.this, "Impression SuccessFul", Toast.LENGTH_LONG).show();
                            // Reopening runs onCreate again, which fetches the updated counts from
                            // the server.
                            startActivity(new Intent(TaskFive.this, TaskFive.class));
                            finish();
                            startButton.setEnabled(true);

                            break;


                        case "no verify":
                            Toast.makeText(TaskFive.this, "Something wrong", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskFive.this, TaskFive.class));
                            finish();
                            startButton.setEnabled(true);
                            break;

                        default:
                            Toast.makeText(TaskFive.this, "Sorry try again", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(TaskFive.this, TaskFive.class));
                            finish();
                            startButton.setEnabled(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        UploadImp uploadImp = new UploadImp();
        uploadImp.execute();

    }

    /**
     * Posts a "click" report. onAdClosed calls it after an install is detected by the package
     * count.
     */
    private void submitClick() {
        class AddClick extends AsyncTask<Void, Void, String> {

            private ProgressDialog pd;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = ProgressDialog.show(TaskFive.this, "Please...", "Wait...", false, false);
            }


            @Override
            protected String doInBackground(Void... voids) {

                // Reads ANDROID_ID again into a local that hides the field of the same name; the
                // value sent is the same.
                String deviceId = Settings.Secure.getString(TaskFive.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                HashMap<String, String> params = new HashMap<>();

                params.put("mobile", mobile);
                params.put("userid", userId);
                params.put("email", email);
                params.put("task", taskNumber);
                params.put("type", "click");
                params.put("one", one);
                params.put("two", two);
                params.put("three", three);
                params.put("deviceid", deviceId);

                HttpPoster sh = new HttpPoster();

                String res = sh.sendPostRequest("https://api.example/12MyApps/debit_card/task.php", params);

                return res;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);


                pd.dismiss();

                try {

                    // Each branch reopens the task, so the next details fetch shows whether the
                    // click was counted.
                    switch (s) {
                        case "Task Add Successfully":


                            Toast.makeText(TaskFive.this, "Install SuccessFul", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskFive.this, TaskFive.class));

                            finish();

                            break;

                        case "no verify":
                            Toast.makeText(TaskFive.this, "Something wrong", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskFive.this, TaskFive.class));
                            finish();
                            startButton.setEnabled(false);
                            break;


                        default:
                            Toast.makeText(TaskFive.this, "Sorry try again", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(TaskFive.this, TaskFive.class));
                            finish();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        new AddClick().execute();

    }


    /**
     * Posts the session fields to taskdetails.php and expects JSON shaped as
     * {"result":[{"click":"…","imp":"…"}]}, with counts given as strings.
     */
    private void loadTaskDetails() {
        class TaskProgress extends AsyncTask<Void, Void, String> {


            private ProgressDialog pd;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = ProgressDialog.show(TaskFive.this, "", "Please wait...", false, false);
            }


            @Override
            protected String doInBackground(Void... voids) {

                HashMap<String, String> params = new HashMap<>();

                params.put("mobile", mobile);
                params.put("userid", userId);
                params.put("email", email);
                params.put("task", taskNumber);

                HttpPoster sh = new HttpPoster();

                String res = sh.sendPostRequest("https://api.example/12MyApps/debit_card/taskdetails.php", params);

                return res;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);


                pd.dismiss();

                try {
                    JSONObject obj = new JSONObject(s);

                    JSONArray arr = obj.getJSONArray("result");

                    // Only the first element of "result" is read.
                    JSONObject details = arr.getJSONObject(0);


                    startButton.setEnabled(true);

                    // parseInt turns the string counts into ints, for example "1" to 1.
                    clickCount = Integer.parseInt(details.getString("click"));
                    impressionCount = Integer.parseInt(details.getString("imp"));

                    impressionText.setText(impressionCount + "/15");
                    clickText.setText(clickCount + "/1");

                    // For example, imp "15" and click "1" finish the task and leave the button
                    // disabled; imp "7" and click "0" show 7/15 and 0/1 with the button enabled.
                    if (impressionCount >= 15 && clickCount > 0) {
                        startButton.setEnabled(false);
                        startButton.setText("Task Finish");
                        startButton.setEnabled(false);

                    }

                } catch (JSONException e) {
                    // On malformed JSON the button stays disabled, so no round can start from this
                    // screen.
                    e.printStackTrace();
                    Toast.makeText(TaskFive.this, "Sorry try again", Toast.LENGTH_SHORT).show();

                }
            }
        }


        new TaskProgress().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes the screen; the item is still passed on to the superclass.
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling stops a pending onFinish from showing an ad or starting a new activity after
        // this one is gone.
        if (countDownTimer != null) countDownTimer.cancel();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

    }
}
