package com.norvivel.debitcard.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.e;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivel.debitcard.HttpPoster;
import com.norvivel.debitcard.R;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.h;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskThree extends e {

    private SharedPreferences prefs;
    private h interstitialAd;

    private CountDownTimer countDownTimer;
    private int countdownValue = 23;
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
    private h createInterstitial() {

        // Create the interstitial
        h interstitialAd = new h(this);
        interstitialAd.a(interstitialAdId);


        interstitialAd.a(new a_2() {

            @Override
            public void a() {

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
            public void b() {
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
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        }
    }


    private void loadAd() {
        // Load ads into Interstitial Ads
        c_2 adRequest = new c_2.a().c("android_studio:ad_template").a();
        interstitialAd.a(adRequest);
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

                String url = "http://tasks.example/debit_card/task.php";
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
                return ht.post(url, map);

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

                String url = "http://tasks.example/debit_card/task.php";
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

                return ht.post(url, map);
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

                String url = "http://tasks.example/debit_card/taskdetails.php";
                HashMap<String, String> map = new HashMap<>();
                map.put("mobile", mobile);
                map.put("userid", userId);
                map.put("email", email);
                map.put("task", taskNumber);

                HttpPoster ht = new HttpPoster();
                return ht.post(url, map);
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);
                dialog.dismiss();
                try {
                    JSONObject focusObj = new JSONObject(result);
                    JSONArray resultArr = focusObj.getJSONArray("result");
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
        if (i() != null) {
            i().a("Task " + taskNumber);
            i().b(true);
            i().a(true);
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
        RelativeLayout r2 = (RelativeLayout) findViewById(R.id.adViewtwo);
        e_2 mAdView = new e_2(TaskThree.this);
        mAdView.setAdSize(d_2.b);
        mAdView.setAdUnitId(bannerAdId);
        r2.addView(mAdView);
        c_2 adRequest = new c_2.a().a();
        mAdView.a(adRequest);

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
