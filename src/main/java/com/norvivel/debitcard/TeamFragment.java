/*
 * Shows three level values for the current user under a banner ad. onCreateView reads the user id
 * and ad ids from "loginSession", binds the three text views, loads the ad and starts
 * loadingTeamData. That task posts the user id. onPostExecute puts the "levelone", "leveltwo" and
 * "levelthree" strings from the first "result" entry into the three views.
 */
package com.norvivel.debitcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamFragment extends Fragment {
    private TextView one, two, three;
    private String bannerId, interId, userId;
    private SharedPreferences prefs;

    private void loadingTeamData() {

        // The dialog is shown in onPreExecute and dismissed in onPostExecute, but only while the
        // fragment still has an activity.
        class OnLoadTeam extends AsyncTask<Void, Void, String> {
            private Dialog loadingDialog;

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();
                // userId comes from "ID", which Welcome or SignUp writes once the device is
                // matched.
                params.put("userid", userId);
                return new HttpPoster().sendPostRequest("https://earn-app.example/12MyApps/debit_card/myteam.php", params);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (getActivity() == null) return; // the screen was closed while loading
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Only the first entry is used. An empty array throws JSONException, which is
                    // logged, and the views keep their layout text.
                    JSONObject obj = jsonArray.getJSONObject(0);

                    // All three reads come before any setText, so a reply missing one key leaves
                    // all three views unchanged rather than partly filled.
                    String onestr = obj.getString("levelone");
                    String twostr = obj.getString("leveltwo");
                    String threestr = obj.getString("levelthree");


                    one.setText(onestr);
                    two.setText(twostr);
                    three.setText(threestr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Non-cancelable, so the user cannot dismiss it while the request is pending.
                loadingDialog = ProgressDialog.show(getActivity(), "", "Please wait", false, false);
            }
        }
        new OnLoadTeam().execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_team, container, false);
        prefs = getActivity().getSharedPreferences("loginSession", Context.MODE_PRIVATE);
        userId = prefs.getString("ID", "");
        bannerId = prefs.getString("BANNER", "");
        interId = prefs.getString("INTER", "");
        one = view.findViewById(R.id.member1);
        two = view.findViewById(R.id.member2);
        three = view.findViewById(R.id.member3);
        View adContainer = view.findViewById(R.id.adViewtwo);
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        ((RelativeLayout) adContainer).addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        loadingTeamData();
        return view;
    }

}
