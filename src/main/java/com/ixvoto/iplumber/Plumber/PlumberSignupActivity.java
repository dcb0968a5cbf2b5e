/*
 * Registers a plumber account from a form. When Continue is tapped, the fields are checked in a
 * fixed order and only the first failing one is flagged. Only when all checks pass does SignUpCall
 * post the trimmed fields, the FCM token read in onCreate and the chosen language ids through
 * AsyncHttpRequest. A success response writes the user id, login mode 2 and the login flag to the
 * shared preferences, then leads to ChooseModeActivity. PriceActivity, opened with request code 1,
 * can fill the call-rate field through onActivityResult.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoto.iplumber.ChooseModeActivity;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlumberSignupActivity extends AppCompatActivity {

    public EditText etEmail,etPass,etMobile,etState,etZipCode,etAddress,etCompanyName,etName,etStateLicense,etCallRate;
    public TextView tvContinue;
    View imgBack,price;
    CheckBox chkEnglish,chkSpanish,chkHindi;
    public SharedPreferences pref;
    /**
     * Used only by showSpinner and dismissed in onPause; the sign-up request uses pb1 instead.
     */
    private ProgressDialog mSpinner;
     public ProgressDialog pb1;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * Stays empty if no token was saved under Constant.FCMToken, and is sent as it is with the
     * sign-up request.
     */
    String refreshedToken="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_signup);

        pref = getSharedPreferences(Constant.pref, MODE_PRIVATE);
        tvContinue =findViewById(R.id.tvContinue);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        price = findViewById(R.id.price);
        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks before it copies the chosen
                // price into etCallRate.
                startActivityForResult(new Intent(PlumberSignupActivity.this,PriceActivity.class),1);
            }
        });
        etEmail = findViewById(R.id.etEmail);
        etPass = findViewById(R.id.etPass);
        etMobile = findViewById(R.id.etMobile);
        etState = findViewById(R.id.etState);
        etZipCode = findViewById(R.id.etZipCode);
        etAddress = findViewById(R.id.etAddress);
        etCompanyName = findViewById(R.id.etCompanyName);
        etName = findViewById(R.id.etName);
        etStateLicense = findViewById(R.id.etStateLicense);
        etCallRate = findViewById(R.id.etCallRate);


        chkEnglish=findViewById(R.id.checkEnglish);
        chkSpanish=findViewById(R.id.checkSpanish);
        chkHindi=findViewById(R.id.checkHindi);

        refreshedToken = pref.getString(Constant.FCMToken, "");
        Log.i("Tag","Tag token loaded");
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else-if chain stops at the first failing check, so only one field shows an
                // error per tap and SignUpCall runs only when every check passes.
                if(etStateLicense.getText().toString().trim().equalsIgnoreCase("")) {
                    etStateLicense.setError("Please Enter your State Licence");
                }else if (etName.getText().toString().trim().equalsIgnoreCase("")) {
                    etName.setError("Please Enter Name");
                } else if (etCompanyName.getText().toString().trim().equalsIgnoreCase("")) {
                    etCompanyName.setError("Please Enter Company Name");
                } else if (etAddress.getText().toString().trim().equalsIgnoreCase("")) {
                    etAddress.setError("Please Enter Address");
                } else if (etZipCode.getText().toString().trim().equalsIgnoreCase("")) {
                    etZipCode.setError("Please Enter Zipcode");
                } else if (etState.getText().toString().trim().equalsIgnoreCase("")) {
                    etState.setError("Please Enter State");
                } else if (etMobile.getText().toString().trim().equalsIgnoreCase("")) {
                    etMobile.setError("Please Enter Mobile Number");
                } else if(etMobile.getText().toString().trim().length()<8){
                    etMobile.setError("Please Enter valid Mobile Number");
                }else if (etEmail.getText().toString().trim().equalsIgnoreCase("")) {
                    etEmail.setError("Please Enter Email Address");
                } else if (!(etEmail.getText().toString().trim()).matches(emailPattern)) {
                    etEmail.setError("Please Enter Proper Email Address");
                } else if (etPass.getText().toString().trim().equalsIgnoreCase("")) {
                    etPass.setError("Please Enter Password");
                }
                else if (etPass.getText().toString().trim().length() < 6) {
                    etPass.setError("Please Enter Minimum 6 Digit Password");
                } else if (etCallRate.getText().toString().trim().equalsIgnoreCase("")) {
                    etCallRate.setError("Please Enter Your CallRate");
                }
                else if (Integer.parseInt(etCallRate.getText().toString().trim())<10||Integer.parseInt(etCallRate.getText().toString().trim())>100) {
                    etCallRate.setError("Please Enter CallRate Between $10 - $100");
                }
                else if(!chkEnglish.isChecked()&& !chkSpanish.isChecked()&& !chkHindi.isChecked()){
                    Utils.showToast("Please select known language", PlumberSignupActivity.this);
                }
                else
                {

                             SignUpCall();

                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The price comes back as an int extra under EXTRA_TEXT, and 1 is used only if the extra
        // holds no int.
        if(requestCode==1&&resultCode==RESULT_OK){
           if(data.hasExtra(Intent.EXTRA_TEXT)) {
               etCallRate.setText(data.getIntExtra(Intent.EXTRA_TEXT, 1) + "");
           }
        }
    }

    private void SignUpCall() {
        if(Utils.isNetworkAvailable(PlumberSignupActivity.this)){
            // Selected language ids, comma separated
            String languages="";
            if (chkEnglish.isChecked()){
                languages+="1"+",";
            }
            if (chkSpanish.isChecked()){
                languages+="2"+",";
            }
            if (chkHindi.isChecked()){
                languages+="3"+",";
            }
            AsyncHttpRequest obj = new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    // The progress dialog is built on the UI thread and is not cancelable, so the
                    // form cannot be used while the request runs.
                    PlumberSignupActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            pb1 = new ProgressDialog(PlumberSignupActivity.this);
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
                        // With an empty result, no preference or dialog work happens and only the
                        // progress dialog is dismissed.
                        if (!result.equalsIgnoreCase("")) {

                            JSONObject jsonObject=new JSONObject(result);
                            if(jsonObject.optString("success").equalsIgnoreCase("true")) {
                                SharedPreferences.Editor prefsEditor = pref.edit();
                                JSONArray jarray = jsonObject.getJSONArray("details");

                                // The user id and login mode are stored only when the details
                                // array has an entry, but the login flag below is set on every
                                // success.
                                if (jarray != null && jarray.length() > 0){
                                    JSONObject jObj = jarray.getJSONObject(0);
                                    Constant.userId= jObj.optString("id");
                                    prefsEditor.putString(Constant.UIdKEY, Constant.userId);
                                    prefsEditor.putInt(Constant.loginMode,2);
                                }
                                prefsEditor.putBoolean(Constant.isLogin, true);
                                // commit writes at once, so the login state is saved before the
                                // dialog is shown and the user moves to the next screen.
                                prefsEditor.commit();
                                AlertDialog.Builder dialog = new AlertDialog.Builder(PlumberSignupActivity.this,R.style.DialogTheme);
                                dialog.setMessage(jsonObject.optString("message"))
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(PlumberSignupActivity.this,ChooseModeActivity.class);
                                                startActivity(intent);
                                                // RESULT_OK tells whichever screen started this one
                                                // that sign-up succeeded, and finish removes the
                                                // form from the back stack.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }).create().show();
                            }
                            else if (jsonObject.optString("success").equalsIgnoreCase("false"))
                            {
                                Utils.showToast(""+jsonObject.optString("message"),PlumberSignupActivity.this);
                            }


                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                        Utils.showToast("Something went wrong !", PlumberSignupActivity.this);
                    }
                }
            };

            obj.execute(new CallRequest().getPlumberSignup(etName.getText().toString().trim(),etCompanyName.getText().toString().trim(),etAddress.getText().toString().trim(),
                    etZipCode.getText().toString().trim(),etState.getText().toString().trim(),etMobile.getText().toString().trim(),
                    etEmail.getText().toString().trim(),etPass.getText().toString().trim(),etStateLicense.getText().toString().trim(),etCallRate.getText().toString().trim(),refreshedToken,languages.substring(0,languages.length()-1).trim()));
            }
        else {
            Utils.showToast("Please Connect to Internet", this);
                }
    }

    private void showSpinner() {
        mSpinner = new ProgressDialog(this);
        mSpinner.setTitle("Logging in");
        mSpinner.setMessage("Please wait...");
        mSpinner.show();
    }


    private void openPlaceCallActivity() {
        // Writes the same three login values as a successful sign-up, but always stores the
        // current Constant.userId.
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putString(Constant.UIdKEY, Constant.userId);
        prefsEditor.putInt(Constant.loginMode,2);
        prefsEditor.putBoolean(Constant.isLogin, true);
        prefsEditor.commit();

        Intent intent = new Intent(PlumberSignupActivity.this, PlumberDashboardActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Each setFlags call replaces the flags set before it, so the value in effect is NEW_TASK
        // plus CLEAR_TASK, which clears the task and makes the dashboard its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        PlumberSignupActivity.this.finish();
    }
    protected void onPause() {
        // Dismissing here keeps the dialog's window from outliving the activity when it leaves the
        // foreground.
        if (mSpinner != null) {
            mSpinner.dismiss();
        }
        super.onPause();
    }
}
