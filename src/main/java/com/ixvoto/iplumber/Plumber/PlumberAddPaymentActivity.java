package com.ixvoto.iplumber.Plumber;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoto.iplumber.Model.ServicePackage;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;
import com.stripe.android.Card;
import com.stripe.android.Stripe;
import com.stripe.android.Token;
import com.stripe.android.TokenCallback;

import org.json.JSONObject;

/**
 * Card payment for the service package passed as "data". A paid package adds its calls to the
 * plumber's call credit; the screen then returns to the dashboard.
 */
public class PlumberAddPaymentActivity extends AppCompatActivity {

    public ImageView imgBack;
    public TextView tvAmount, tvContinue;
    public EditText etCardNumber, etExpMonth, etExpYear, etCvc;
    public ProgressDialog pb1;
    private ServicePackage servicePackage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        servicePackage = (ServicePackage) getIntent().getSerializableExtra("data");

        imgBack = findViewById(R.id.imgBack);
        tvAmount = findViewById(R.id.tvAmount);
        tvContinue = findViewById(R.id.tvContinue);
        etCardNumber = findViewById(R.id.etCardNumber);
        etExpMonth = findViewById(R.id.etExpMonth);
        etExpYear = findViewById(R.id.etExpYear);
        etCvc = findViewById(R.id.etCvc);

        tvAmount.setText("$" + servicePackage.getPrice() + " - " + servicePackage.getCalls() + " Calls");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etCardNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    etCardNumber.setError("Enter Card Number");
                } else if (etExpMonth.getText().toString().trim().equalsIgnoreCase("")) {
                    etExpMonth.setError("Enter Expiry Month");
                } else if (etExpYear.getText().toString().trim().equalsIgnoreCase("")) {
                    etExpYear.setError("Enter Expiry Year");
                } else if (etCvc.getText().toString().trim().equalsIgnoreCase("")) {
                    etCvc.setError("Enter CVC");
                } else {
                    Card card = new Card(etCardNumber.getText().toString().trim(),
                            Integer.parseInt(etExpMonth.getText().toString().trim()),
                            Integer.parseInt(etExpYear.getText().toString().trim()), etCvc.getText().toString().trim());
                    new Stripe(PlumberAddPaymentActivity.this, Constant.stripe_publishkey).createToken(card, new TokenCallback() {
                        @Override
                        public void onError(Exception error) {
                            Utils.showToast(error.getMessage(), PlumberAddPaymentActivity.this);
                        }

                        @Override
                        public void onSuccess(Token token) {
                            buyPackage(token.getId());
                        }
                    });
                }
            }
        });
    }

    private void buyPackage(String stripeToken) {
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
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
                        if (!result.equalsIgnoreCase("")) {
                            JSONObject obj = new JSONObject(result);
                            if (obj.optString("success").equalsIgnoreCase("true")) {
                                Utils.showToast("" + obj.optString("message"), PlumberAddPaymentActivity.this);
                                Intent i = new Intent(PlumberAddPaymentActivity.this, PlumberDashboardActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            } else if (obj.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + obj.optString("message"), PlumberAddPaymentActivity.this);
                            }
                        }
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
