/*
 * Exercises the plumber's dashboard, payment settings, bank details, invoices and service call
 * list against the test backend. Each test seeds data by posting straight to endpoints, then logs
 * the plumber in as mode 2. It opens the screen and calls settle, so the screen's loads finish
 * before any view is checked. Where a screen writes data, the result is read back from
 * get_plumber_profile.
 */
package com.ixvoto.iplumber.Plumber;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvoto.iplumber.AppTest;
import com.ixvoto.iplumber.ChooseModeActivity;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18 dashboard, J20 payment settings, J21 bank details, J23 invoices and J24 service calls. */
public class PlumberScreensTest extends AppTest {

    /**
     * Returns the first profile record, and throws if the plumber has no record.
     */
    private JSONObject profile(String id) throws Exception {
        return post("get_plumber_profile", "plumberId", id).getJSONArray("details").getJSONObject(0);
    }

    /**
     * Presses the positive button of the newest AlertDialog. It then calls idle so the work queued
     * by the click runs before the caller checks.
     */
    private void clickDialogButton() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Without these details the dashboard toasts and opens the bank screen, as
     * dashboardAlertsAndPrompts checks.
     */
    private void bankDetails(String id) throws Exception {
        post("add_bank_detail", "plumberId", id, "BankAccountName", "Bob", "TaxId", "T-9", "BankName", "First Bank",
                "BankAccountNumber", "123456", "RoutingNumber", "987");
    }

    @Test
    public void dashboardAlertsAndPrompts() throws Exception {
        // A plumber made with plumber() gets the alert_package dialog, and confirming it opens
        // package selection.
        loggedIn(plumber("new@pipes.com", "New", "73301", "1"), 2);
        PlumberDashboardActivity fresh = open(PlumberDashboardActivity.class, null);
        settle();
        assertEquals(fresh.getString(R.string.alert_package), dialogMessage());
        clickDialogButton();
        assertEquals(PlumberSelectServicePackageActivity.class.getName(), nextStarted(fresh).getComponent().getClassName());

        // A readyPlumber without bank details instead gets the payout toast and the bank details
        // screen.
        loggedIn(readyPlumber("bob@pipes.com", "Pipes"), 2);
        PlumberDashboardActivity noBank = open(PlumberDashboardActivity.class, null);
        settle();
        assertTrue(ShadowToast.showedToast("Please set Bank details for payouts !"));
        assertEquals(PlumberEditBankDetailActivity.class.getName(), nextStarted(noBank).getComponent().getClassName());
    }

