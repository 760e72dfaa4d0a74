/*
 * Shows the signed-in user's wallet balance, fetched from a backend, and lets them ask to withdraw
 * a fixed 10 to a 10-digit mobile number. onCreateView reads the login fields from the
 * "loginSession" preferences and the device's ANDROID_ID, adds a banner ad, binds the views and
 * calls loadBalance. loadBalance posts the user's identity and, when the reply arrives, stores the
 * balance in balanceValue and fills the three text views. The button handler reads balanceValue,
 * so it can only pass the balance check after a balance reply has been parsed. A successful
 * sendRequest calls loadBalance again to refresh the figures.
 */
package com.norvivel.debitcard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemFragment  extends Fragment {
    private TextView balanceView, withdrawView, totalView;
    private EditText paytmField;
    private Button requestButton;


    /**
     * balanceValue holds the trimmed "amount" text from the latest balance reply and stays null
     * until the first reply is parsed; the click handler turns it into the number balance.
     */
    private String balanceValue,userId, mobile, email, deviceId , bannerId,name;

    /**
     * Written on the main thread by the click handler and by sendRequest, then read by
     * RequestTask's background thread when it builds the POST body.
     */
    private String requestMobile;
    /**
     * Keeps its last value when parsing balanceValue fails, so it is 0.0 until a numeric amount
     * has been parsed.
     */
    private double balance;
    private SharedPreferences session;

    public RedeemFragment() {
    }

    /**
     * Fetches the balance asynchronously; the nested AsyncTask reads the fragment's userId, email,
     * mobile and deviceId fields, so onCreateView must set them before this runs.
     */
    private void loadBalance() {
        class BalanceTask extends AsyncTask<Void, Void, String> {

            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The last two arguments make the dialog determinate and not cancelable, so it
                // stays on screen until onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(getActivity(),"","Please Wait...",false,false);
            }

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> postDataParam = new HashMap<>();
                postDataParam.put("userid", userId);
                postDataParam.put("email", email);
                postDataParam.put("mobile", mobile);
                postDataParam.put("deviceid",deviceId);

                HttpPoster httpPoster = new HttpPoster();
                // Runs off the main thread; whatever HttpPoster returns is handed unchanged to
                // onPostExecute as s.
                return httpPoster.sendPostRequest("https://backend.example/12MyApps/debit_card/amount.php", postDataParam);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (getActivity() == null) return; // the screen was closed while loading
                progressDialog.dismiss();
                try {
                    // The reply must be an object whose "result" array has at least one element
                    // with "amount", "de" and "cr" keys; only element 0 is read. A missing key
                    // throws JSONException, which is caught below, and any field set before the
                    // failure keeps its new value.
                    JSONObject object = new JSONObject(s);
                    JSONArray array = object.getJSONArray("result");
                    JSONObject object1 = array.getJSONObject(0);
                    balanceValue = object1.getString("amount");
                    balanceValue = balanceValue.trim();

                    String debit = object1.getString("de");
                    debit =  debit.trim();

                    String total = object1.getString("cr");
                    total = total.trim();

                    // The backend can send the literal text "null"; storing "00" makes the click
                    // handler parse 0, so the check below 10 shows the insufficient balance
                    // message, while balanceView keeps its earlier text.
                    if(balanceValue.equals("null")){
                        balanceValue = "00";
                    }else{
                        balanceView.setText(balanceValue);
                    }

                    // "de" is shown as the withdrawn amount, e.g. "150" becomes "Withdraw  ₹150".
                    if(debit.equals("null")){
                        withdrawView.setText("Withdraw  ₹0.00");
                    }else{
                        withdrawView.setText("Withdraw  ₹"+debit);
                    }

                    if(total.equals("null")){
                        totalView.setText("Total  ₹0.00");
                    }else{
                        totalView.setText("Total  ₹"+total);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        BalanceTask balanceTask = new BalanceTask();
        balanceTask.execute();
    }
    /**
     * Reads the number field again so the request goes to the number on screen when the button was
     * pressed.
     */
    private void sendRequest() {

        requestMobile = paytmField.getText().toString().trim();

        class RequestTask extends AsyncTask<Void, Void, String> {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(getActivity(), "", "Sending Request...", false, false);
            }

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> postDataParam = new HashMap<>();
                // The amount is always "10", matching the click handler's rule that the balance be
                // at least 10.
                postDataParam.put("amount", "10");
                postDataParam.put("email", email);
                postDataParam.put("mobile", requestMobile);
                postDataParam.put("userid", userId);
                postDataParam.put("name", name);
                postDataParam.put("deviceid", deviceId);

                HttpPoster httpPoster = new HttpPoster();
                return httpPoster.sendPostRequest("https://backend.example/12MyApps/debit_card/request.php", postDataParam);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (getActivity() == null) return; // the screen was closed while loading
                progressDialog.dismiss();

                try {
                    // Reply strings that match no case produce no message; a null reply makes the
                    // switch throw, and the catch below swallows it.
                    switch (s) {
                        case "Request sent":
                            Toast.makeText(getActivity(), "Redeem Successful", Toast.LENGTH_SHORT)
                                    .show();
                            // Reloads the balance so the withdraw and total figures reflect the
                            // new request.
                            loadBalance();
                            break;
                        case "no verify":
                            Toast.makeText(getActivity(), "Sorry Something Problem", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case "already pending":
                            Toast.makeText(getActivity(), "Your First Request is also Pending", Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case "Request not sent":
                            Toast.makeText(getActivity(), "Request not sent", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        RequestTask requestTask = new RequestTask();
        requestTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_redeem, container, false);
        // ANDROID_ID is sent as "deviceid" with both the balance and the redeem requests.
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Each session value defaults to "" when its key is absent, so the requests then send
        // empty strings.
        session = getActivity().getSharedPreferences("loginSession", Context.MODE_PRIVATE);
        userId = session.getString("ID","");
        name = session.getString("NAME","");
        mobile = session.getString("MOBILE", "");
        email = session.getString("EMAIL", "");
        bannerId = session.getString("BANNER","");

        View adContainer = rootView.findViewById(R.id.adViewtwo);
        AdView mAdd = new AdView(getActivity());
        mAdd.setAdSize(AdSize.BANNER);
        mAdd.setAdUnitId(bannerId);
        ((RelativeLayout) adContainer).addView(mAdd);
        mAdd.loadAd(new AdRequest.Builder().build());


        balanceView = rootView.findViewById(R.id.currant);
        paytmField = rootView.findViewById(R.id.paytmNumber);
        requestButton = rootView.findViewById(R.id.requestButton);
        withdrawView = rootView.findViewById(R.id.debit);
        totalView = rootView.findViewById(R.id.total);

        // Started before the button listener is set; a tap before the reply arrives finds
        // balanceValue still null.
        loadBalance();

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectionChecker.getInstance(getActivity()).isNetworkAvailable()) {
                    requestMobile = paytmField.getText().toString().trim();
                    try {
                        // A null balanceValue throws NullPointerException and non-numeric text
                        // throws NumberFormatException; both are swallowed and balance keeps its
                        // previous value. Example: "25.50" gives 25.5, which passes the balance
                        // check.
                        balance = Double.parseDouble(balanceValue);
                    } catch (Exception e) {
                    }
                    // Only the trimmed length is checked, so any 10 characters pass, e.g. "98765
                    // 4321" would not but "9876543210" would.
                    if (requestMobile.length() != 10) {
                        paytmField.setError("Enter valid Number");
                    }else if(balance<10){
                        Toast.makeText(getActivity(), "Sorry Insufficient Balance", Toast.LENGTH_SHORT)
                                .show();
                    }else if(balance>=10){
                        sendRequest();//If all rule OK now send request
                    }
                }else{
                    Toast.makeText(getActivity(), "No internet", Toast.LENGTH_SHORT).show();
                }
            }

        });
        return rootView;
    }

}
