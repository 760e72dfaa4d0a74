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

/**
 * Task 6: 14 impressions and 1 click.
 */
public class TaskSix extends AppCompatActivity
{
    private int countdown = 24;
    private TextView completeImpText;
    private TextView completeClickText;
    private Button startButton;
    private TextView timerText;
    private InterstitialAd interstitialAd;
    private int impressionCount;
    private int clickCount;
    private int savedAppCount;
    private int installedAppCount;
    private SharedPreferences preferences;
    private String userId;
    private String mobile;
    private String email;
    private String deviceId;
    private String bannerId;
    private String interstitialId;
    private String taskNumber = String.valueOf(6);
    private String adAction;
    private String paramOne;
    private String paramTwo;
    private String paramThree;
    private CountDownTimer countDownTimer;

    private InterstitialAd createInterstitialAd()
    {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(interstitialId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (impressionCount >= 14 && adAction.equals("install")) {
                    installedAppCount = getPackageManager().getInstalledApplications(0).size();
                    savedAppCount = preferences.getInt("app", 0);
                    if (installedAppCount > savedAppCount) {
                        sendClick();

                    } else {
                        startActivity(new Intent(TaskSix.this, TaskSix.class));
                        finish();
                    }

                } else if (adAction.equals("click") && impressionCount >= 14) {
                    sendClick();

                } else if (impressionCount >= 14 && clickCount < 1) {
                    showInterstitial();
                    startActivity(new Intent(TaskSix.this, TaskSix.class));
                    finish();

                } else {
                    sendImpression(); //send Impression
                }
            }

            @Override
            public void onAdLeftApplication()
            {
                // the click counts once 30 seconds have passed
                countDownTimer = new CountDownTimer(30000, 1000)
                {
                    @Override
                    public void onTick(long l) { }

                    @Override
                    public void onFinish()
                    { adAction = "click"; }

                }.start();
            }
        });


        return ad;
    }

    private void showInterstitial()
    {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadAdRequest()
    {
        AdRequest unitRequest = new AdRequest.Builder().addTestDevice("android_studio:ad_template").build();
        interstitialAd.loadAd(unitRequest);
    }

    private void sendImpression()
    {
        class SendImp extends AsyncTask<Void, Void, String>
        {
            private ProgressDialog pd;

            @Override
            protected String doInBackground(Void... voids)
            {

                HashMap<String, String> imp = new HashMap<>();
                imp.put("mobile", mobile);
                imp.put("userid", userId);
                imp.put("email", email);
                imp.put("task", taskNumber);
                imp.put("type", "impression");
                imp.put("one", paramOne);
                imp.put("two", paramTwo);
                imp.put("three", paramThree);
                imp.put("deviceid", deviceId);

                HttpPoster post = new HttpPoster();
                return post.sendPostRequest("https://tasks.example/12MyApps/debit_card/task.php", imp);
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                pd.dismiss();
                try
                {
                    switch (s)
                    {
                        case "no verify":
                            Toast.makeText(TaskSix.this, "Something wrong", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskSix.this, TaskSix.class));
                            finish();
                            startButton.setEnabled(true);
                            break;

                        case "Task Add Successfully":
                            Toast.makeText(TaskSix.this, "Impression SuccessFul", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskSix.this, TaskSix.class));
                            finish();
                            startButton.setEnabled(true);
                            break;
                        default:
                            Toast.makeText(TaskSix.this, "Sorry try again", Toast.LENGTH_SHORT).show();

                            startActivity(new Intent(TaskSix.this, TaskSix.class));
                            finish();
                            startButton.setEnabled(true);
                    }

                } catch (Exception e)
                { e.printStackTrace(); }

            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                pd = ProgressDialog.show(TaskSix.this, "", "Wait...", false, false);
            }

        }
        SendImp imp = new SendImp();
        imp.execute();
    }

    private void sendClick()
    {
        class SendClick extends AsyncTask<Void, Void, String>
        {
            private ProgressDialog pd;

            @Override
            protected String doInBackground(Void... voids)
            {

                String uniqueID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                HashMap<String, String> imp = new HashMap<>();
                imp.put("mobile", mobile);
                imp.put("userid", userId);
                imp.put("email", email);
                imp.put("task", taskNumber);
                imp.put("type", "click");
                imp.put("one", paramOne);
                imp.put("two", paramTwo);
                imp.put("three", paramThree);
                imp.put("deviceid", uniqueID);

                HttpPoster post = new HttpPoster();
                return post.sendPostRequest("https://tasks.example/12MyApps/debit_card/task.php", imp);
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                pd.dismiss();
                try
                {
                    switch (s)
                    {
                        case "no verify":
                            Toast.makeText(TaskSix.this, "Something wrong", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskSix.this, TaskSix.class));
                            finish();
                            startButton.setEnabled(false);
                            break;

                        case "Task Add Successfully":
                            Toast.makeText(TaskSix.this, "Install SuccessFul", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(TaskSix.this, TaskSix.class));
                            finish();
                            break;
                        default:
                            Toast.makeText(TaskSix.this, "Sorry try again", Toast.LENGTH_SHORT).show();

                            startActivity(new Intent(TaskSix.this, TaskSix.class));
                            finish();
                    }

                } catch (Exception e)
                { e.printStackTrace(); }

            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                pd = ProgressDialog.show(TaskSix.this, "Please...", "Wait...", false, false);
            }

        }
        SendClick click = new SendClick();
        click.execute();
    }

    private void taskDetails()
    {
        class TaskDetails extends AsyncTask<Void, Void, String>
        {
            private ProgressDialog pd;

            @Override
            protected String doInBackground(Void... voids)
            {

                HashMap<String, String> data = new HashMap<>();
                data.put("mobile", mobile);
                data.put("userid", userId);
                data.put("email", email);
                data.put("task", taskNumber);

                HttpPoster post = new HttpPoster();
                return post.sendPostRequest("https://tasks.example/12MyApps/debit_card/taskdetails.php", data);
            }

            @Override
            protected void onPostExecute(String s)
            {
                super.onPostExecute(s);
                pd.dismiss();
                try
                {
                    JSONObject obj = new JSONObject(s);
                    JSONArray array = obj.getJSONArray("result");
                    JSONObject details = array.getJSONObject(0);

                    startButton.setEnabled(true);
                    clickCount = Integer.parseInt(details.getString("click"));
                    impressionCount = Integer.parseInt(details.getString("imp"));
                    completeImpText.setText(impressionCount + "/14");
                    completeClickText.setText(clickCount + "/1");

                    if (impressionCount >= 14 && clickCount > 0)
                    {
                        startButton.setEnabled(false);
                        startButton.setText("Task Finish");
                        startButton.setEnabled(false);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(TaskSix.this, "Sorry try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                pd = ProgressDialog.show(TaskSix.this, "", "Please wait...", false, false);

            }

        }
        new TaskDetails().execute();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_layout);
        adAction = "";
        completeImpText = findViewById(R.id.completeImp);
        completeClickText = findViewById(R.id.completeClick);
        startButton = findViewById(R.id.startBtn);
        timerText = findViewById(R.id.txt1);
        completeImpText.setText("0/14");
        startButton.setEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Task " + taskNumber);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        preferences = getSharedPreferences("loginSession", MODE_PRIVATE);
        userId = preferences.getString("ID", "");
        mobile = preferences.getString("MOBILE", "");
        email = preferences.getString("EMAIL", "");
        bannerId = preferences.getString("BANNER", "");
        //Interstitial
        interstitialId = preferences.getString("INTER", "");
        paramOne = preferences.getString("one", "");
        paramTwo = preferences.getString("two", "");
        paramThree = preferences.getString("three", "");

        RelativeLayout adContainerView = findViewById(R.id.adViewtwo);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        adContainerView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = createInterstitialAd();
        loadAdRequest();
        taskDetails();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startButton.setEnabled(false);
                countDownTimer = new CountDownTimer(5000, 200)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        timerText.setText("" + countdown);
                        countdown--;
                    }

                    public void onFinish()
                    {
                        if (!interstitialAd.isLoaded())
                        { // no ad to show: say so and open the task again
                            Toast.makeText(TaskSix.this, "Sorry try again", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(TaskSix.this, TaskSix.class));
                            finish();
                            return;
                        }
                        showInterstitial();
                    }
                }.start();

            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
