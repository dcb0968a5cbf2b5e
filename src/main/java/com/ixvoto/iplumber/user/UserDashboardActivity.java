/*
 * Shows the signed-in user's home screen, where four tiles open search, favourites, payment
 * history and profile, and a logout link ends the session. On creation it copies the stored user
 * id into Constant.userId and fetches the payment keys once. On every resume it runs a device
 * check, and a "false" reply leaves logout as the only way on. Logout and the device check derive
 * the same mode string from the stored login mode. A successful logout wipes the session
 * preferences before restarting at the mode chooser, and leaving by back takes two presses within
 * two seconds.
 */
package com.ixvoto.iplumber.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoto.iplumber.ChooseModeActivity;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDashboardActivity extends AppCompatActivity implements View.OnClickListener{
    public TextView tvLogout;
    public SharedPreferences pref;
    public View  lnSearch, lnFavPlumber, lnPaymentSetting, lnProfile;
    /**
     * Created afresh in getLogout's pre-execute step and dismissed in its result handler; the
     * other requests on this screen show no dialog.
     */
    public ProgressDialog pb1;
    /**
     * Set by the first back press and cleared by a delayed task two seconds later; a second press
     * while it is true lets the activity close.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_dashboard);
        // Opened before anything reads it, because the id below, the logout request and the device
        // check all use this preferences file.
        pref = getSharedPreferences(Constant.pref, Context.MODE_PRIVATE);
        // Copied into a shared static because checkDevice reads Constant.userId rather than the
        // preferences; an empty string is used when no id is stored.
        Constant.userId = pref.getString(Constant.UIdKEY,"");
        tvLogout=findViewById(R.id.tvLogout);
        lnSearch=findViewById(R.id.search);
        lnFavPlumber=findViewById(R.id.favorite);
        lnPaymentSetting=findViewById(R.id.payments);
        lnProfile=findViewById(R.id.profile);

        lnSearch.setOnClickListener(this);
        lnFavPlumber.setOnClickListener(this);
        lnPaymentSetting.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        lnProfile.setOnClickListener(this);

        // Runs once per creation, unlike the device check in onResume, so the payment keys are
        // fetched again only if the activity is recreated.
        getStripeCall();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a rejected session is noticed whenever the user
        // comes back, not just at launch.
        checkDevice();
    }

    @Override
    public void onClick(View v) {
        // Each tile's view id picks the target screen; ids not listed fall through to default and
        // do nothing.
        switch (v.getId()) {
            case R.id.search:
                startActivity(new Intent(UserDashboardActivity.this,UserSearchActivity.class));
                break;
            case R.id.favorite:
                startActivity(new Intent(UserDashboardActivity.this,UserFavouritePlumberActivity.class));
                break;
            case R.id.payments:
                startActivity(new Intent(UserDashboardActivity.this,UserPayHistoryActivity.class));
                break;
            case R.id.profile:
                startActivity(new Intent(UserDashboardActivity.this,UserProfileActivity.class));
                break;
            case R.id.tvLogout:
                getLogout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // After 2000 ms the flag is cleared, so a second press later than that only shows the
        // toast again instead of exiting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Local state is cleared only after the server replies "true"; without a connection nothing is
     * sent or cleared.
     */
    private void getLogout() {
        if (Utils.isNetworkAvailable(UserDashboardActivity.this)) {
            final String mode;
            // Maps the stored login mode to the request's mode string: a stored 1 sends "2", and 0
            // (the default when nothing is stored) or any other value sends "1".
            int mod=pref.getInt(Constant.loginMode, 0);
            if (mod==1){
                mode="2";
            }
            else {
                mode="1";
            }
            new AsyncHttpRequest(){
                @Override
                protected void onPreExecute() {
                    // onPostExecute dismisses pb1 without a null check, so it relies on this task
                    // having assigned the dialog first.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb1 = new ProgressDialog(UserDashboardActivity.this);
                                    pb1.setMessage("Please wait...");
                                    pb1.setCancelable(false);
                                    pb1.show();
                                }
                            });
                        }
                    });
                }
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    pb1.dismiss();
                    System.out.println("result :" + s);
                    try {
                        JSONObject jOb = new JSONObject(s);
                        // Only a success value of "true" (any letter case) logs out locally; any
                        // other value keeps the session and shows the server's message, and
                        // unparsable text lands in the catch.
                        if (jOb.optString("success").equalsIgnoreCase("true")) {
                            SharedPreferences.Editor editor=pref.edit();
                            // Clears the login flag, user id and login mode together so the next
                            // start sees no session; commit writes them synchronously before the
                            // new screen starts.
                            editor.putBoolean(Constant.isLogin, false);
                            editor.putString(Constant.UIdKEY,"");
                            editor.putInt(Constant.loginMode,0);
                            editor.commit();
                            Intent in2=new Intent(UserDashboardActivity.this,ChooseModeActivity.class);
                            in2.setAction(Intent.ACTION_MAIN);
                            in2.addCategory(Intent.CATEGORY_HOME);
                            // Each setFlags call replaces the flags set before it, so only the
                            // last call's NEW_TASK and CLEAR_TASK take effect, clearing the task
                            // so back cannot return to the dashboard.
                            in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(in2);
                            finish();
                        } else {
                            Utils.showToast("" + jOb.optString("message"), UserDashboardActivity.this);
                        }
                    } catch (Exception e) {
                        // Any exception, including an unparsable response, keeps the session and
                        // shows a generic toast; the dialog was already dismissed above.
                        e.printStackTrace();
                        Utils.showToast("Something went wrong !", UserDashboardActivity.this);
                    }

                }
            }.execute(new CallRequest().getLogout(pref.getString(Constant.UIdKEY,""),mode));
        } else {
            Utils.showToast("Please Connect to Internet", UserDashboardActivity.this);
        }
    }

    /**
     * Posts the current id, mode and FCM token, and shows a logout prompt when the server answers
     * "false".
     */
    private void checkDevice() {
        if (Utils.isNetworkAvailable(UserDashboardActivity.this)) {
            final String mode;
            // Same mapping as in getLogout: a stored 1 sends "2", anything else sends "1".
            int mod=pref.getInt(Constant.loginMode, 0);
            if (mod==1){
                mode="2";
            }
            else {
                mode="1";
            }
            // The request carries Constant.userId, the mode string and the stored FCM token, which
            // is empty when none is saved; no progress dialog is shown.
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    System.out.println("result :" + s);
                    try {
                        JSONObject jOb = new JSONObject(s);
                        // Only an explicit "false" triggers the prompt; "true", other values or a
                        // parse failure leave the user on the dashboard silently.
                        if (jOb.optString("success").equalsIgnoreCase("false")) {
                            // The dialog cannot be cancelled and has only a Logout button, so the
                            // user's sole way on is to end the session through getLogout.
                            new AlertDialog.Builder(UserDashboardActivity.this,R.style.DialogTheme)
                                    .setMessage("You might be login in another device.")
                                    .setCancelable(false)
                                    .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.dismiss();
                                            getLogout();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.execute(new CallRequest().checkDevice(Constant.userId, mode,pref.getString(Constant.FCMToken,"")));
        } else {
            Utils.showToast("Please Connect to Internet", UserDashboardActivity.this);
        }
    }

    /**
     * Fetches the payment keys; failures are only printed, so Constant keeps whatever values it
     * already held.
     */
    private void getStripeCall() {
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    System.out.println("result :" + s);
                    try {
                        // An empty response is skipped with no message; otherwise it must parse as
                        // JSON or the catch only prints the trace.
                        if (!s.equalsIgnoreCase("")) {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                JSONArray jsonArray=jsonObject.getJSONArray("details");
                                // Only the first entry of details is read; its publish_key and
                                // secret_key go into static fields on Constant for other screens,
                                // and missing keys become empty strings through optString.
                                if (jsonArray!=null&&jsonArray.length()>0){
                                    JSONObject c = jsonArray.getJSONObject(0);
                                    Constant.stripe_publishkey=c.optString("publish_key");
                                    Constant.stripe_secretkey=c.optString("secret_key");
                                }
                            }else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + jsonObject.optString("message"), UserDashboardActivity.this);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getStripe());

        } else {
            Utils.showToast("Please Connect to Internet", UserDashboardActivity.this);
        }
    }

}
