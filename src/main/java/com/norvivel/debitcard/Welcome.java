/*
 * Decides where the user goes at launch. With a network, onCreate starts getCode, which saves the
 * banner and interstitial ad ids as "BANNER" and "INTER" in "loginSession". It then starts
 * checkSessionAndNavigate, which posts this device's ANDROID_ID and compares it with the device id
 * in the reply. A match saves the user's id, name, email and mobile and opens MainActivity; a
 * mismatch opens SignUp. Without a network only a toast appears and this screen stays.
 */
package com.norvivel.debitcard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends AppCompatActivity {

    /**
     * Made visible in the login task's onPreExecute and hidden when its reply arrives.
     */
    ProgressBar progressBar;

    private void checkSessionAndNavigate() {
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        class OnLogin extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();
                params.put("deviceid", deviceId);
                return new HttpPoster().sendPostRequest("https://earn-app.example/12MyApps/debit_card/welcome.php", params);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hidden before parsing, so it goes away both on success and on a parse failure.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Only the first entry is read. An empty "result" array throws JSONException
                    // and leads to the toast below.
                    JSONObject obj = jsonArray.getJSONObject(0);

                    String deviceid = obj.getString("deviceid");
                    String id = obj.getString("userid");
                    String mob = obj.getString("mob");
                    String email = obj.getString("email");
                    String name = obj.getString("name");


                    // For example, if the reply holds another device's id, nothing is saved and
                    // the user is sent to SignUp.
                    if (deviceId.equals(deviceid)) {

                        final SharedPreferences prefs = getSharedPreferences("loginSession", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("ID", id);
                        editor.putString("NAME", name);
                        editor.putString("EMAIL", email);
                        editor.putString("MOBILE", mob);
                        editor.apply();

                        startActivity(new Intent(Welcome.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(Welcome.this, SignUp.class));
                    }
                    // Runs on both branches, so Back from the next screen does not reopen this
                    // launch screen.
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Neither screen opens on a parse error. The user stays here with the toast,
                    // and only a new onCreate retries.
                    Toast.makeText(Welcome.this, "Sorry Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        new OnLogin().execute();

    }


    private void getCode() {


        // Shows no progress, and a parse failure is only logged, which leaves any earlier ad ids
        // in place.
        class OnCode extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();

                return new HttpPoster().sendPostRequest("https://earn-app.example/12MyApps/debit_card/code.php", params);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject obj = jsonArray.getJSONObject(0);

                    // Trimmed before storing, so whitespace around the ids in the reply never
                    // reaches setAdUnitId in the fragments.
                    String banner = obj.getString("banner").trim();
                    String inter = obj.getString("inter").trim();


                    SharedPreferences prefs = getSharedPreferences("loginSession", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("BANNER", banner);
                    editor.putString("INTER", inter);
                    // apply makes the ids readable in memory at once, before the background disk
                    // write finishes.
                    editor.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }

        new OnCode().execute();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        getSupportActionBar().hide();

        progressBar = findViewById(R.id.progressBar);
        // getInstance has to come first because isNetworkAvailable reads the context it stores.
        ConnectionChecker connectionChecker = ConnectionChecker.getInstance(Welcome.this);
        if (connectionChecker.isNetworkAvailable()) {


            // the tasks run in turn: the ad ids are saved before the next screen opens
            getCode();

            checkSessionAndNavigate();
        } else {

            Toast.makeText(this, "No internet Connection", Toast.LENGTH_SHORT).show();
        }

    }


}
