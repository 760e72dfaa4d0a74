/*
 * Sets up the home screen. onCreateView reads the session fields and ad ids from the
 * "loginSession" preferences, places a banner ad and starts getUplineIds. That task posts the
 * stored user id and saves the three upline ids from the first "result" entry back into the same
 * preferences under "one", "two" and "three". The fields are read before the task writes, so newly
 * fetched ids only reach oneId, twoId and threeId the next time the view is created.
 */
package com.norvivel.debitcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private String bannerId, interId, userId, userName, mobile, email, oneId, twoId, threeId;
    private SharedPreferences prefs;

    private void getUplineIds() {


        // The request runs off the main thread and the reply is handled in onPostExecute, with no
        // progress shown.
        class OnUplineIds extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();
                // userId comes from "ID", which Welcome or SignUp stores once the device is
                // matched to an account.
                params.put("userid", userId);
                return new HttpPoster().sendPostRequest("https://earn-app.example/12MyApps/debit_card/upline_id.php", params);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Only the first entry is read. An empty array throws JSONException here, and
                    // nothing is saved.
                    JSONObject obj = jsonArray.getJSONObject(0);

                    // getString throws on a missing key, and the editor is reached only after all
                    // three reads. A reply lacking any one of the ids therefore saves none of
                    // them.
                    String one = obj.getString("one").trim();
                    String two = obj.getString("two").trim();
                    String three = obj.getString("three").trim();


                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("one", one);
                    editor.putString("two", two);
                    editor.putString("three", three);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so later reads in this process see the new ids.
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

        new OnUplineIds().execute();

    }


    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.activity_home, container, false);
        prefs = getActivity().getSharedPreferences("loginSession", Context.MODE_PRIVATE);
        userId = prefs.getString("ID", "");
        userName = prefs.getString("NAME", "");
        mobile = prefs.getString("MOBILE", "");
        email = prefs.getString("EMAIL", "");
        bannerId = prefs.getString("BANNER", "");
        interId = prefs.getString("INTER", "");
        // These values are read before getUplineIds runs, so they hold what an earlier run saved.
        oneId = prefs.getString("one", "");
        twoId = prefs.getString("two", "");
        threeId = prefs.getString("three", "");
        View adContainer = view.findViewById(R.id.adViewtwo);
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        ((RelativeLayout) adContainer).addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        getUplineIds();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
