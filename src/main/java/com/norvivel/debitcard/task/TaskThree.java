package com.norvivel.debitcard.task;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.norvivel.debitcard.HttpPoster;
import com.norvivel.debitcard.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskThree extends AppCompatActivity {

    private SharedPreferences prefs;
    private InterstitialAd interstitialAd;

    private CountDownTimer countDownTimer;
    private int countdownValue = 24;
    private TextView countdownText, impText, clickText;
    private Button startButton;

    private String one, two, three;

    private int clicks, impressions;
    private String mobile, email;

    private String deviceId, userId;
    private int installedCount, savedInstallCount;

    private String interstitialAdId, bannerAdId;

    private String action;

    private String taskNumber = String.valueOf(3);


    /*
        Creates the interstitial ad. When it is closed, the task either submits a click,
        submits an impression or restarts this screen.
    */
    private InterstitialAd createInterstitial() {

        // Create the interstitial
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdId);


        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                if (impressions >= 17 && action.equals("install")) {

                    installedCount = getPackageManager().getInstalledApplications(0).size();
                    savedInstallCount = prefs.getInt("app", 0);

                    if (installedCount > savedInstallCount) {
                        submitClick();
                    } else {
                        startActivity(new Intent(TaskThree.this, TaskThree.class));
                        finish();
                    }

                } else if (action.equals("click") && impressions >= 17) {
                    submitClick();
                } else if (impressions >= 17 && clicks < 1) {
                    showInterstitial();

                    startActivity(new Intent(TaskThree.this, TaskThree.class));
                    finish();
                } else {
                    submitImpression();
                }
            }

            @Override
            public void onAdLeftApplication() {
                /*Count Down Timer*/
                countDownTimer = new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        action = "click";
                    }
                };

                countDownTimer.start();
            }
        });


        return interstitialAd;
    }

    private void showInterstitial() {
        // Show the ad if it's ready
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }


    private void loadAd() {
        // Load ads into Interstitial Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
        interstitialAd.loadAd(adRequest);
    }


    private void submitImpression() {
        class SubmitTask extends AsyncTask<Void, Void, String> {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(TaskThree.this, "",
                        "Wait...", false, false);
            }


            protected String request(Void... param) {

                String url = "https://tasks.example/debit_card/task.php";
                HashMap<String, String> map = new HashMap<>();
                map.put("mobile", mobile);
                map.put("userid", userId);
                map.put("email", email);
                map.put("task", taskNumber);
                map.put("type", "impression");
                map.put("one", one);
                map.put("two", two);
                map.put("three", three);
                map.put("deviceid", deviceId);

                HttpPoster ht = new HttpPoster();
                return ht.sendPostRequest(url, map);

            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);
                dialog.dismiss();
                try {
                    switch (result) {
                        case "Task Add Successfully":
                            Toast.makeText(TaskThree.this, "Impression SuccessFul", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskThree.this, TaskThree.class));
                            finish();
                            startButton.setEnabled(true);

                            break;

                        case "no verify":
                            Toast.makeText(TaskThree.this, "Something wrong", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskThree.this, TaskThree.class));
                            finish();
                            startButton.setEnabled(true);

                            break;

                        default:
                            Toast.makeText(TaskThree.this, "Sorry try again", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(TaskThree.this, TaskThree.class));
                            finish();
                            startButton.setEnabled(true);
                            break;

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            protected String doInBackground(Void... params) {
                return request(params);
            }
        }

        new SubmitTask().execute();
    }


    private void submitClick() {
        class SubmitTask extends AsyncTask<Void, Void, String> {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(TaskThree.this, "Please...",
                        "Wait...", false, false);
            }


            protected String request(Void... param) {

                String deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                String url = "https://tasks.example/debit_card/task.php";
                HashMap<String, String> map = new HashMap<>();
                map.put("mobile", mobile);
                map.put("userid", userId);
                map.put("email", email);
                map.put("task", taskNumber);
                map.put("type", "click");
                map.put("one", one);
                map.put("two", two);
                map.put("three", three);
                map.put("deviceid", deviceId);

                HttpPoster ht = new HttpPoster();

                return ht.sendPostRequest(url, map);
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);
                dialog.dismiss();

                try {
                    switch (result) {
                        case "Task Add Successfully":
                            Toast.makeText(TaskThree.this, "Install SuccessFul", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskThree.this, TaskThree.class));
                            finish();
                            break;

                        case "no verify":
                            Toast.makeText(TaskThree.this, "Something wrong", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskThree.this, TaskThree.class));
                            finish();
                            startButton.setEnabled(false);
                            break;

                        default:
                            Toast.makeText(TaskThree.this, "Sorry try again", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(TaskThree.this, TaskThree.class));
                            finish();
                            break;

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            protected String doInBackground(Void... params) {
                return request(params);
            }
        }

        new SubmitTask().execute();
    }


    private void loadTaskDetails() {
        class SubmitTask extends AsyncTask<Void, Void, String> {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(TaskThree.this, "",
                        "Please wait...", false, false);
            }


            protected String request(Void... param) {

                String url = "https://tasks.example/debit_card/taskdetails.php";
                HashMap<String, String> map = new HashMap<>();
                map.put("mobile", mobile);
                map.put("userid", userId);
                map.put("email", email);
                map.put("task", taskNumber);

                HttpPoster ht = new HttpPoster();
                return ht.sendPostRequest(url, map);
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);
                dialog.dismiss();
                try {
                    JSONObject replyObj = new JSONObject(result);
                    JSONArray resultArr = replyObj.getJSONArray("result");
                    JSONObject resultObj = resultArr.getJSONObject(0);

                    startButton.setEnabled(true);

                    clicks = Integer.parseInt(resultObj.getString("click"));
                    impressions = Integer.parseInt(resultObj.getString("imp"));
                    impText.setText(impressions + "/17");
                    clickText.setText(clicks + "/1");

                    // Task Complete
                    if (impressions >= 17 && clicks > 0) {
                        startButton.setEnabled(false);
                        startButton.setText("Task Finish");
                        startButton.setEnabled(false);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TaskThree.this, "Sorry try again", Toast.LENGTH_SHORT).show();
                }

            }


            @Override
            protected String doInBackground(Void... params) {
                return request(params);
            }
        }

        new SubmitTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.task_layout);

        action = "";
        impText = findViewById(R.id.completeImp);
        clickText = findViewById(R.id.completeClick);
        startButton = findViewById(R.id.startBtn);
        countdownText = findViewById(R.id.txt1);
        impText.setText("0/17");

        startButton.setEnabled(false);


        /*Toolbar*/
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Task " + taskNumber);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        prefs = getSharedPreferences("loginSession", Context.MODE_PRIVATE);

        userId = prefs.getString("ID", "");
        mobile = prefs.getString("MOBILE", "");
        email = prefs.getString("EMAIL", "");

        bannerAdId = prefs.getString("BANNER", "");
        interstitialAdId = prefs.getString("INTER", "");

        one = prefs.getString("one", "");
        two = prefs.getString("two", "");
        three = prefs.getString("three", "");

        /*Set Ad*/
        RelativeLayout adContainer = findViewById(R.id.adViewtwo);
        AdView mAdView = new AdView(TaskThree.this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(bannerAdId);
        adContainer.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitialAd = createInterstitial();

        loadAd();

        loadTaskDetails();


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startButton.setEnabled(false);

                countDownTimer = new CountDownTimer(5000, 200) {

                    @Override
                    public void onTick(long l) {
                        countdownText.setText("" + countdownValue);
                        countdownValue--;
                    }

                    @Override
                    public void onFinish() {
                        if (!interstitialAd.isLoaded()) { // no ad to show: say so and open the task again
                            Toast.makeText(TaskThree.this, "Sorry try again", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(TaskThree.this, TaskThree.class));
                            finish();
                            return;
                        }
                        showInterstitial();
                    }
                };

                countDownTimer.start();


            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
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




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


}
