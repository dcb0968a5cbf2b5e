/*
 * Checks that a new password was entered and typed the same way twice, then posts it with the
 * email and code carried in by the starting intent. On success it restarts at the login screen
 * with a cleared back stack. On a false reply it shows the server's message. The dialog pb1 is
 * created before the request and dismissed once the reply is handled or parsing fails.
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

/**
 * Last step of the password reset. It takes the email and the entered code from the starting intent
 * and sends them with the new password; the server checks the code.
 */
public class PlumberResetPasswordActivity extends AppCompatActivity {
    public TextView tvContinue;
    public EditText etNewPass,etConfPass;
    public ImageView imgBack;
    public ProgressDialog pb1;
    /**
     * Taken from the "email" extra in onCreate; the "code" extra is read separately when the
     * request is built.
     */
    public String email="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_reset_password);
        tvContinue =findViewById(R.id.tvContinue);
        etNewPass =findViewById(R.id.etNewPass);
        etConfPass =findViewById(R.id.etConfPass);
        imgBack=findViewById(R.id.imgBack);
        email=getIntent().getStringExtra("email");
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure, so an empty new password is reported
                // before any mismatch. The comparison below is case-sensitive, so "Abc" and "abc"
                // do not match.
                if(etNewPass.getText().toString().equalsIgnoreCase("")) {
                    etNewPass.setError("");
                    Utils.showToast("Enter New Password", PlumberResetPasswordActivity.this);
                }else
                if(!etConfPass.getText().toString().equals(etNewPass.getText().toString())) {
                    etConfPass.setError("");
                    Utils.showToast("Password does not match!", PlumberResetPasswordActivity.this);
                }else{
                    // Only reached when both fields hold the same non-empty text, which is why the
                    // request can send etConfPass in place of etNewPass.
                    ResetPassword();

                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
    }

    /**
     * Sends the email, the code extra and the confirmed password. All three are read on the UI
     * thread while the request is built, before the background work begins.
     */
    private void ResetPassword() {
        if (Utils.isNetworkAvailable(PlumberResetPasswordActivity.this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    /*
                        Runs on the UI thread before doInBackground(Params...).
                    */

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb1 = new ProgressDialog(PlumberResetPasswordActivity.this);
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

                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                Utils.showToast("Password reset ! Please login with new password", PlumberResetPasswordActivity.this);
                                Intent i4 = new Intent(PlumberResetPasswordActivity.this, PlumberLoginActivity.class);
                                i4.setAction(Intent.ACTION_MAIN);
                                i4.addCategory(Intent.CATEGORY_HOME);
                                // Each setFlags call replaces the flags set before it, so the
                                // activity starts with only NEW_TASK and CLEAR_TASK. That empties
                                // the current task and leaves the login screen alone in it.
                                i4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i4);
                                finish();

                            } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                                // Any success value other than "true" or "false" shows nothing,
                                // and the user stays here once the dialog closes.
                                Utils.showToast("" + jsonObject.optString("message"), PlumberResetPasswordActivity.this);

                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                        // Reached when the reply is not valid JSON or result is null, so the user
                        // sees a generic error instead of nothing.
                        Utils.showToast("Something went wrong !", PlumberResetPasswordActivity.this);
                    }
                }
            }.execute(new CallRequest().plumberResetPass(email+"",getIntent().getStringExtra("code"),etConfPass.getText().toString()));
        } else {
            Utils.showToast("Please Connect to Internet", PlumberResetPasswordActivity.this);
        }
    }
}
