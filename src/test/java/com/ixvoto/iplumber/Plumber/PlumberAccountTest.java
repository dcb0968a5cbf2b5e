/*
 * Walks a plumber through login, sign-up and password reset on the real screens. It checks toasts,
 * dialogs, field errors, started screens and saved preferences. login opens a fresh login screen
 * on each call and returns whatever that screen started, or null. The login and reset tests put an
 * FCM token in preferences before anything else. The price picker sets the sign-up call rate by
 * passing its result back to the sign-up screen through receiveResult.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ixvoto.iplumber.AppTest;
import com.ixvoto.iplumber.ChooseModeActivity;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J15 login, J16 sign-up with the price picker and J17 password recovery of a plumber. */
public class PlumberAccountTest extends AppTest {

    /**
     * Each call uses a new screen, so text typed in an earlier attempt cannot carry over.
     */
    private Intent login(String email, String password) throws Exception {
        PlumberLoginActivity login = open(PlumberLoginActivity.class, null);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPass, password);
        click(login, R.id.tvContinue);
        settle();
        return nextStarted(login);
    }

    /**
     * Prefixing "" turns a null error into "null", so the assertion compares text instead of
     * throwing.
     */
    private String error(Activity activity, int id) {
        return "" + ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void login() throws Exception {
        String id = plumber("bob@pipes.com", "Pipes", "73301", "1");
        prefs().edit().putString(Constant.FCMToken, "device-2").commit();

        // An address with no dot after the @ fails the format check with a toast and starts
        // nothing.
        assertNull(login("bob@pipes", "secret1"));
        assertEquals("Please Enter Proper Email Address", toast());
        assertNull(login("bob@pipes.com", "wrong12"));
        assertEquals("Invalid email or password", dialogMessage());
        // A good login opens the dashboard and saves the plumber's id, mode 2 and company name.
        assertEquals(PlumberDashboardActivity.class.getName(), login("bob@pipes.com", "secret1").getComponent().getClassName());
        assertEquals(id, prefs().getString(Constant.UIdKEY, ""));
        assertEquals(2, prefs().getInt(Constant.loginMode, 0));
        assertEquals("Pipes", prefs().getString(Constant.companyName, ""));
    }

    @Test
    public void signUpWithPricePicker() throws Exception {
        PlumberSignupActivity signup = open(PlumberSignupActivity.class, null);
        // ids and values are parallel arrays, and each index pairs a field with the text typed
        // into it.
        int[] ids = {R.id.etStateLicense, R.id.etName, R.id.etCompanyName, R.id.etAddress, R.id.etZipCode, R.id.etState,
                R.id.etMobile, R.id.etEmail, R.id.etPass};
        String[] values = {"L-1", "Bob", "Pipes", "2 Pipe Rd", "73301", "TX", "5559876543", "bob@pipes-2.co.uk", "secret1"};
        for (int i = 0; i < ids.length; i++) {
            type(signup, ids[i], values[i]);
        }
        // A rate of 150 is above the $10–$100 range, so the rate field gets the error.
        type(signup, R.id.etCallRate, "150");
        click(signup, R.id.tvContinue);
        assertEquals("Please Enter CallRate Between $10 - $100", error(signup, R.id.etCallRate));

        click(signup, R.id.price);
        Intent pick = nextStarted(signup);
        PriceActivity price = open(PriceActivity.class, pick);
        ((SeekBar) price.findViewById(R.id.seekBar)).setProgress(45);
        click(price, R.id.tvContinue);
        shadowOf(signup).receiveResult(pick, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        assertEquals("45", ((EditText) signup.findViewById(R.id.etCallRate)).getText().toString());

        // No language box is checked yet, so the language toast blocks this submit.
        click(signup, R.id.tvContinue);
        assertEquals("Please select known language", toast());
        ((CheckBox) signup.findViewById(R.id.checkSpanish)).setChecked(true);
        click(signup, R.id.tvContinue);
        settle();
        assertEquals("Registration successful", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ChooseModeActivity.class.getName(), nextStarted(signup).getComponent().getClassName());

        // Submitting the same form again runs into the backend's duplicate email check.
        click(signup, R.id.tvContinue);
        settle();
        assertEquals("This email is already registered", toast());
    }

    @Test
    public void recoverPassword() throws Exception {
        plumber("Bob@Pipes-2.co.uk", "Pipes", "73301", "1");
        prefs().edit().putString(Constant.FCMToken, "device-2").commit();
        PlumberForgetPasswordActivity forget = open(PlumberForgetPasswordActivity.class, null);
        type(forget, R.id.etEmail, "nobody@pipes.com");
        click(forget, R.id.tvContinue);
        settle();
        assertEquals("This email is not registered", toast());
        type(forget, R.id.etEmail, "Bob@Pipes-2.co.uk");
        // requestResetCode returns the code that the reset step later accepts.
        String code = requestResetCode(forget, "Bob@Pipes-2.co.uk");
        Intent verifyIntent = nextStarted(forget);

        // The first pass types a wrong code, the real one with x in front, and the second pass
        // types the real one. Both passes reopen the verify screen with the same intent.
        for (String typed : new String[]{"x" + code, code}) {
            PlumberForgetPassVerifyActivity verify = open(PlumberForgetPassVerifyActivity.class, verifyIntent);
            type(verify, R.id.etCode, typed);
            click(verify, R.id.tvContinue);
            // The verify screen moves on to the reset screen whatever code was typed. The code is
            // judged only when the new password is submitted.
            idleFor(3000);
            PlumberResetPasswordActivity reset = open(PlumberResetPasswordActivity.class, nextStarted(verify));
            type(reset, R.id.etNewPass, "newpass1");
            type(reset, R.id.etConfPass, "newpass1");
            click(reset, R.id.tvContinue);
            settle();
            if (typed.equals(code)) {
                assertEquals(PlumberLoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
            } else {
                assertEquals("Invalid code !", toast());
                assertNull(nextStarted(reset));
            }
        }
        // After the reset, the old password fails and the new one logs in.
        assertNull(login("Bob@Pipes-2.co.uk", "secret1"));
        assertEquals(PlumberDashboardActivity.class.getName(), login("Bob@Pipes-2.co.uk", "newpass1").getComponent().getClassName());
    }
}
