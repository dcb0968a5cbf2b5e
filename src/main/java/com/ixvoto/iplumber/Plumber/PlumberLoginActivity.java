/*
 * Signs a plumber in. The click handler checks the email and password, and LoginCall sends them
 * along with the push token read from shared preferences. A success reply saves the user id, a
 * login mode and the company name, marks the session as logged in, opens PlumberDashboardActivity
 * and finishes. A failure reply is shown in an alert with the server's message. Sign-up is started
 * for a result with request code 257, and a RESULT_OK from it is passed on to this screen's caller
 * before this screen closes.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlumberLoginActivity extends AppCompatActivity {

    public ProgressDialog pb1;
    public EditText    etEmail,etPass;
    public TextView    tvContinue,tvForgetPass,tvSignup;
    View imgBack;

    /**
     * The push token is loaded once in onCreate from Constant.FCMToken, and LoginCall refuses to
     * run while it is empty.
     */
    public String token = "";
    public SharedPreferences pref;

    /**
     * The same whole-string email pattern as the forgot-password screen; "a@b" fails because it
     * has no dot part.
     */
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_login);

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener()
        { @Override
            public void onClick(View v) {
            onBackPressed();
        }});

        pref      = getSharedPreferences(Constant.pref, MODE_PRIVATE);

        token = pref.getString(Constant.FCMToken,"");

        tvContinue = findViewById(R.id.tvContinue);
        etEmail    = findViewById(R.id.etEmail);
        etPass     = findViewById(R.id.etPass);

        tvSignup     = findViewById(R.id.tvSignup);
        tvForgetPass = findViewById(R.id.tvForgetPass);

        tvContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (etEmail.getText().toString().trim().equalsIgnoreCase("")) {
                    Utils.showToast("Please Enter Email Address", PlumberLoginActivity.this);
                    etEmail.setError("");
                } else if (!etEmail.getText().toString().trim().matches(emailPattern)) {
                    Utils.showToast("Please Enter Proper Email Address", PlumberLoginActivity.this);
                    etEmail.setError("");
                } else if (etPass.getText().toString().equalsIgnoreCase("")) {
                    Utils.showToast("Please Enter Password", PlumberLoginActivity.this);
                    etPass.setError("");
                } else if (etPass.getText().toString().length() < 6) {
                    // The length counts every character, spaces included: "12345" fails and
                    // "123456" passes.
                    Utils.showToast("Please Enter Minimum 6 Digit Password", PlumberLoginActivity.this);
                    etPass.setError("");
                }else{
                    LoginCall();
                }
            }});

        tvSignup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
             // Request code 257 is the one matched in onActivityResult.
             startActivityForResult(new Intent(PlumberLoginActivity.this,PlumberSignupActivity.class),257);
            }});

        tvForgetPass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlumberLoginActivity.this,PlumberForgetPasswordActivity.class));
            }});
    }

    private void LoginCall(){
        // Without a token the user is asked to restart and nothing is sent. The token is only read
        // in onCreate, so it is not fetched again here.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, "Token Not Receive Please Restart App", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Utils.isNetworkAvailable(this)){
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(PlumberLoginActivity.this);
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
                        // An empty reply only closes the dialog. A null reply throws and reaches
                        // the catch.
                        if (!result.equalsIgnoreCase("")) {
                            JSONObject obj = new JSONObject(result);
                            if (obj.optString("success").equalsIgnoreCase("true")){
                                SharedPreferences.Editor editor = pref.edit();

                                // getJSONArray throws if details is missing. A success reply then
                                // goes to the catch with a generic toast, and nothing is saved.
                                JSONArray detaills = obj.getJSONArray("details");
                                // Only the first entry is read. With an empty array the user id
                                // and company are not written, yet isLogin is still set to true
                                // below.
                                if (detaills !=null && detaills.length() > 0){
                                    JSONObject mainobj = detaills.getJSONObject(0);
                                    // The id is set both on the static Constant.userId and in
                                    // preferences under UIdKEY, which PlumberInvoiceActivity later
                                    // reads for its request.
                                    Constant.userId = mainobj.optString("id");
                                    editor.putString(Constant.UIdKEY,Constant.userId);
                                    editor.putInt(Constant.loginMode,2);
                                    editor.putString(Constant.companyName,mainobj.optString("companyname"));
                                }
                                editor.putBoolean(Constant.isLogin, true);
                                // commit writes synchronously, so the values are saved before the
                                // dashboard starts.
                                editor.commit();

                                // Reports success to whichever activity started this one for a
                                // result.
                                setResult(Activity.RESULT_OK);
                                startActivity(new Intent(PlumberLoginActivity.this, PlumberDashboardActivity.class));
                                finish();
                            }else if (obj.optString("success").equalsIgnoreCase("false")){
                                // The alert cannot be cancelled, so only its OK button closes it.
                                new AlertDialog.Builder(PlumberLoginActivity.this,R.style.DialogTheme)
                                        .setMessage(obj.optString("message"))
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                        Utils.showToast("Something went wrong !", PlumberLoginActivity.this);
                    }
                }
            }.execute(new CallRequest().getPlumberLogin(""+etEmail.getText().toString(), ""+etPass.getText().toString(), token));
        }else{
            Utils.showToast("Please Connect to Internet", this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the sign-up request closes this screen, passing RESULT_OK on to
        // its own caller. Any other result leaves the login form open.
        if (resultCode == Activity.RESULT_OK && requestCode == 257){
           setResult(Activity.RESULT_OK);
           finish();
        }
    }
}
