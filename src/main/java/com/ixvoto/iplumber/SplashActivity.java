/*
 * Splash screen that logs the app's signing certificate hashes, waits a few seconds and then
 * routes according to the saved login state. A runnable reposts itself every 200 ms, adding 10 to
 * the counter i each time, and routes when i reaches 150. A saved login with loginMode 1 goes to
 * the user dashboard and loginMode 2 to the plumber dashboard; any other mode, or no saved login,
 * goes to ChooseModeActivity. onDestroy removes the pending runnable so no route is taken after
 * the screen is gone.
 */
package com.ixvoto.iplumber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.ixvoto.iplumber.Plumber.PlumberDashboardActivity;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.user.UserDashboardActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {

    public Runnable run;
    public Handler mHandler;

    public SharedPreferences pref;
    /**
     * Progress counter; it must land exactly on 150, so any new step size has to divide 150 or
     * routing never happens.
     */
    public int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pref = getSharedPreferences(Constant.pref, MODE_PRIVATE);
        try {
            // Logs the Base64 SHA hash of each signing certificate
            final PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ixvoto.iplumber",
                    PackageManager.GET_SIGNATURES);
            // Each signature gives one log line; the catch blocks below only log, so a failure
            // here never stops the splash timer.
            for (final Signature signature : info.signatures) {
                final MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends each logged value with a newline.
                final String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("hash key", hashKey);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (final NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (final Exception e) {
            Log.e("exception", e.toString());
        }

        run = new Runnable() {
            @Override
            public void run() {
                // Trace: runs come at 200, 400 and so on up to 3000 ms and raise i from 0 to 150;
                // the run at 3200 ms sees 150 and routes.
                if (i == 150) {
                    // Every branch calls finish, so pressing back from the next screen does not
                    // return to the splash.
                    if (pref.getBoolean(Constant.isLogin, false)) {
                        int loginMode = pref.getInt(Constant.loginMode, 0);
                        if (loginMode == 1) {
                            startActivity(new Intent(SplashActivity.this, UserDashboardActivity.class));
                            finish();
                        } else if (loginMode == 2) {
                            startActivity(new Intent(SplashActivity.this, PlumberDashboardActivity.class));
                            finish();
                        } else {
                            startActivity(new Intent(SplashActivity.this, ChooseModeActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(SplashActivity.this, ChooseModeActivity.class));
                        finish();
                    }
                } else {
                    i = i + 10;
                    // Uses the mHandler field, which is assigned before the first post, so it is
                    // set by the time this runs.
                    mHandler.postDelayed(run, 200);
                }
            }
        };
        mHandler = new Handler();
        mHandler.postDelayed(run, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left during the delay routes nowhere.
        mHandler.removeCallbacks(run);
    }
}
