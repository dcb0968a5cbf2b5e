/*
 * Card payment screen built on CardPaymentActivity, which supplies tvAmount and calls onCardToken
 * once the card yields a token. The mode extra picks the path: exactly "1" hands the token back to
 * the caller in EXTRA_TEXT, and any other value, including a missing extra, charges the plumber's
 * call rate through payVideoCall. After a true payment reply, LeaveTipActivity is opened with the
 * plumber and the new call's id, and this screen finishes.
 */
package com.ixvoto.iplumber.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixvoto.iplumber.CardPaymentActivity;
import com.ixvoto.iplumber.Model.Plumber;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Card payment for a plumber. EXTRA_PACKAGE_NAME "0" pays the plumber's call rate for a video call
 * and then opens LeaveTipActivity for that call; "1" (a tip) returns the card token in EXTRA_TEXT.
 */
public class UserPayForVideoCallActivity extends CardPaymentActivity {

    public ProgressDialog pb1;
    private Plumber pBean;
    private String mode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "data" extra must hold a Plumber; without it the getCompanyname call below throws.
        pBean = (Plumber) getIntent().getSerializableExtra("data");
        mode = getIntent().getStringExtra(Intent.EXTRA_PACKAGE_NAME);

        // Only exactly "1" selects tip mode; "0", null or anything else shows the rate, e.g.
        // "Video call with Acme: $30" for a rate of 30.
        if ("1".equals(mode)) {
            tvAmount.setText("Tip for " + pBean.getCompanyname());
        } else {
            tvAmount.setText("Video call with " + pBean.getCompanyname() + ": $" + pBean.getCallRate());
        }
    }

    @Override
    protected void onCardToken(String stripeToken) {
        if ("1".equals(mode)) {
            // Tip mode charges nothing here: the caller receives the token in EXTRA_TEXT and this
            // screen finishes.
            setResult(RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, stripeToken));
            finish();
        } else {
            payVideoCall(stripeToken);
        }
    }

    private void payVideoCall(String stripeToken) {
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(UserPayForVideoCallActivity.this);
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
                                // The first details entry's id is passed on as EXTRA_REFERRER; a
                                // missing or empty details array throws into the catch, which only
                                // dismisses the dialog.
                                JSONArray details = obj.getJSONArray("details");
                                Intent intent = new Intent(UserPayForVideoCallActivity.this, LeaveTipActivity.class);
                                // Standard Intent key names carry the plumber's id, the Plumber
                                // object and the company name to the tip screen.
                                intent.putExtra(Intent.EXTRA_TEXT, pBean.getId());
                                intent.putExtra(Intent.EXTRA_PACKAGE_NAME, pBean);
                                intent.putExtra(Intent.EXTRA_REFERRER_NAME, pBean.getCompanyname());
                                intent.putExtra(Intent.EXTRA_REFERRER, details.getJSONObject(0).optString("id"));
                                startActivity(intent);
                                finish();
                            } else if (obj.optString("success").equalsIgnoreCase("false")) {
                                // On a false reply the screen stays open and shows the server's
                                // message.
                                Utils.showToast("" + obj.optString("message"), UserPayForVideoCallActivity.this);
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().payVideoCall(pBean.getId(), pBean.getCallRate(), stripeToken));
        } else {
            Utils.showToast("Please Connect to Internet", this);
        }
    }
}
