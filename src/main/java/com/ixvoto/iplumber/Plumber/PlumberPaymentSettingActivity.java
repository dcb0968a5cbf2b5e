/*
 * Shows the plumber's wallet balance and lets them ask for a payout of it. It also links to the
 * bank detail and service package screens. onCreate wires the buttons and then calls getCreditBal,
 * which fills walletBalance from the server. The payout button reads that field, so a tap before
 * the balance arrives finds it empty and is refused. PayoutRequest sends the stored balance string
 * as the amount, and both requests keep their progress dialog in pb2.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlumberPaymentSettingActivity extends AppCompatActivity {
    public ImageView imgBack;
    public TextView tvBuyServicePlan,tvUpdate,tvWalletBalance,tvPayout;
    public ProgressDialog pb2;
    /**
     * Raw wallet value as the server sent it, without the "$" shown on screen. It stays empty
     * until getCreditBal succeeds with at least one detail row, and it is the amount PayoutRequest
     * sends.
     */
    public String walletBalance="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_payment_setting);
        imgBack = findViewById(R.id.imgBack);
        tvBuyServicePlan =findViewById(R.id.tvBuyServicePlan);
        tvUpdate=findViewById(R.id.tvUpdate);
        tvWalletBalance =findViewById(R.id.tvWalletBalance);
        tvPayout =findViewById(R.id.tvPayout);

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlumberPaymentSettingActivity.this,PlumberEditBankDetailActivity.class));
            }
        });

        tvBuyServicePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlumberPaymentSettingActivity.this,PlumberSelectServicePackageActivity.class));
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvPayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty balance (not yet fetched) or a zero one, such as "0.00", sends none.
                if(!walletBalance.matches("[0.]*")){
                    PayoutRequest();
                }else{
                    Utils.showToast("You don't have enough balance to request for payout",PlumberPaymentSettingActivity.this);
                }

            }
        });
        // Runs once per creation, so the balance is not refreshed when the user comes back from
        // the bank detail or package screens.
        getCreditBal();
    }

    /**
     * Sends walletBalance as the payout amount. A "true" reply shows the bank details notice,
     * opens PlumberEditBankDetailActivity and finishes this screen; any other success value shows
     * a generic error.
     */
    private void PayoutRequest() {
        if (Utils.isNetworkAvailable(PlumberPaymentSettingActivity.this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    /*
                        Runs on the UI thread before doInBackground(Params...).
                    */

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb2 = new ProgressDialog(PlumberPaymentSettingActivity.this);
                            pb2.setMessage("Please wait...");
                            pb2.setCancelable(false);
                            // Not cancelable, so the user waits until onPostExecute dismisses it.
                            pb2.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    System.out.println("result :" + result);

                    try {
                        // An empty reply skips parsing but still reaches the dismiss below. A null
                        // reply throws here and lands in the catch, which also dismisses the
                        // dialog.
                        if (!result.equalsIgnoreCase("")) {

                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                Utils.showToast("Cannot issue a bank payout unless you have properly submitted bank details for deposit. Please set your deposit details or no payout can be completed .",PlumberPaymentSettingActivity.this);
                                startActivity(new Intent(PlumberPaymentSettingActivity.this,PlumberEditBankDetailActivity.class));
                                finish();
                            } else {
                                Utils.showToast("Something went wrong !", PlumberPaymentSettingActivity.this);
                            }
                        }
                        pb2.dismiss();
                    } catch (Exception e) {
                        pb2.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().requestPayout(walletBalance+""));
        } else {
            Utils.showToast("Please Connect to Internet", PlumberPaymentSettingActivity.this);
        }
    }

    /**
     * Uses the "wallet" field of the first "details" row for both the label and walletBalance. For
     * example, "25.50" shows as "Wallet Balance :$25.50" and lets the payout button send "25.50".
     * A false reply, an empty array or a parse error leaves both unchanged.
     */
    private void getCreditBal() {
        if (Utils.isNetworkAvailable(PlumberPaymentSettingActivity.this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    /*
                        Runs on the UI thread before doInBackground(Params...).
                    */

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb2 = new ProgressDialog(PlumberPaymentSettingActivity.this);
                            pb2.setMessage("Please wait...");
                            pb2.setCancelable(false);
                            pb2.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    System.out.println("result :" + result);

                    try {
                        if (!result.equalsIgnoreCase("")) {

                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                JSONArray array = jsonObject.getJSONArray("details");
                                if(array.length()>0){
                                    JSONObject obj = array.getJSONObject(0);
                                    tvWalletBalance.setText("Wallet Balance :$"+obj.optString("wallet"));
                                    walletBalance=""+obj.optString("wallet");

                                }

                            }
                        }
                        // Dismissed on the normal path and again in the catch, so a malformed
                        // reply cannot leave the non-cancelable dialog on screen.
                        pb2.dismiss();
                    } catch (Exception e) {
                        pb2.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getCreditBalance());
        } else {
            Utils.showToast("Please Connect to Internet", PlumberPaymentSettingActivity.this);
        }
    }
}
