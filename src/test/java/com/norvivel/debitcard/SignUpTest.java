/*
 * Walks the sign-up form through each field check in order, fills the email from the account
 * chooser, registers the device, and shows that a second sign-up from the same device is refused.
 */
package com.norvivel.debitcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends BackendTestBase {

    @Test
    public void accountChooserFillsEmailRulesShowErrorsAndGoodFormRegistersOnce() throws Exception {
        SignUp signUp = Robolectric.setupActivity(SignUp.class);
        EditText name = signUp.findViewById(R.id.username);
        EditText email = signUp.findViewById(R.id.email);
        EditText mobile = signUp.findViewById(R.id.mobile);
        EditText password = signUp.findViewById(R.id.password);
        EditText upline = signUp.findViewById(R.id.upline);

        // Each click stops at the first failing field, in the order name, email, mobile, password,
        // refer code, so every rule is reached by fixing the one before.
        signUp.findViewById(R.id.signUp).performClick();
        assertEquals("Enter minimum 3 Letters", name.getError().toString());
        name.setText("Asha Rao");
        signUp.findViewById(R.id.signUp).performClick();
        assertEquals("Choose a Email", email.getError().toString());

        // Tapping email starts an account chooser limited to Google accounts and waits for its
        // result; feeding back RESULT_OK with an account name fills the field.
        email.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(signUp).getNextStartedActivityForResult();
        assertEquals("com.google", chooser.intent.getStringArrayExtra("allowableAccountTypes")[0]);
        shadowOf(signUp).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "asha@gmail.example"));
        assertEquals("asha@gmail.example", email.getText().toString());

        signUp.findViewById(R.id.signUp).performClick();
        assertEquals("Enter valid Number", mobile.getError().toString());
        mobile.setText("9876543210");
        signUp.findViewById(R.id.signUp).performClick();
        assertEquals("Enter Password More then 6 digit", password.getError().toString());
        password.setText("secret1");
        signUp.findViewById(R.id.signUp).performClick();
        assertEquals("Enter 6 digit Refer Code", upline.getError().toString());
        upline.setText("000000");
        signUp.findViewById(R.id.signUp).performClick();
        idle();

        // A good form opens the main screen, greets the user by name and saves the email in the
        // session.
        opened(signUp, MainActivity.class);
        assertEquals("Welcome Asha Rao", ShadowToast.getTextOfLatestToast());
        assertEquals("asha@gmail.example", session().getString("EMAIL", null));

        // The same data typed in directly on the same ANDROID_ID; the backend rejects the device,
        // and the user gets the already-registered toast.
        SignUp again = Robolectric.setupActivity(SignUp.class);
        ((EditText) again.findViewById(R.id.username)).setText("Asha Rao");
        ((EditText) again.findViewById(R.id.email)).setText("asha@gmail.example");
        ((EditText) again.findViewById(R.id.mobile)).setText("9876543210");
        ((EditText) again.findViewById(R.id.password)).setText("secret1");
        ((EditText) again.findViewById(R.id.upline)).setText("000000");
        again.findViewById(R.id.signUp).performClick();
        idle();
        assertEquals("Your Device already registered", ShadowToast.getTextOfLatestToast());
    }
}
