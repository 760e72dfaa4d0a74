/*
 * Runs the registration screen. The email field is read-only and is filled from a Google account,
 * either by silent sign-in in onStart or by the chooser opened when the field is tapped. Tapping
 * Sign Up checks connectivity and the field lengths. registerUser then posts the form together
 * with the device's ANDROID_ID. A reply of exactly "success" leads to verifyDevice, which looks up
 * the account bound to this device. When the returned device id matches, it saves id, name, email
 * and mobile to "loginSession" and opens MainActivity.
 */
package com.norvivel.debitcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built with enableAutoManage in onCreate, so it connects and disconnects with this activity.
     * Both onStart and the email click listener depend on it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * registerUser copies the form into these strings on the main thread, and doInBackground then
     * reads the copies.
     */
    private String name, mobile, email, password, uplink, deviceid;
    private EditText username, emailid, userpass, userupline, usermobile;
    private Button signUp;
    private String logTag;


    //Sign-In
    private void handleSignInResult(GoogleSignInResult result) {
        // The account is null when sign-in did not succeed, and the email field is then left
        // unchanged.
        GoogleSignInAccount acct = result.getSignInAccount();
        if (acct != null) {
            emailid.setText(acct.getEmail());
        }
    }

    private void registerUser() {
        email = emailid.getText().toString().trim();
        name = username.getText().toString().trim();
        password = userpass.getText().toString().trim();
        uplink = userupline.getText().toString().trim();
        mobile = usermobile.getText().toString().trim();

        // onPreExecute shows a non-cancelable dialog, which stays until onPostExecute dismisses
        // it.
        class OnRegistering extends AsyncTask<Void, Void, String> {
            private ProgressDialog progressDialog;

            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("mob", mobile);
                params.put("email", email);
                params.put("pass", password);
                params.put("upline", uplink);
                // deviceid was read from the ANDROID_ID secure setting in onCreate.
                params.put("deviceid", deviceid);

                return new HttpPoster().sendPostRequest("https://earn-app.example/12MyApps/debit_card/register.php", params);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressDialog.dismiss();
                try {

                    // Only the exact reply "success" continues, and any other text gets the
                    // already-registered toast. A null reply makes equals throw, and the catch
                    // below logs it.
                    if (s.equals("success")) {
                        verifyDevice();

                    } else {
                        Toast.makeText(SignUp.this, "Your Device already registered", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(SignUp.this, "", "Creating Account...", false, false);
            }
        }
        new OnRegistering().execute();
    }

    private void verifyDevice() {
        // This reads the same secure setting as the deviceid field, so the value matches what
        // registerUser sent.
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        class OnVerify extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... voids) {
                HashMap<String, String> params = new HashMap<>();
                params.put("deviceid", deviceId);
                // Welcome posts to the same endpoint to find the account registered for a device
                // id.
                return new HttpPoster().sendPostRequest("https://earn-app.example/12MyApps/debit_card/welcome.php", params);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject obj = jsonArray.getJSONObject(0);

                    String deviceid = obj.getString("deviceid");
                    String id = obj.getString("userid");
                    String mob = obj.getString("mob");
                    String email = obj.getString("email");
                    String name = obj.getString("name");

                    Toast toast;

                    // The login is stored only when the server's device id equals this device's.
                    // Otherwise nothing is saved and the user stays on this screen.
                    if (deviceId.equals(deviceid)) {

                        SharedPreferences prefs = getSharedPreferences("loginSession", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("ID", id);
                        editor.putString("NAME", name);
                        editor.putString("EMAIL", email);
                        editor.putString("MOBILE", mob);
                        editor.apply();
                        // finish removes SignUp from the back stack so Back in MainActivity does
                        // not return here. The toast still shows because finish only schedules the
                        // close.
                        startActivity(new Intent(SignUp.this, MainActivity.class));
                        finish();
                        toast = Toast.makeText(SignUp.this, "Welcome " + name, Toast.LENGTH_LONG);

                    } else {

                        toast = Toast.makeText(SignUp.this, "Sorry Please Try Again", Toast.LENGTH_SHORT);
                    }
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SignUp.this, "Sorry Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }
        new OnVerify().execute();
    }


    /**
     * Links the sign-in intent started from the email field to its result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to super.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        getSupportActionBar().hide();
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        username = findViewById(R.id.username);
        userpass = findViewById(R.id.password);
        userupline = findViewById(R.id.upline);
        usermobile = findViewById(R.id.mobile);
        signUp = findViewById(R.id.signUp);


        // The email field is not editable; it is filled from the chosen Google account
        emailid = findViewById(R.id.email);
        // Each of these settings blocks a different input path: the soft keyboard, focus, the
        // cursor and key handling. Clicks still reach the listener set below.
        emailid.setInputType(InputType.TYPE_NULL);
        emailid.setFocusable(false);
        emailid.setCursorVisible(false);
        emailid.setKeyListener(null);


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();


        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        emailid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the Google account chooser, and the chosen account returns through
                // onActivityResult with RC_SIGN_IN.
                Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(intent, RC_SIGN_IN);
            }
        });


        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getInstance stores the application context that isNetworkAvailable then uses.
                ConnectionChecker connectionChecker = ConnectionChecker.getInstance(SignUp.this);
                if (connectionChecker.isNetworkAvailable()) {
                    // The checks run in order and stop at the first failure, so only one error
                    // shows at a time. A two-letter name, for example, shows only the name error
                    // even if other fields are short too. Lengths count the raw text before
                    // registerUser trims it.
                    if (username.length() < 3) {
                        username.setError("Enter minimum 3 Letters");
                    } else if (emailid.length() < 12) {
                        emailid.setError("Choose a Email");
                    } else if (usermobile.length() < 10) {
                        usermobile.setError("Enter valid Number");
                    } else if (userpass.length() < 6) {
                        userpass.setError("Enter Password More then 6 digit");

                    } else if (userupline.length() < 6) {
                        userupline.setError("Enter 6 digit Refer Code");
                    } else {

                        registerUser();


                    }
                } else {

                    Toast.makeText(SignUp.this, "No internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();

        // silentSignIn finishes at once when a cached account exists. Otherwise the result comes
        // through the callback below while a progress dialog is shown.
        OptionalPendingResult<GoogleSignInResult> opr =
                Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr.isDone()) {
            Log.d(logTag, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Checking sign in state...");
            progressDialog.show();

            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    // The dialog shown above is dismissed before the result is handled, so it
                    // closes even when sign-in fails.
                    progressDialog.dismiss();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }


}
