/*
 * Checks login against the backend: its answers to wrong and right passwords, the form's field
 * checks, the toast and session after each attempt, and the link to sign-up.
 */
package com.norvivel.debitcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendTestBase {

    @Test
    public void rulesWrongPasswordRightPasswordAndSignUpLink() throws Exception {
        // Registers under a device id other than DEVICE; the returned referral code is later
        // compared with the ID the login saves.
        String id = register("Asha Rao", "asha@gmail.example", "000000", "another-device");
        // the backend checks the password itself and never hands it out
        assertFalse(post("login.php", "email", "asha@gmail.example", "pass", "wrongpass").contains(id));
        assertFalse(post("login.php", "email", "asha@gmail.example", "pass", "secret1").contains("secret1"));
        Login login = Robolectric.setupActivity(Login.class);
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);

        // Field checks stop at the first failure: the short email is flagged before the password
        // is looked at.
        email.setText("a@b.in");
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter valid email", email.getError().toString());
        email.setText("asha@gmail.example");
        password.setText("abc");
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter valid Password", password.getError().toString());

        password.setText("wrongpass");
        login.findViewById(R.id.login).performClick();
        idle();
        assertEquals("Incorrect email and Password", ShadowToast.getTextOfLatestToast());
        // Taking the next started activity gives null, so a wrong password leaves the user on
        // Login.
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("secret1");
        login.findViewById(R.id.login).performClick();
        idle();
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        opened(login, MainActivity.class);
        assertEquals(id, session().getString("ID", null));

        login = Robolectric.setupActivity(Login.class);
        login.findViewById(R.id.txt).performClick();
        opened(login, SignUp.class);
    }
}
