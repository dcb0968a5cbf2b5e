/*
 * Drives a customer's call payment, the tip and rating flow and a plumber's package purchase
 * through the real screens. It then checks the backend's records by posting to its endpoints. Each
 * test seeds accounts and marks the session logged in, and it copies the publish key from
 * get_stripe into Constant.stripe_publishkey before any card screen opens. Screens hand off by
 * intents: nextStarted reads what a screen launched, and the next screen is opened with that
 * intent. Stripe.setApprovedForTest(true) decides whether a card is accepted.
 */
package com.ixvoto.iplumber;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvoto.iplumber.Model.Plumber;
import com.ixvoto.iplumber.Model.ServicePackage;
import com.ixvoto.iplumber.Plumber.PlumberAddPaymentActivity;
import com.ixvoto.iplumber.Plumber.PlumberDashboardActivity;
import com.ixvoto.iplumber.Plumber.PlumberSelectServicePackageActivity;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.user.LeaveTipActivity;
import com.ixvoto.iplumber.user.UserPayForVideoCallActivity;
import com.ixvoto.iplumber.user.UserSearchActivity;
import com.stripe.android.Stripe;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 pay for a call, J13 rate and tip, J22 buy a package, through the Stripe stand-in. */
public class PaymentTest extends AppTest {

    /**
     * Fills the card number, month, year and CVC, then presses continue. It calls settle before
     * returning, so the caller's toast and started-screen checks see the payment's outcome.
     */
    private void payWithCard(android.app.Activity screen) throws Exception {
        type(screen, R.id.etCardNumber, "4242424242424242");
        type(screen, R.id.etExpMonth, "12");
        type(screen, R.id.etExpYear, "2030");
        type(screen, R.id.etCvc, "123");
        click(screen, R.id.tvContinue);
        settle();
    }

    /**
     * Returns the first entry of the details array. getJSONObject(0) throws when the array is
     * empty, so callers use this only where a record must exist.
     */
    private JSONObject first(String endpoint, String... fields) throws Exception {
        return post(endpoint, fields).getJSONArray("details").getJSONObject(0);
    }

    /** Opens the call payment for Pipes as the plumber's page does. */
    private UserPayForVideoCallActivity callPayment(String plumberId) {
        // Builds the plumber the way the plumber's page passes it. Its call rate of 30 is the
        // amount later charged and credited, as payForCall checks.
        Plumber pipes = new Plumber();
        pipes.setId(plumberId);
        pipes.setCompanyname("Pipes");
        pipes.setCallRate("30");
        // EXTRA_PACKAGE_NAME "0" opens the screen for a call payment. The tip flow opens the same
        // screen with "1".
        return open(UserPayForVideoCallActivity.class,
                new Intent().putExtra("data", pipes).putExtra(Intent.EXTRA_PACKAGE_NAME, "0"));
    }

    /** Pays for a call with Pipes as a customer would and returns the LeaveTipActivity intent. */
    private Intent payForCall(String plumberId) throws Exception {
        UserPayForVideoCallActivity pay = callPayment(plumberId);
        // Approval is turned on only here, so a payment made before this call is declined.
        Stripe.setApprovedForTest(true);
        payWithCard(pay);
        // Returns null when the payment started nothing.
        return nextStarted(pay);
    }

