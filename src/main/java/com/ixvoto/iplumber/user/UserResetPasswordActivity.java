/*
 * Lets a user set a new password, sending the email and code it received through its Intent extras
 * along with the confirmed password. After a successful JSON response it opens UserLoginActivity
 * in a fresh task and closes itself. Otherwise it shows the server's message or a generic error.
 */
package com.ixvoto.iplumber.user;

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

public class UserResetPasswordActivity extends AppCompatActivity {

    public ImageView imgBack;
    public TextView tvContinue;
    /**
     * Email passed in by the launching screen under the "email" extra. It is null if that extra is
     * missing.
     */
    public String email = "";
    public EditText etNewPass, etConfPass;
    public ProgressDialog pb1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reset_password);

        tvContinue = findViewById(R.id.tvContinue);
        etNewPass = findViewById(R.id.etNewPass);
        etConfPass = findViewById(R.id.etConfPass);

        imgBack = findViewById(R.id.imgBack);
        email = getIntent().getStringExtra("email");

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passwords are compared untrimmed and case-sensitively, so "Secret1" and
                // "secret1" do not match. No minimum length is enforced here, unlike the
                // registration screen.
                if (etNewPass.getText().toString().equalsIgnoreCase("")) {
                    // An empty error text still marks the field with the error icon, and the toast
                    // carries the actual message.
                    etNewPass.setError("");
                    Utils.showToast("Enter New Password", UserResetPasswordActivity.this);
                } else if (!etConfPass.getText().toString().equals(etNewPass.getText().toString())) {
                    etConfPass.setError("");
                    Utils.showToast("Password does not match!", UserResetPasswordActivity.this);
                } else {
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
     * Shows only a toast and makes no request when no network is reported.
     */
    private void ResetPassword() {

        if (Utils.isNetworkAvailable(UserResetPasswordActivity.this)) {

            // The "code" extra is read when the request is built. The confirm field is sent
            // because it equals the new password once validation has passed.
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    // The dialog is built on the UI thread and cannot be cancelled, which keeps
                    // the form locked until the response is handled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(UserResetPasswordActivity.this);
                            pb1.setMessage("Please wait...");
                            pb1.setCancelable(false);
                            pb1.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    System.out.println("result :" + s);
                    try {
                        // A null response throws into the catch, which closes the dialog and shows
                        // the generic error. An empty response just closes the dialog.
                        if (!s.equalsIgnoreCase("")) {
                            JSONObject jObj = new JSONObject(s);

                            if (jObj.optString("success").equalsIgnoreCase("true")) {

                                Utils.showToast("Password reset ! Please login with new password", UserResetPasswordActivity.this);

                                Intent intent = new Intent(UserResetPasswordActivity.this, UserLoginActivity.class);
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // NEW_TASK with CLEAR_TASK makes login the root of a new task, so
                                // Back cannot reach the reset screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            } else if (jObj.optString("success").equalsIgnoreCase("false")) {
                               // Shown when the server reports failure, using its own message
                               // text.
                               Utils.showToast(""+jObj.optString("message"), UserResetPasswordActivity.this);
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                        Utils.showToast("Something went wrong !", UserResetPasswordActivity.this);
                    }
                }
            }.execute(new CallRequest().userResetPass("" + email, getIntent().getStringExtra("code"), etConfPass.getText().toString()));
        } else {
            Utils.showToast("Please Connect to Internet", UserResetPasswordActivity.this);
        }
    }
}
