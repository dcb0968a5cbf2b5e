/*
 * First step of password recovery: checks the typed email and posts it to the server through
 * AsyncHttpRequest. On a success reply it opens PlumberForgetPassVerifyActivity, passing the
 * server's message as the code and the email as extras. A failure reply shows the server's message
 * as a toast. The progress dialog field pb1 is created in onPreExecute and dismissed in
 * onPostExecute, on both the normal path and the exception path.
 */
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

import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONObject;

public class PlumberForgetPasswordActivity extends AppCompatActivity {

    public EditText  etEmail;
    public ProgressDialog pb1;
    public TextView  tvContinue;
    public ImageView imgBack;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_forgetpass);

        etEmail    = (EditText)  findViewById(R.id.etEmail);
        tvContinue = (TextView)  findViewById(R.id.tvContinue);
        imgBack    = findViewById(R.id.imgBack);

        tvContinue.setOnClickListener(new View.OnClickListener()
        { @Override
            public void onClick(View v) {
            // The checks run in order and stop at the first failure. The text is not trimmed here,
            // so a trailing space makes an address fail the pattern.
            if (etEmail.getText().toString().equalsIgnoreCase("")) {
                etEmail.setError("");
                Utils.showToast("Please enter email address.", PlumberForgetPasswordActivity.this);
            } else if (!etEmail.getText().toString().matches(emailPattern)) {
                Utils.showToast("Please Enter Proper Email Address", PlumberForgetPasswordActivity.this);
                etEmail.setError("");
            } else{
                ForgetPassCall();
            }
        }});

        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }});

    }

    /**
     * When Utils.isNetworkAvailable reports no connection, this only shows a toast and sends
     * nothing.
     */
    private void ForgetPassCall(){
        if (Utils.isNetworkAvailable(this)){
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    // The dialog is set up through runOnUiThread so it is built on the main
                    // thread, whatever thread invokes onPreExecute.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(PlumberForgetPasswordActivity.this);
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
                        // An empty reply skips parsing and only closes the dialog. A null reply
                        // throws here and goes to the catch.
                        if (!result.equalsIgnoreCase("")) {
                            JSONObject obj = new JSONObject(result);
                            if (obj.optString("success").equalsIgnoreCase("true")){
                                // On success, the reply's message field holds the verification
                                // code, which the next screen receives as "data".
                                String code = obj.optString("message");

                                    Intent intent = new Intent(PlumberForgetPasswordActivity.this, PlumberForgetPassVerifyActivity.class);
                                    intent.putExtra("data", code);
                                    intent.putExtra("email", etEmail.getText().toString() + "");
                                    // This screen is not finished, so going back from the verify
                                    // screen returns here.
                                    startActivity(intent);
                            } else if (obj.optString("success").equalsIgnoreCase("false")){
                                Utils.showToast(""+obj.optString("message"),PlumberForgetPasswordActivity.this);
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                        Utils.showToast("Something went wrong !", PlumberForgetPasswordActivity.this);
                    }
                }
            }.execute(new CallRequest().plumberForgetPass(""+etEmail.getText().toString()));
        }else{
            Utils.showToast("Please Connect to Internet", this);
        }
    }
}
