/*
 * Lists the signed-in user's past withdrawal requests. onCreateView binds the list and empty-state
 * views, reads the user ID and banner ad unit from the "loginSession" preferences, adds a banner
 * ad and calls loadRequests. loadRequests posts the user ID and turns each element of the reply's
 * "result" array into a row of date and time, amount and status, bound to the list through a
 * SimpleAdapter. The empty-state view is shown when the array is empty or the reply cannot be
 * parsed.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemStatusFragment  extends Fragment {
    private ListView listView;
    private SharedPreferences session;


    /**
     * Both default to "" when the session lacks the key; userId is the only value sent to the
     * status endpoint.
     */
    private String userId, bannerId;
    private TextView noDataView;

    public RedeemStatusFragment() {
    }

    private void loadRequests() {

        class StatusTask extends AsyncTask<Void, Void, String> {

            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Not cancelable, so it blocks the screen until onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(getActivity(),"","Please wait",false,false);
            }

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> postParam = new HashMap<>();
                postParam.put("userid", userId);
                HttpPoster httpPoster = new HttpPoster();
                return httpPoster.sendPostRequest("https://backend.example/12MyApps/debit_card/requeststatus.php", postParam);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (getActivity() == null) return; // the screen was closed while loading
                progressDialog.dismiss();
                // Built before parsing so that the adapter below always gets a list, even when
                // parsing fails partway.
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(s);
                    JSONArray array = object.getJSONArray("result");

                    // String.valueOf calls the array's toString, which gives the JSON text "[]"
                    // for an empty array; the loop then adds no rows.
                    if(String.valueOf(array).equals("[]")){
                        noDataView.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // optString returns "" for a missing key instead of throwing, so an
                        // incomplete row still appears with blank fields.
                        String date = jsonObject.optString("date");
                        String time = jsonObject.optString("time");
                        String amount = jsonObject.optString("amount");
                        String status = jsonObject.optString("status");

                        HashMap<String, String> map = new HashMap<>();
                        // Example: date "12-05" and time "10:30" show as "12-05  10:30", with two
                        // spaces between them.
                        map.put("date", date + "  "+ time);
                        map.put("amount", "₹ " + amount);
                        map.put("status", status);
                        arrayList.add(map);
                    }
                } catch (JSONException e) {
                    // Reached for bad JSON or a missing "result" key; rows already added before
                    // the failure are still shown.
                    e.printStackTrace();
                    noDataView.setVisibility(View.VISIBLE);
                }

                // The key and id arrays pair by position: "date" to R.id.date, "amount" to
                // R.id.amount and "status" to R.id.status in each redeem_list row.
                SimpleAdapter adapter = new SimpleAdapter(
                        getActivity(), arrayList, R.layout.redeem_list,
                        new String[]{"date", "amount", "status"},
                        new int[]{R.id.date, R.id.amount, R.id.status}
                );
                listView.setAdapter(adapter);
            }
        }
        StatusTask statusTask = new StatusTask();
        statusTask.execute();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.redeem_status, container, false);
        listView = rootView.findViewById(R.id.list);
        noDataView = rootView.findViewById(R.id.noData);
        session = getActivity().getSharedPreferences("loginSession", Context.MODE_PRIVATE);
        userId = session.getString("ID","");
        bannerId = session.getString("BANNER","");

        View adContainer = rootView.findViewById(R.id.adViewtwo);
        AdView mAdd = new AdView(getActivity());
        mAdd.setAdSize(AdSize.BANNER);
        mAdd.setAdUnitId(bannerId);
        ((RelativeLayout) adContainer).addView(mAdd);
        mAdd.loadAd(new AdRequest.Builder().build());


        // Called after listView and noDataView are bound, since onPostExecute writes to both.
        loadRequests();

        return rootView;
    }
}