    @Test
    public void payForCall() throws Exception {
        String customerId = customer("ann@mail.com");
        loggedIn(customerId, 1);
        String plumberId = readyPlumber("bob@pipes.com", "Pipes");
        // The card screens read the publish key from Constant, so it is copied from the backend
        // first.
        Constant.stripe_publishkey = first("get_stripe").getString("publish_key");
        // This first attempt runs before approval is turned on, so the card is declined.
        UserPayForVideoCallActivity declined = callPayment(plumberId);
        payWithCard(declined);
        assertEquals("Your card was declined.", toast());
        assertNull(nextStarted(declined));
        // The declined card recorded no call, so get_call_history answers success "false".
        assertEquals("false", post("get_call_history", "plumberId", plumberId).getString("success"));

        Intent tip = payForCall(plumberId);
        assertEquals(LeaveTipActivity.class.getName(), tip.getComponent().getClassName());
        JSONObject call = first("get_call_history", "plumberId", plumberId);
        assertEquals(plumberId, tip.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Pipes", tip.getStringExtra(Intent.EXTRA_REFERRER_NAME));
        // The tip screen receives the new call's id, which ties the later tip to this call.
        assertEquals(call.getString("id"), tip.getStringExtra(Intent.EXTRA_REFERRER));
        assertEquals(plumberId, ((Plumber) tip.getSerializableExtra(Intent.EXTRA_PACKAGE_NAME)).getId());
        assertEquals("5551234567", call.getString("number"));
        JSONObject credit = first("get_credit_balance", "plumberId", plumberId);
        // After this one paid call, call_credit is 4. The 30 rate lands in both balance and
        // wallet, and in the customer's paid total.
        assertEquals("4", credit.getString("call_credit"));
        assertEquals("30", credit.getString("balance"));
        assertEquals("30", credit.getString("wallet"));
        assertEquals("30", first("get_user_pay_history", "userId", customerId).getString("paid"));
    }

    @Test
    public void rateAndTip() throws Exception {
        String customerId = customer("ann@mail.com");
        loggedIn(customerId, 1);
        String plumberId = readyPlumber("bob@pipes.com", "Pipes");
        Constant.stripe_publishkey = first("get_stripe").getString("publish_key");
        // Opening the tip screen with the intent from payForCall hands it the plumber, the name
        // and the call id.
        LeaveTipActivity leaveTip = open(LeaveTipActivity.class, payForCall(plumberId));
        assertEquals("Pipes", text(leaveTip, R.id.etName));

        // Confirming the tip dialog with no amount typed gives the error_tip toast.
        click(leaveTip, R.id.lyTip);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(leaveTip.getString(R.string.error_tip), toast());
        click(leaveTip, R.id.lyTip);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTip)).setText("5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent payTip = nextStarted(leaveTip);
        assertEquals("1", payTip.getStringExtra(Intent.EXTRA_PACKAGE_NAME));
        UserPayForVideoCallActivity pay = open(UserPayForVideoCallActivity.class, payTip);
        payWithCard(pay);
        // Each screen is driven on its own, so the payment screen's result is handed back to the
        // tip screen here; only then is the tip recorded.
        shadowOf(leaveTip).receiveResult(payTip, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        settle();
        assertEquals("Thank you for your tip", toast());
        assertEquals("5", first("get_call_history", "plumberId", plumberId).getString("tip"));
        assertEquals("5", first("get_user_pay_history", "userId", customerId).getString("tip"));
        // The wallet goes from 30 to 35: the call's 30 plus the 5 tip.
        assertEquals("35", first("get_credit_balance", "plumberId", plumberId).getString("wallet"));

        ViewGroup stars = leaveTip.findViewById(R.id.ratingBar5);
        // The star views are laid out with a positive width, and the first and fifth stars are the
        // same width.
        assertTrue(stars.getChildAt(0).getLayoutParams().width > 0);
        assertEquals(stars.getChildAt(0).getLayoutParams().width, stars.getChildAt(4).getLayoutParams().width);
        // Clicking the child at index 3, the fourth star, gives a rating of 4.
        stars.getChildAt(3).performClick();
        type(leaveTip, R.id.etComment, "Fixed it fast");
        click(leaveTip, R.id.tvContinue);
        settle();
        assertEquals("Thank you for your review", toast());
        assertTrue(leaveTip.isFinishing());
        // A new search screen reloads the plumbers. Its first entry is the only plumber this test
        // creates, and it carries the rating of 4.
        UserSearchActivity search = open(UserSearchActivity.class, null);
        settle();
        assertEquals(4.0f, search.pArr.get(0).getTotalRating(), 0.001f);
    }

    @Test
    public void buyPackage() throws Exception {
        // Creates a plain plumber, not a readyPlumber, and logs in as mode 2, the plumber mode.
        String plumberId = plumber("bob@pipes.com", "Pipes", "73301", "1");
        loggedIn(plumberId, 2);
        Constant.stripe_publishkey = first("get_stripe").getString("publish_key");
        PlumberSelectServicePackageActivity select = open(PlumberSelectServicePackageActivity.class, null);
        settle();
        ListView list = select.findViewById(R.id.lvPackage);
        // Three packages are listed, and continuing before one is picked is refused with a toast.
        assertEquals(3, list.getAdapter().getCount());
        click(select, R.id.tvContinue);
        assertEquals("Select Any package first !", toast());
        // Clicking the row view at position 1 selects the package whose id is "2".
        list.getAdapter().getView(1, null, list).performClick();
        click(select, R.id.tvContinue);
        Intent payment = nextStarted(select);
        assertEquals("2", ((ServicePackage) payment.getSerializableExtra("data")).getPackage_id());

        Stripe.setApprovedForTest(true);
        PlumberAddPaymentActivity pay = open(PlumberAddPaymentActivity.class, payment);
        // Package "2" costs 45 for 10 calls, and the credit and invoice checks below confirm both
        // numbers.
        assertEquals("$45 - 10 Calls", text(pay, R.id.tvAmount));
        payWithCard(pay);
        assertEquals(PlumberDashboardActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        assertEquals("10", first("get_credit_balance", "plumberId", plumberId).getString("call_credit"));
        JSONObject invoice = first("get_invoice_list", "plumberId", plumberId);
        assertEquals("45", invoice.getString("price"));
        // The saved token starts with tok_, the prefix Stripe uses for card tokens.
        assertTrue(invoice.getString("stripe_token").startsWith("tok_"));
    }
}
