/*
 * Start screen where the user chooses between hiring a plumber and working as one. Before anything
 * else it begins polling, every 2000 ms, until an FCM token is stored in SharedPreferences,
 * checking network access and Play Services on each attempt. A choice sets selectFlag to 1 (user)
 * or 2 (plumber) and, after 100 ms, opens the matching login screen with request code 257. When
 * that screen returns RESULT_OK for 257, this activity finishes itself.
 */
package com.ixvoto.iplumber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvoto.iplumber.Plumber.PlumberLoginActivity;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;
import com.ixvoto.iplumber.user.UserLoginActivity;

public class ChooseModeActivity extends BaseActivity {

    public SharedPreferences pref;

    public TextView tvNeedPlumber;
    public TextView tvIamPlumber;
    public TextView tvContinue;

    /**
     * 0 means nothing chosen yet, 1 routes to UserLoginActivity and 2 to PlumberLoginActivity.
     */
    public int selectFlag = 0;

    Handler handler;
    Runnable runnable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_mode);
        // The polling runnable is only posted here, and it first runs after onCreate returns, so
        // pref, set on the next line, is ready before checkFCMToken reads it.
        fcmCodding();
        pref = getSharedPreferences(Constant.pref, MODE_PRIVATE);
        tvNeedPlumber = findViewById(R.id.tvNeedPlumber);
        tvIamPlumber = findViewById(R.id.tvIamPlumber);
        tvContinue = findViewById(R.id.tvContinue);

        tvNeedPlumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFlag = 1;
                startActivity();
            }
        });

        tvIamPlumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFlag = 2;
                startActivity();
            }
        });

    }

    private void startActivity() {
        // The 100 ms delay reads selectFlag when it fires, so if both options are tapped within
        // that window, each scheduled start opens the screen for the last choice made.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectFlag == 1) {
                    Intent i = new Intent(ChooseModeActivity.this, UserLoginActivity.class);
                    // Request code 257 is the value onActivityResult checks before finishing this
                    // screen.
                    startActivityForResult(i, 257);
                }
                else if (selectFlag == 2) {
                    Intent i = new Intent(ChooseModeActivity.this, PlumberLoginActivity.class);
                    startActivityForResult(i, 257);
                }
            }
        }, 100);
    }

    /**
     * Builds a runnable that retries checkFCMToken every 2000 ms until it returns true, and posts
     * it once to start it.
     */
    public void fcmCodding() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                boolean complete = checkFCMToken();
                if (complete) {
                    handler.removeCallbacks(runnable);
                } else {
                    handler.postDelayed(runnable, 2000);
                }
            }
        };
        handler.post(runnable);
    }

    /**
     * Returns true only when a non-empty token is already stored or can be fetched and stored;
     * every false result makes the poller try again in 2000 ms.
     */
    boolean checkFCMToken() {
        if (!Utils.isNetworkAvailable(ChooseModeActivity.this)) {
            // With no network the toast is shown again on every retry, so once every 2000 ms until
            // the device is connected.
            Utils.showToast("Please Connect to Internet", ChooseModeActivity.this);
            return false;
        } else if (checkPlayServices()) {
            String token = pref.getString(Constant.FCMToken, "");
            // A stored token ends polling at once, without asking Firebase.
            if (token != null && token.length() > 0) {
                return true;
            } else {
                // FirebaseInstanceId.getToken may return null before registration finishes, which
                // sends control to the retry branch below.
                token = FirebaseInstanceId.getInstance().getToken();
                if (token != null && token.length() > 0) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(Constant.FCMToken, token);
                    // apply writes asynchronously; the in-memory preferences already hold the
                    // token, so the next read sees it.
                    editor.apply();
                    return true;
                } else {
                    Utils.showToast("Token Not Found Please wait", ChooseModeActivity.this);
                    return false;
                }
            }
        } else {
            // Play Services unavailable also means false, so this check runs again on the next
            // retry.
            return false;
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; for a user-resolvable error it also shows
     * Google's error dialog with request code 1, and otherwise it logs that the device is
     * unsupported.
     */
    public boolean checkPlayServices() {
        int MY_REQUEST_CODE = 1;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, MY_REQUEST_CODE).show();
            } else {
                Log.e("MyTagUtil.java", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the login screen opened with code 257 closes this chooser;
        // a cancelled login leaves it open so the user can choose again.
        if (resultCode == RESULT_OK && requestCode == 257) {
            finish();
        }
    }
}
