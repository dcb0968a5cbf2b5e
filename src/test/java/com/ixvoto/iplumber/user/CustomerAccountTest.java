/*
 * Runs a customer through login, registration and password reset on the real screens, checking
 * messages, started screens and preferences. login opens a new login screen each time and returns
 * the screen it started, or null. Registration logs the customer in at once, and a second
 * registration with the same email is refused. The reset test reuses one verify intent for a wrong
 * code and then the right one, and only the right code leads back to login.
 */
package com.ixvoto.iplumber.user;

import android.content.Intent;
import android.widget.EditText;

import com.ixvoto.iplumber.AppTest;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J3 login, J4 sign-up and J5 password recovery of a customer. */
public class CustomerAccountTest extends AppTest {

    /** Logs in on the screen; returns the screen started, or null. */
    private Intent login(String email, String password) throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class, null);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPass, password);
        click(login, R.id.tvContinue);
        settle();
        return nextStarted(login);
    }

    @Test
    public void login() throws Exception {
        String id = customer("ann@mail.com");
        prefs().edit().putString(Constant.FCMToken, "device-1").commit();

        // An empty email fails with a toast and starts nothing.
        assertNull(login("", "secret1"));
        assertEquals("Please Enter Email Address", toast());
        assertNull(login("ann@mail.com", "wrong12"));
        assertEquals("Invalid email or password", dialogMessage());

        // A good login opens the dashboard and stores the customer's id and mode 1.
        Intent next = login("ann@mail.com", "secret1");
        assertEquals(UserDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, prefs().getString(Constant.UIdKEY, ""));
        assertEquals(1, prefs().getInt(Constant.loginMode, 0));
    }

    @Test
    public void signUp() throws Exception {
        UserRegisterActivity register = open(UserRegisterActivity.class, null);
        // Submitting the empty form flags the name field first.
        click(register, R.id.tvContinue);
        assertEquals("Please Enter Name", ((EditText) register.findViewById(R.id.etName)).getError().toString());

        // Each row pairs a view id, kept as text, with the value to type, and parseInt turns the
        // text back into the id.
        String[][] form = {{"" + R.id.etName, "Ann"}, {"" + R.id.etAddress, "1 Main St"}, {"" + R.id.etCity, "Austin"},
                {"" + R.id.etZipCode, "73301"}, {"" + R.id.etState, "TX"}, {"" + R.id.etMobile, "5551234567"},
                {"" + R.id.etEmail, "ann@mail-box.co.uk"}, {"" + R.id.etPass, "secret1"}};
        for (String[] field : form) {
            type(register, Integer.parseInt(field[0]), field[1]);
        }
        click(register, R.id.tvContinue);
        settle();
        assertEquals(UserDashboardActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertTrue(prefs().getBoolean(Constant.isLogin, false));

        // A second screen filled with the same values gets the duplicate email toast and starts
        // nothing.
        UserRegisterActivity again = open(UserRegisterActivity.class, null);
        for (String[] field : form) {
            type(again, Integer.parseInt(field[0]), field[1]);
        }
        click(again, R.id.tvContinue);
        settle();
        assertEquals("This email is already registered", toast());
        assertNull(nextStarted(again));
    }

    @Test
    public void recoverPassword() throws Exception {
        customer("Ann@Mail-1.co.uk");
        prefs().edit().putString(Constant.FCMToken, "device-1").commit();
        UserLoginActivity login = open(UserLoginActivity.class, null);
        click(login, R.id.tvForgetPass);
        Intent forgot = nextStarted(login);

        UserForgetPasswordActivity forget = open(UserForgetPasswordActivity.class, forgot);
        type(forget, R.id.etEmail, "Ann@Mail-1.co.uk");
        String code = requestResetCode(forget, "Ann@Mail-1.co.uk");
        Intent verifyIntent = nextStarted(forget);
        // The code does not appear in the verify intent's data extra.
        assertFalse(verifyIntent.getStringExtra("data").contains(code));

        // The wrong code is 9999, or 1111 when the real code is 9999, so it always differs from
        // the real one.
        for (String typed : new String[]{code.equals("9999") ? "1111" : "9999", code}) {
            UserForgetPassVerifyActivity verify = open(UserForgetPassVerifyActivity.class, verifyIntent);
            type(verify, R.id.etCode, typed);
            click(verify, R.id.tvContinue);
            idleFor(3000);
            UserResetPasswordActivity reset = open(UserResetPasswordActivity.class, nextStarted(verify));
            type(reset, R.id.etNewPass, "newpass1");
            // Mismatched passwords are refused on the screen with a toast, and the retyped value
            // then matches.
            type(reset, R.id.etConfPass, "newpass2");
            click(reset, R.id.tvContinue);
            assertEquals("Password does not match!", toast());
            type(reset, R.id.etConfPass, "newpass1");
            click(reset, R.id.tvContinue);
            settle();
            if (typed.equals(code)) {
                assertEquals(UserLoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
            } else {
                assertEquals("Invalid code !", toast());
                assertNull(nextStarted(reset));
            }
        }
        // After the reset, the old password fails and the new one logs in.
        assertNull(login("Ann@Mail-1.co.uk", "secret1"));
        assertEquals(UserDashboardActivity.class.getName(), login("Ann@Mail-1.co.uk", "newpass1").getComponent().getClassName());
    }
}
