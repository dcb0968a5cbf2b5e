/*
 * Serves as the plumber's home screen. It loads the stored user id and company name into Constant,
 * and wires four navigation tiles, a logout link and an availability switch. On every resume it
 * fires four server requests as AsyncHttpRequest tasks, in this order: checkDevice, getStripeCall,
 * getCreditBal and getPlumberSwitch. Each request's onPostExecute parses a JSON reply that carries
 * a "success" field. The credit request stores callCredit, which the profile request later reads
 * to send the user either to package selection or, when no bank account number is set, to the bank
 * detail screen. Logout, reached from the link or from the device-conflict dialog, clears the
 * login preferences and restarts at the mode chooser.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoto.iplumber.ChooseModeActivity;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlumberDashboardActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public View account, company, invoices, services;
    public SharedPreferences pref;
    public TextView tvLogout;
    public ProgressDialog pb1, pb2;
    public SwitchCompat swLocation;
    /**
     * Call credit from the latest successful getCreditBal reply; it stays "0" until one arrives,
     * and "0" together with a free_call of "0" in the profile reply is what triggers the package
     * prompt.
     */
    private String callCredit = "0";
    /**
     * Flipped on every switch change; a change is sent to the server only when the flip lands on
     * true, and PlumberSwitchUpdate's reply resets it to false.
     */
    private boolean isUpdate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_dashboard);
        pref = getSharedPreferences(Constant.pref, MODE_PRIVATE);
        // Constant.userId is copied here rather than in onResume, so checkDevice sends the id
        // stored when the activity was created; an empty string is used when nothing is stored.
        Constant.userId = pref.getString(Constant.UIdKEY, "");
        Constant.cName = pref.getString(Constant.companyName, "");

        tvLogout = findViewById(R.id.tvLogout);
        company = findViewById(R.id.company);
        account = findViewById(R.id.account);
        services = findViewById(R.id.services);
        swLocation = findViewById(R.id.swLocation);
        invoices = findViewById(R.id.invoices);
        account.setOnClickListener(this);


        services.setOnClickListener(this);
        invoices.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        company.setOnClickListener(this);
        swLocation.setOnCheckedChangeListener(this);

        // Kept hidden until getPlumberSwitch gets a successful profile reply, so the switch only
        // appears once its server state has been read.
        swLocation.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the device check, keys, credit and profile
        // refresh after the user comes back from any tile. Each call checks the network itself and
        // shows its own toast when offline, so a missing connection can give four toasts.
        checkDevice();
        getStripeCall();
        getCreditBal();
        getPlumberSwitch();
    }

    @Override
    public void onClick(View v) {
        // Each tile opens its screen on top of this one, so onResume reruns the four requests on
        // return; the logout link goes through getLogout and only leaves after the server agrees.
        switch (v.getId()) {
            case R.id.services:
                startActivity(new Intent(this, PlumberServiceCallActivity.class));
                break;
            case R.id.company:
                startActivity(new Intent(this, PlumberCompanyProfileActivity.class));
                break;
            case R.id.account:
                startActivity(new Intent(this, PlumberPaymentSettingActivity.class));
                break;
            case R.id.invoices:
                startActivity(new Intent(this, PlumberInvoiceActivity.class));
                break;
            case R.id.tvLogout:
                getLogout();
                break;


        }
    }

    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; only a second
     * press inside that window reaches super.onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        if (!isUpdate) {
            isUpdate = true;
        } else {
            isUpdate = false;
        }
        if (isUpdate)
            if (isChecked)
                PlumberSwitchUpdate(2);
            else
                PlumberSwitchUpdate(1);
    }

    /**
     * Sends availability code 1 or 2 and shows the server's message as a toast. The progress
     * dialog is stored in pb2, the same field getPlumberSwitch uses.
     */
    private void PlumberSwitchUpdate(final int availableSwitch) {
        if (Utils.isNetworkAvailable(this))
            new AsyncHttpRequest() {

                @Override
                protected void onPreExecute() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pb2 = new ProgressDialog(PlumberDashboardActivity.this);
                                pb2.setMessage("Please wait...");
                                pb2.setCancelable(false);
                                pb2.show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                protected void onPostExecute(final String result) {
                    // Dismissed before parsing, so the dialog closes even when the reply is not
                    // valid JSON.
                    pb2.dismiss();

                    super.onPostExecute(result);
                    System.out.println("result :" + result);
                    try {
                        JSONObject jobj = new JSONObject(result);
                        Utils.showToast(jobj.optString("message"), PlumberDashboardActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reset after every reply, parsed or not, so the next switch change starts a
                    // fresh flip from false.
                    isUpdate = false;
                }

            }.execute(new CallRequest().updatePlumberSwitch(availableSwitch));
        else
            Utils.showToast("Please Connect to Internet",this);
    }

    /**
     * Fetches the plumber profile and reads free_call, BankAccountNumber and available_switch from
     * the first entry of details; an absent or empty details array leaves the screen unchanged
     * apart from showing the switch.
     */
    private void getPlumberSwitch() {
        if (Utils.isNetworkAvailable(this))
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb2 = new ProgressDialog(PlumberDashboardActivity.this);
                            pb2.setMessage("Please wait...");
                            pb2.setCancelable(false);
                            pb2.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(final String result) {
                    super.onPostExecute(result);
                    pb2.dismiss();
                    System.out.println("result :" + result);
                    try {
                        JSONObject o = new JSONObject(result);
                        if (o.optString("success").equalsIgnoreCase("true")) {
                            swLocation.setVisibility(View.VISIBLE);
                            JSONArray j = o.optJSONArray("details");
                            if (j != null && j.length() > 0) {
                                JSONObject jobj = j.getJSONObject(0);
                                // Both strings must be "0": callCredit "0" with free_call "0"
                                // shows the package dialog, while callCredit "3" or free_call "1"
                                // takes the else branch. The dialog cannot be cancelled, so OK is
                                // the only way out, and it replaces this screen with package
                                // selection.
                                if (callCredit.equalsIgnoreCase("0") && jobj.optString("free_call").equalsIgnoreCase("0")) {
                                    Constant.isPaymentSet = false;
                                    AlertDialog alertDialog = new AlertDialog.Builder(PlumberDashboardActivity.this, R.style.DialogTheme).
                                            setMessage(getString(R.string.alert_package))
                                            .setCancelable(false)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    startActivity(new Intent(PlumberDashboardActivity.this, PlumberSelectServicePackageActivity.class));
                                                    finish();
                                                }
                                            }).create();
                                    alertDialog.show();

                                } else {

                                    Constant.isPaymentSet = true;
                                    // An empty or absent BankAccountNumber (optString returns ""
                                    // for a missing key) sends the user to the bank detail screen
                                    // and closes this one; that screen relaunches the dashboard
                                    // after a successful save.
                                    if (jobj.optString("BankAccountNumber").equalsIgnoreCase("")) {
                                        Utils.showToast("Please set Bank details for payouts !", PlumberDashboardActivity.this);
                                        startActivity(new Intent(PlumberDashboardActivity.this, PlumberEditBankDetailActivity.class));
                                        finish();
                                    }
                                }
                                // Only "1" means unchecked; any other value, including a missing
                                // key, checks the switch.
                                if (jobj.optString("available_switch").equalsIgnoreCase("1")) {
                                    swLocation.setChecked(false);
                                } else
                                    swLocation.setChecked(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getPlumberProfile());
        else
            Utils.showToast("Please Connect to Internet",this);

    }

    /**
     * Loads the call credit into callCredit without a progress dialog. getJSONArray throws when
     * details is absent, and that exception is caught and printed, leaving callCredit unchanged.
     */
    private void getCreditBal() {
        if (Utils.isNetworkAvailable(this))
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                protected void onPostExecute(final String result) {
                    super.onPostExecute(result);
                    System.out.println("result :" + result);
                    try {

                        // An empty reply is skipped before parsing; a null reply would throw a
                        // NullPointerException here, which the catch below absorbs.
                        if (!result.equalsIgnoreCase("")) {
                            JSONObject o = new JSONObject(result);
                            if (o.optString("success").equalsIgnoreCase("true")) {
                                JSONArray j = o.getJSONArray("details");
                                if (j.length() > 0) {
                                    JSONObject jobj = j.getJSONObject(0);
                                    callCredit = jobj.optString("call_credit");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getCreditBalance());
        else
            Utils.showToast("Please Connect to Internet",this);

    }

    /**
     * Ends the session on the server, sending the stored user id and a device type of "2" when
     * loginMode is 1 and "1" otherwise.
     */
    private void getLogout() {
        if (Utils.isNetworkAvailable(this)) {
            String deviceType = "1";
            if (pref.getInt(Constant.loginMode, 0) == 1)
                deviceType = "2";

            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb1 = new ProgressDialog(PlumberDashboardActivity.this);
                                    pb1.setMessage("Please wait...");
                                    pb1.setCancelable(false);
                                    pb1.show();
                                }
                            });

                        }
                    });
                }

                @Override
                protected void onPostExecute(final String result) {
                    super.onPostExecute(result);
                    pb1.dismiss();
                    System.out.println("result :" + result);
                    try {
                        JSONObject o = new JSONObject(result);
                        if (o.optString("success").equalsIgnoreCase("true")) {

                            // Login state, user id and login mode are cleared only after the
                            // server confirms; commit writes synchronously, so the values are
                            // stored before the next screen starts.
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean(Constant.isLogin, false);
                            editor.putString(Constant.UIdKEY, "");
                            editor.putInt(Constant.loginMode, 0);
                            editor.commit();
                            Intent i = new Intent(PlumberDashboardActivity.this, ChooseModeActivity.class);
                            i.setAction(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Each setFlags call replaces the previous flags, so the intent leaves
                            // with NEW_TASK and CLEAR_TASK, which clears the task and starts
                            // ChooseModeActivity in a fresh one.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        } else {
                            Utils.showToast("" + o.optString("message"), PlumberDashboardActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showToast("Something went wrong !", PlumberDashboardActivity.this);
                    }
                }
            }.execute(new CallRequest().getLogout(pref.getString(Constant.UIdKEY, ""), deviceType));
        } else
            Utils.showToast("Please Connect to Internet",this);

    }

    /**
     * Asks the server whether this device still holds the session, sending Constant.userId, the
     * same device type rule getLogout uses, and the stored FCM token (empty if none).
     */
    private void checkDevice() {
        if (Utils.isNetworkAvailable(this)) {
            String deviceType = "1";
            if (pref.getInt(Constant.loginMode, 0) == 1)
                deviceType = "2";

            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });

                        }
                    });
                }

                @Override
                protected void onPostExecute(final String result) {
                    super.onPostExecute(result);

                    System.out.println("result :" + result);
                    try {
                        JSONObject o = new JSONObject(result);
                        // Only an explicit "false" shows the dialog; "true", any other value or an
                        // unparsable reply leaves the user on the dashboard. The dialog is not
                        // cancellable and its single button logs out.
                        if (o.optString("success").equalsIgnoreCase("false")) {


                            AlertDialog alertDialog = new AlertDialog.Builder(PlumberDashboardActivity.this, R.style.DialogTheme).
                                    setMessage("You might be login in another device.")
                                    .setCancelable(false)
                                    .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            getLogout();
                                        }
                                    }).create();
                            alertDialog.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().checkDevice(
                    Constant.userId, deviceType, pref.getString(
                            Constant.FCMToken, "")
            ));
        } else
            Utils.showToast("Please Connect to Internet",this);
    }

    /**
     * Fetches payment keys into Constant.stripe_publishkey and Constant.stripe_secretkey from the
     * first details entry; a "false" reply shows the server's message instead, and an empty reply
     * does nothing.
     */
    private void getStripeCall() {
        if (Utils.isNetworkAvailable(this)) {


            new AsyncHttpRequest() {

                @Override
                protected void onPreExecute() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                protected void onPostExecute(final String result) {
                    super.onPostExecute(result);
                    try {

                        if (!result.equalsIgnoreCase("")) {
                            JSONObject o = new JSONObject(result);
                            if (o.optString("success").equalsIgnoreCase("true")) {

                                JSONArray a = o.getJSONArray("details");
                                if (a != null && a.length() > 0) {
                                    JSONObject jobj = a.getJSONObject(0);

                                    Constant.stripe_publishkey = jobj.optString("publish_key");
                                    Constant.stripe_secretkey = jobj.optString("secret_key");


                                }
                            } else if (o.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + o.optString("message"), PlumberDashboardActivity.this);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.execute(new CallRequest().getStripe());
        } else
            Utils.showToast("Please Connect to Internet",this);

    }


}
