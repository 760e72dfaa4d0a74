/*
 * Shows a list of notices fetched from the server, with a banner ad above or beside it.
 * onCreateView binds the list view and the empty-message view, reads the banner ad unit id from
 * the "loginSession" preferences, and attaches and loads the ad. It then calls loadList. loadList
 * runs an AsyncTask that posts to the notice endpoint, parses the "result" array on the main
 * thread and binds each entry's date, title and message into a row of the noti_list layout.
 */
package com.norvivel.debitcard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends Fragment {
    /**
     * lv and noDataMsg are assigned in onCreateView before loadList starts, so onPostExecute can
     * use them.
     */
    private ListView lv;
    private TextView noDataMsg;
    private String bannerId;
    private SharedPreferences prefs;

    private void loadList() {

        // onPreExecute shows a blocking dialog on the main thread, doInBackground does the network
        // post off it, and onPostExecute dismisses the dialog and fills the list.
        class OnNoti extends AsyncTask<Void, Void, String> {
            private ProgressDialog progressDialog;

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();

                // The request carries no user id or other field; the parameter map is empty.
                return new HttpPoster().sendPostRequest("https://earn-app.example/12MyApps/debit_card/noti.php", params);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (getActivity() == null) return; // the screen was closed while loading
                progressDialog.dismiss();
                List<Map<String, String>> myData = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    // An empty array shows the no-data message. The loop below then runs zero
                    // times and an adapter with no rows is still set.
                    if (String.valueOf(jsonArray).equals("[]")) {
                        noDataMsg.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // optString gives an empty string for a missing key, so an entry lacking a
                        // field still produces a row with that column blank.
                        String date = object.optString("date");
                        String title = object.optString("title");
                        String message = object.optString("message");


                        HashMap<String, String> map = new HashMap<>();

                        map.put("date", date);
                        map.put("title", title);
                        map.put("message", message);


                        myData.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Entries parsed before the failing one stay in myData. With a malformed third
                    // entry, for example, the first two rows are still shown next to this message.
                    noDataMsg.setVisibility(View.VISIBLE);
                }
                // The key and view-id arrays pair by position: "date" fills R.id.date, "title"
                // fills R.id.title and "message" fills R.id.message.
                SimpleAdapter mAdapter = new SimpleAdapter(getActivity(), myData, R.layout.noti_list,
                        new String[]{"date", "title", "message"},
                        new int[]{R.id.date, R.id.title, R.id.message});
                lv.setAdapter(mAdapter);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The last two arguments make the dialog indeterminate and non-cancelable, so it
                // stays until onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), "", "Please wait", false, false);
            }
        }
        new OnNoti().execute();

    }

    public AlertFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.activity_alert, container, false);
        lv = view.findViewById(R.id.listView);
        noDataMsg = view.findViewById(R.id.noData);
        // This is the same "loginSession" file that Welcome writes "BANNER" into from its getCode
        // task.
        prefs = getActivity().getSharedPreferences("loginSession", Context.MODE_PRIVATE);
        bannerId = prefs.getString("BANNER", "");

        View adContainer = view.findViewById(R.id.adViewtwo);
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerId);
        ((RelativeLayout) adContainer).addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The fetch starts on every onCreateView, so the notices are requested again whenever the
        // fragment's view is recreated.
        loadList();
        return view;
    }

}
