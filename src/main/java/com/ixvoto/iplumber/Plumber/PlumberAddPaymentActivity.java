/*
 * Sells a service package by card. The base class collects the card and produces a Stripe token,
 * and this subclass posts that token together with the package id to buy_package. A progress
 * dialog covers the request. On success the server's message shows and the dashboard restarts as a
 * fresh task. On a refusal the message shows and this form stays open.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixvoto.iplumber.CardPaymentActivity;
import com.ixvoto.iplumber.Model.ServicePackage;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONObject;

/**
 * Card payment for the service package passed as "data". A paid package adds its calls to the
 * plumber's call credit; the screen then returns to the dashboard.
 */
public class PlumberAddPaymentActivity extends CardPaymentActivity {

    public ProgressDialog pb1;
    private ServicePackage servicePackage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting Intent has to carry a ServicePackage under "data", because its price and
        // call count are read straight away.
        servicePackage = (ServicePackage) getIntent().getSerializableExtra("data");

        // A price of "20" with calls "10" shows as "$20 - 10 Calls".
        tvAmount.setText("$" + servicePackage.getPrice() + " - " + servicePackage.getCalls() + " Calls");
    }

    @Override
    protected void onCardToken(String stripeToken) {
        buyPackage(stripeToken);
    }

    private void buyPackage(String stripeToken) {
        // When offline, no request is made, the card token goes unused and only a toast appears.
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    // AsyncTask calls onPreExecute on the UI thread. There, runOnUiThread runs the
                    // block at once, so the dialog is showing before the request starts.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(PlumberAddPaymentActivity.this);
                            pb1.setMessage("Please wait...");
                            pb1.setCancelable(false);
                            pb1.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    System.out.println("result :" + result);
                    try {
                        // An empty result means AsyncHttpRequest caught a failure. In that case no
                        // message shows and only the dialog closes.
                        if (!result.equalsIgnoreCase("")) {
                            JSONObject obj = new JSONObject(result);
                            // optString returns text, so a JSON true and the string "true" both
                            // match. Any other value shows no message.
                            if (obj.optString("success").equalsIgnoreCase("true")) {
                                Utils.showToast("" + obj.optString("message"), PlumberAddPaymentActivity.this);
                                Intent i = new Intent(PlumberAddPaymentActivity.this, PlumberDashboardActivity.class);
                                // These two flags clear the back stack, so Back from the dashboard
                                // cannot return to this payment form.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            } else if (obj.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + obj.optString("message"), PlumberAddPaymentActivity.this);
                            }
                        }
                        // This line also runs after finish on success, so the dialog is closed on
                        // every path that parses the reply.
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().buyPackage(servicePackage.getPackage_id(), stripeToken));
        } else {
            Utils.showToast("Please Connect to Internet", this);
        }
    }
}
