/*
 * Collects a new user's details, checks them in a fixed order and submits a signup request built
 * by CallRequest, together with the FCM token stored in shared preferences. If the JSON response
 * has "success" equal to "true", it saves the returned user id, name and mobile plus a logged-in
 * flag to those preferences and to Constant.userId. It then opens UserDashboardActivity in a fresh
 * task. The pb1 progress dialog blocks input from the start of the request until the response is
 * handled.
 */
package com.ixvoto.iplumber.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRegisterActivity extends AppCompatActivity {

    View imgBack;
    public TextView tvContinue;
    public EditText etEmail, etPass, etMobile, etState, etZipCode, etAddress, etCity, etName;
    public ProgressDialog pb1;
    /**
     * Preferences file named by Constant.pref. It is read for the token in onCreate and written
     * after a successful signup.
     */
    public SharedPreferences pref;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    String refreshedToken = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        pref = getSharedPreferences(Constant.pref, Context.MODE_PRIVATE);

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvContinue = findViewById(R.id.tvContinue);
        etEmail = findViewById(R.id.etEmail);
        etPass = findViewById(R.id.etPass);
        etMobile = findViewById(R.id.etMobile);
        etState = findViewById(R.id.etState);
        etZipCode = findViewById(R.id.etZipCode);
        etAddress = findViewById(R.id.etAddress);
        etCity = findViewById(R.id.etCity);
        etName = findViewById(R.id.etName);

        // Read once when the screen is created. If no token has been saved, the request carries
        // the empty default.
        refreshedToken = pref.getString(Constant.FCMToken, "");

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first failing check wins and later fields are not examined. For example,
                // with a blank email and a short password, only the email error shows. Values are
                // trimmed, so spaces alone count as blank.
                if (etName.getText().toString().trim().equalsIgnoreCase("")) {
                    etName.setError("Please Enter Name");
                } else if (etAddress.getText().toString().trim().equalsIgnoreCase("")) {
                    etAddress.setError("Please Enter Address");
                } else if (etCity.getText().toString().trim().equalsIgnoreCase("")) {
                    etCity.setError("Please Enter City");
                } else if (etZipCode.getText().toString().trim().equalsIgnoreCase("")) {
                    etZipCode.setError("Please Enter Zipcode");
                } else if (etState.getText().toString().trim().equalsIgnoreCase("")) {
                    etState.setError("Please Enter State");
                } else if (etMobile.getText().toString().trim().equalsIgnoreCase("")) {
                    etMobile.setError("Please Enter Mobile Number");
                } else if (etMobile.getText().toString().trim().length() < 8) {
                    etMobile.setError("Please Enter valid Mobile Number");
                } else if (etEmail.getText().toString().trim().equalsIgnoreCase("")) {
                    etEmail.setError("Please Enter Email Address");
                } else if (!etEmail.getText().toString().trim().matches(emailPattern)) {
                    etEmail.setError("Please Enter Proper Email Address");
                } else if (etPass.getText().toString().trim().equalsIgnoreCase("")) {
                    etPass.setError("Please Enter Password");
                } else if (etPass.getText().toString().trim().length() < 6) {
                    etPass.setError("Please Enter Minimum 6 Digit Password");
                } else {
                    SignUpCall();
                }

            }
        });

    }

    /**
     * Skips the request and shows a toast when no network is reported.
     */
    private void SignUpCall() {

        if (Utils.isNetworkAvailable(UserRegisterActivity.this)) {

            // Signup arguments go in the order name, city, address, zip code, state, mobile,
            // email, password, stored token. This differs from the order used by the profile
            // update request.
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    // The dialog is created on the UI thread and cannot be cancelled, so the form
                    // cannot be submitted again while the request is waiting.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(UserRegisterActivity.this);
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
                        // the generic error. An empty response only closes the dialog.
                        if (!s.equalsIgnoreCase("")) {
                            JSONObject jObj = new JSONObject(s);

                            if (jObj.optString("success").equalsIgnoreCase("true")) {

                                SharedPreferences.Editor edt = pref.edit();
                                JSONArray jarray = jObj.getJSONArray("details");
                                JSONObject jobj1;

                                // User fields are stored only when details has an entry, but the
                                // logged-in flag below is set either way. So an empty array still
                                // leads to the dashboard with no id saved.
                                if (jarray != null && jarray.length() > 0) {
                                    jobj1 = jarray.getJSONObject(0);

                                    // The id is kept in the static Constant.userId for the running
                                    // process and is also persisted under UIdKEY.
                                    Constant.userId = jobj1.optString("id");
                                    edt.putString(Constant.UIdKEY, Constant.userId);
                                    edt.putInt(Constant.loginMode, 1);
                                    edt.putString(Constant.userName, "" + jobj1.optString("name"));
                                    edt.putString(Constant.userMobile, "" + jobj1.optString("mobile"));

                                }

                                edt.putBoolean(Constant.isLogin, true);

                                // commit writes synchronously, so the values are persisted before
                                // the dashboard is started.
                                edt.commit();

                                Intent intent = new Intent(UserRegisterActivity.this, UserDashboardActivity.class);
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // NEW_TASK with CLEAR_TASK launches the dashboard as the root of a
                                // fresh task, so Back cannot return to registration.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // Reports success to whichever activity started this one for a
                                // result.
                                setResult(RESULT_OK);
                                finish();

                            } else if (jObj.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + jObj.optString("message"), UserRegisterActivity.this);
                            }
                        }
                        // Reached on every path without an exception, so the dialog is closed
                        // whether signup succeeded or the server refused it.
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                        Utils.showToast("Something went wrong !", UserRegisterActivity.this);
                    }
                }
            }.execute(new CallRequest().getUserSignup(etName.getText().toString().trim(), etCity.getText().toString().trim(),
                    etAddress.getText().toString().trim(), etZipCode.getText().toString().trim(),
                    etState.getText().toString().trim(), etMobile.getText().toString().trim(), etEmail.getText().toString().trim(),
                    etPass.getText().toString().trim(), refreshedToken));

        } else {
            Utils.showToast("Please Connect to Internet", UserRegisterActivity.this);
        }
    }
}
