/*
 * Signs a user in by posting the typed email and password to a login endpoint and, on a matching
 * reply, saving the account details and opening MainActivity. onCreate wires the sign-up link and
 * the login button; the button checks connectivity and minimum input lengths before attemptLogin
 * runs. attemptLogin stores the trimmed inputs in the email and password fields, which the
 * background LoginTask reads both to build the request and to compare with the reply. A successful
 * reply is saved to the "loginSession" preferences under ID, NAME, EMAIL and MOBILE, the keys
 * MainActivity reads back.
 */
package com.norvivel.debitcard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Login Activity for user authentication
 * */
public class Login extends android.support.v7.app.AppCompatActivity {

    //Layout Views
    private EditText emailInput, passwordInput;
    private Button loginButton;
    private TextView signUpLink;
    private String email, password;


    /**
     * Attempt To Login using User Given Email Password
     */
    private void attemptLogin() {
        //Read Both Email Password
        email = emailInput.getText().toString().trim();
        // Trimming happens here, after the click handler's length checks ran on the untrimmed
        // text, so an address padded with spaces to 12 characters passes that check even if its
        // trimmed form is shorter.
        password = passwordInput.getText().toString().trim();

        //Aysn Task for Login Request
        class LoginTask extends AsyncTask<Void, Void, String> {

            /**
             * Created on the UI thread in onPreExecute and dismissed in onPostExecute; the dialog
             * is not cancelable, so it covers the screen for the whole request.
             */
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                //Show Progress Dialog For Login
                progressDialog = ProgressDialog.show(Login.this, "", "Please wait...", false, false);
            }

            @Override
            protected String doInBackground(Void... voids) {

                //Create Map object For send to Server
                HashMap<String, String> userLogin = new HashMap<>();
                userLogin.put("email", email);
                userLogin.put("pass", password);

                //Post On a server
                HttpPoster httpPoster = new HttpPoster();
                // The returned response string becomes the argument s of onPostExecute.
                return httpPoster.sendPostRequest("https://backend.example/apps/debit_card/login.php", userLogin);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Dismissed before any parsing so the dialog closes on every outcome.
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    //Array is Only one element will be Given so Get Only that
                    JSONArray jsonarray = jsonObject.getJSONArray("result");
                    // A missing "result" key, an empty array or any key absent from the object
                    // throws JSONException, which the catch below turns into the same toast as a
                    // mismatch.
                    JSONObject resultobj = jsonarray.getJSONObject(0);

                    //Get Object from a json object
                    String userid = resultobj.getString("userid");
                    String serverEmail = resultobj.getString("email");
                    String name = resultobj.getString("name");
                    String mobile = resultobj.getString("mob");

                    //The server checks the password and answers the account only when both match
                    if (serverEmail.equals(email)) {

                        //Take To User Welcome Activity
                        Intent intent = new Intent(Login.this, MainActivity.class);

                        Toast.makeText(Login.this, "Login Successful", Toast.LENGTH_SHORT).show();

                        //Enable Saving Data
                        SharedPreferences preferences = getSharedPreferences("loginSession", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        //Write Data to a preference
                        editor.putString("ID", userid);
                        editor.putString("NAME", name);
                        editor.putString("EMAIL", serverEmail);
                        editor.putString("MOBILE", mobile);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so MainActivity, started next, already sees these
                        // values.
                        editor.apply();

                        startActivity(intent);
                        // Finishing removes Login from the back stack, so Back in MainActivity
                        // does not return here.
                        finish();

                    } else {
                        Toast.makeText(Login.this, "Incorrect email and Password", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed shows the same message as wrong credentials.
                    Toast.makeText(Login.this, "Incorrect email and Password", Toast.LENGTH_SHORT).show();
                }
            }
        }

        //Start Login Task
        LoginTask loginTask = new LoginTask();
        // doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it,
        // which lets them show dialogs, toasts and start activities.
        loginTask.execute();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /*Bind all layout views*/
        emailInput = findViewById(R.id.email);
        passwordInput = findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        signUpLink = findViewById(R.id.txt);

        signUpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, SignUp.class));
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline only a toast is shown and no length check runs.
                if (ConnectionChecker.getInstance(Login.this).isNetworkAvailable()) {
                    // length counts untrimmed characters; fewer than 12 in the email or 6 in the
                    // password sets a field error and sends nothing.
                    if (emailInput.length() < 12)
                        emailInput.setError("Enter valid email");
                    else if (passwordInput.length() < 6)
                        passwordInput.setError("Enter valid Password");
                    else
                        attemptLogin();
                } else
                    Toast.makeText(Login.this, "No internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar's home/up button closes this screen; super is still called and its
            // result returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
