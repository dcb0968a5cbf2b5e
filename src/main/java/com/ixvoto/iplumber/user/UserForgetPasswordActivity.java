/*
 * Takes the user's email, checks that it is non-empty and shaped like an address, then sends it to
 * the server in a forgot-password request. A "true" reply opens the code-entry screen with the
 * server's message and the email, while this screen stays on the back stack. A "false" reply shows
 * the server's message. A progress dialog covers the request and is dismissed once a response has
 * been handled.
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

public class UserForgetPasswordActivity extends AppCompatActivity {
    public EditText etEmail;
    public TextView tvContinue;
    public ImageView imgBack;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    public ProgressDialog pb1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_forgetpass);
        etEmail = findViewById(R.id.etEmail);
        tvContinue = findViewById(R.id.tvContinue);
        imgBack = findViewById(R.id.imgBack);
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, so an empty field gets only the "enter email" toast and not
                // the format message.
                if (etEmail.getText().toString().equalsIgnoreCase("")){
                    etEmail.setError("");
                    Utils.showToast("Please enter email address.", UserForgetPasswordActivity.this);
                }
                else if(!etEmail.getText().toString().matches(emailPattern)){
                    Utils.showToast("Please Enter Proper Email Address", UserForgetPasswordActivity.this);
                    etEmail.setError("");
                }else {
                    ForgetPassCall();
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        
       
    }

    private void ForgetPassCall() {
        if (Utils.isNetworkAvailable(UserForgetPasswordActivity.this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // pb1 is assigned on the UI thread before onPostExecute dismisses it.
                            pb1 = new ProgressDialog(UserForgetPasswordActivity.this);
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
                        // An empty response shows no message; the dialog is still dismissed below.
                        if (!s.equalsIgnoreCase("")) {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                String message=jsonObject.optString("message");
                                Intent in=new Intent(UserForgetPasswordActivity.this, UserForgetPassVerifyActivity.class);
                                // The server's message is forwarded as "data", and the email is
                                // read from the field again when the reply arrives.
                                in.putExtra("data",message);
                                in.putExtra("email",""+etEmail.getText().toString());
                                startActivity(in);
                            } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + jsonObject.optString("message"), UserForgetPasswordActivity.this);
                            }
                        }
                        // Reached after any parsed reply, including a success value other than
                        // "true" or "false", which closes the dialog without feedback.
                        pb1.dismiss();
                    } catch (Exception e) {
                        // Parse errors and failures in the branches above land here, closing the
                        // dialog and showing a generic toast.
                        pb1.dismiss();
                        e.printStackTrace();
                        Utils.showToast("Something went wrong !", UserForgetPasswordActivity.this);
                    }
                }
            }.execute(new CallRequest().userForgetPass(""+etEmail.getText().toString()));
        } else {
            Utils.showToast("Please Connect to Internet", UserForgetPasswordActivity.this);
        }
    }
}
