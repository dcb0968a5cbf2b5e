/*
 * Shows the user's profile form, loads its current values from the server as soon as the screen is
 * created, and sends edited values back when Continue is pressed. Loading and saving each run an
 * AsyncHttpRequest with a request built by CallRequest. Each shows the shared pb1 progress dialog
 * until its response is handled. The Continue handler checks fields top to bottom and calls
 * UpdateProfile only once every check passes. Responses are JSON objects whose "success" text
 * decides between filling the form and showing the server's message.
 */
package com.ixvoto.iplumber.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {

    public ImageView imgBack;
    /**
     * Form fields are filled by getUserProfile from the first entry of the response's details
     * array and are read back by UpdateProfile when the profile is saved.
     */
    public EditText etEmail, etPass, etMobile, etState, etZipCode, etAddress, etCity, etName;
    public TextView tvContinue;
    /**
     * Holds the dialog of the most recent request. It is created in each onPreExecute and
     * dismissed in the matching onPostExecute, on both the normal path and the exception path.
     */
    public ProgressDialog pb1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        etEmail = findViewById(R.id.etEmail);
        etPass = findViewById(R.id.etPass);
        etMobile = findViewById(R.id.etMobile);
        etState = findViewById(R.id.etState);
        etZipCode = findViewById(R.id.etZipCode);
        etAddress = findViewById(R.id.etAddress);
        etCity = findViewById(R.id.etCity);
        etName = findViewById(R.id.etName);

        tvContinue = findViewById(R.id.tvContinue);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs during onCreate, so the form is populated without any user action. The
        // non-cancelable dialog blocks input until the response has been handled.
        getUserProfile();

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure, which alone gets an inline
                // error. For example, with name, address and city filled and a blank zip code,
                // only etZipCode is marked. Values are trimmed first, so input of only spaces
                // counts as empty.
                if (etName.getText().toString().trim().equalsIgnoreCase("")) {
                    etName.setError("Enter Name");
                } else if (etAddress.getText().toString().trim().equalsIgnoreCase("")) {
                    etAddress.setError("Enter Address");
                } else if (etCity.getText().toString().trim().equalsIgnoreCase("")) {
                    etCity.setError("Enter City");
                } else if (etZipCode.getText().toString().trim().equalsIgnoreCase("")) {
                    etZipCode.setError("Enter Zipcode");
                } else if (etState.getText().toString().trim().equalsIgnoreCase("")) {
                    etState.setError("Enter State");
                } else if (etMobile.getText().toString().trim().equalsIgnoreCase("")) {
                    etMobile.setError("Enter Mobile");
                } else if (etMobile.getText().toString().trim().length() < 8) {
                    etMobile.setError("Enter Valid Mobile");
                } else if (etEmail.getText().toString().trim().equalsIgnoreCase("")) {
                    etEmail.setError("Enter Email");
                } else if (etPass.getText().toString().trim().equalsIgnoreCase("")) {
                    etPass.setError("Enter Password");
                } else if (etPass.getText().toString().trim().length() < 6) {
                    etPass.setError("Please Enter Minimum 6 Digit Password");
                } else {
                    UpdateProfile();
                }
            }
        });

    }

    /**
     * Sends the validated form only when a network connection is reported. Otherwise it shows a
     * toast and makes no request.
     */
    private void UpdateProfile() {

        if (Utils.isNetworkAvailable(UserProfileActivity.this)) {

            // The request is built from trimmed field values in the order name, address, zip code,
            // city, state, mobile, password. The email is validated but is not among them.
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    // Posted to the UI thread so the dialog is built and shown there, whichever
                    // thread calls onPreExecute.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(UserProfileActivity.this);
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
                        // A null response throws here and lands in the catch, which dismisses the
                        // dialog. An empty string skips parsing and just dismisses the dialog with
                        // no message.
                        if (!s.equalsIgnoreCase("")) {
                            JSONObject jObj = new JSONObject(s);

                            // The "success" flag is compared as text ignoring case, so "true" and
                            // "TRUE" both match. If the key is missing, optString gives "" and
                            // neither branch shows anything.
                            if (jObj.optString("success").equalsIgnoreCase("true")) {

                                Utils.showToast("" + jObj.optString("message"), UserProfileActivity.this);

                            } else if (jObj.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + jObj.optString("message"), UserProfileActivity.this);
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().updateUserProfile(etName.getText().toString().trim(), etAddress.getText().toString().trim(),
                    etZipCode.getText().toString().trim(), etCity.getText().toString().trim(), etState.getText().toString().trim(),
                    etMobile.getText().toString().trim(), etPass.getText().toString().trim()));

        } else {
            Utils.showToast("Please Connect to Internet", this);
        }
    }

    private void getUserProfile() {

        if (Utils.isNetworkAvailable(UserProfileActivity.this)) {

            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(UserProfileActivity.this);
                            pb1.setMessage("Please wait...");
                            pb1.setCancelable(false);
                            pb1.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        if (!s.equalsIgnoreCase("")) {
                            JSONObject jObj = new JSONObject(s);

                            if (jObj.optString("success").equalsIgnoreCase("true")) {
                                // getJSONArray throws if "details" is absent, which drops into the
                                // catch and shows the generic error toast. An empty array leaves
                                // every field as it was.
                                JSONArray jarray = jObj.getJSONArray("details");
                                JSONObject jobj1;
                                if (jarray.length() > 0) {
                                    jobj1 = jarray.getJSONObject(0);

                                    // optString yields "" for a missing key, so that field is set
                                    // to empty text. The server's "pincode" value fills etZipCode.
                                    etEmail.setText("" + jobj1.optString("email"));
                                    etPass.setText("" + jobj1.optString("password"));
                                    etMobile.setText("" + jobj1.optString("mobile"));
                                    etState.setText("" + jobj1.optString("state"));
                                    etZipCode.setText("" + jobj1.optString("pincode"));
                                    etAddress.setText("" + jobj1.optString("address"));
                                    etCity.setText("" + jobj1.optString("city"));
                                    etName.setText("" + jobj1.optString("name"));

                                    PhoneNumberUtils.formatNumber(etMobile.getText().toString());
                                }
                            } else if (jObj.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + jObj.optString("message"), UserProfileActivity.this);
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                        // Unlike a failed save, a failure while loading also shows the user a
                        // generic toast.
                        Utils.showToast("Something went wrong !", UserProfileActivity.this);
                    }
                }
            }.execute(new CallRequest().getUserProfile());

        } else {
            Utils.showToast("Please Connect to Internet", this);
        }
    }
}