    @Test
    public void dashboardSwitchAndDevice() throws Exception {
        String id = readyPlumber("bob@pipes.com", "Pipes");
        // Even with available_switch posted as "1", the on-screen switch starts unchecked and
        // get_availability answers false until the switch is turned on.
        post("update_plumber_switch", "plumberId", id, "available_switch", "1");
        bankDetails(id);
        loggedIn(id, 2);
        // Built with a controller instead of open, so the same instance can later be paused and
        // resumed.
        ActivityController<PlumberDashboardActivity> controller = Robolectric.buildActivity(PlumberDashboardActivity.class).setup();
        PlumberDashboardActivity dashboard = controller.get();
        settle();
        // The secret key is still empty after the dashboard has loaded.
        assertEquals("", Constant.stripe_secretkey);
        SwitchCompat online = dashboard.findViewById(R.id.swLocation);
        assertEquals(View.VISIBLE, online.getVisibility());
        assertFalse(online.isChecked());
        assertEquals("false", post("get_availability", "plumberId", id).getString("success"));
        online.setChecked(true);
        settle();
        assertEquals("You are online now", toast());
        assertEquals("true", post("get_availability", "plumberId", id).getString("success"));

        // After a login that sends another fcm_token, resuming the dashboard shows the
        // other-device dialog. Confirming it opens ChooseModeActivity and sets isLogin to false.
        post("plumber_login", "email", "bob@pipes.com", "password", "secret1", "fcm_token", "another-phone");
        controller.pause().resume();
        settle();
        assertEquals("You might be login in another device.", dialogMessage());
        clickDialogButton();
        settle();
        assertEquals(ChooseModeActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
        assertFalse(prefs().getBoolean(Constant.isLogin, true));
    }

    @Test
    public void walletAndPayout() throws Exception {
        String id = readyPlumber("bob@pipes.com", "Pipes");
        loggedIn(id, 2);
        PlumberPaymentSettingActivity empty = open(PlumberPaymentSettingActivity.class, null);
        settle();
        // With no paid calls the wallet reads $0 and the payout request is refused.
        assertEquals("Wallet Balance :$0", text(empty, R.id.tvWalletBalance));
        click(empty, R.id.tvPayout);
        assertEquals("You don't have enough balance to request for payout", toast());

        // One paid call of 30 shows as a wallet balance of $30 on a newly opened settings screen.
        post("pay_video_call", "userId", customer("ann@mail.com"), "plumberId", id, "amount", "30", "stripe_token", "tok_1");
        PlumberPaymentSettingActivity settings = open(PlumberPaymentSettingActivity.class, null);
        settle();
        assertEquals("Wallet Balance :$30", text(settings, R.id.tvWalletBalance));
        // A second call is posted after the screen has already read $30. The payout tap then opens
        // the bank screen, and the profile wallet reads 30.
        post("pay_video_call", "userId", customer("cy@mail.com"), "plumberId", id, "amount", "30", "stripe_token", "tok_2");
        click(settings, R.id.tvPayout);
        settle();
        assertEquals(PlumberEditBankDetailActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertEquals("30", profile(id).getString("wallet"));
    }

    @Test
    public void bankDetailsSaved() throws Exception {
        String id = plumber("bob@pipes.com", "Pipes", "73301", "1");
        bankDetails(id);
        loggedIn(id, 2);
        PlumberEditBankDetailActivity bank = open(PlumberEditBankDetailActivity.class, null);
        settle();
        // The screen loads the details stored by bankDetails.
        assertEquals("First Bank", text(bank, R.id.etBankName));
        assertEquals("123456", text(bank, R.id.etAccountNumber));
        // Clearing the tax id blocks saving with an error on that field.
        type(bank, R.id.etTextId, "");
        click(bank, R.id.tvContinue);
        assertEquals("Please enter TAX ID", ((EditText) bank.findViewById(R.id.etTextId)).getError().toString());

        // Saving returns to the dashboard, and the profile holds the new tax id and routing
        // number.
        type(bank, R.id.etTextId, "T-10");
        type(bank, R.id.etRoutingNumber, "111000");
        click(bank, R.id.tvContinue);
        settle();
        assertEquals(PlumberDashboardActivity.class.getName(), nextStarted(bank).getComponent().getClassName());
        assertEquals("T-10", profile(id).getString("TaxId"));
        assertEquals("111000", profile(id).getString("RoutingNumber"));
    }

    @Test
    public void invoices() throws Exception {
        String id = plumber("bob@pipes.com", "Pipes", "73301", "1");
        loggedIn(id, 2);
        PlumberInvoiceActivity none = open(PlumberInvoiceActivity.class, null);
        settle();
        // With no invoices, the error view is visible.
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvError).getVisibility());

        // Package 3 is bought straight through the endpoint, and its row shows $100 and 25 calls.
        post("buy_package", "plumberId", id, "package_id", "3", "stripe_token", "tok_1");
        String datetime = post("get_invoice_list", "plumberId", id).getJSONArray("details").getJSONObject(0)
                .getString("datetime");
        // The backend's datetime is parsed as UTC and formatted as dd-MMM-yyyy in the default time
        // zone. Near midnight the local day can differ from the UTC day, so the expected text is
        // derived here rather than written out.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expected = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(utc.parse(datetime));
        PlumberInvoiceActivity invoices = open(PlumberInvoiceActivity.class, null);
        settle();
        ListView list = invoices.findViewById(R.id.lvInvoice);
        assertEquals("$100", rowText(list, 0, R.id.tvPrice));
        assertEquals("25", rowText(list, 0, R.id.tvCall));
        assertEquals(expected, rowText(list, 0, R.id.tvDate));
    }

    @Test
    public void serviceCalls() throws Exception {
        String id = readyPlumber("bob@pipes.com", "Pipes");
        String customerId = customer("ann@mail.com");
        // The call id from pay_video_call ties the tip posted next to this call.
        String callId = post("pay_video_call", "userId", customerId, "plumberId", id, "amount", "30", "stripe_token", "tok_1")
                .getJSONArray("details").getJSONObject(0).getString("id");
        post("add_tip", "userId", customerId, "plumberId", id, "callId", callId, "tip", "5", "stripe_token", "tok_2");
        loggedIn(id, 2);
        PlumberServiceCallActivity calls = open(PlumberServiceCallActivity.class, null);
        settle();
        // One paid call leaves 4 call credits and a $30 balance.
        assertEquals("CALL CREDIT : 4 CALLS", text(calls, R.id.tvCallCredit));
        assertEquals("$30", text(calls, R.id.tvBal));
        ListView list = calls.findViewById(R.id.lvCalls);
        // The reference code is # followed by six uppercase letters or digits.
        assertEquals(true, rowText(list, 0, R.id.tvRefCode).matches("#[A-Z0-9]{6}"));
        assertEquals("5551234567", rowText(list, 0, R.id.tvNumber));
        assertEquals("VIDEO CALL PAID", rowText(list, 0, R.id.tvStatus));
        // A call that was only paid shows a duration of (00:00).
        assertEquals("Call Duration: (00:00)", rowText(list, 0, R.id.tvDuration));
        assertEquals("Tip: $5", rowText(list, 0, R.id.tvTip));
        // Continue opens package selection.
        click(calls, R.id.tvContinue);
        assertEquals(PlumberSelectServicePackageActivity.class.getName(), nextStarted(calls).getComponent().getClassName());
    }
}
