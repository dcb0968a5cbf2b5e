/*
 * Second step of password recovery: checks that a code was typed, keeps a progress dialog up for a
 * fixed delay, then sends the email and the typed code to PlumberResetPasswordActivity and closes.
 * The email and the server's code arrive as intent extras from the previous screen. The delay is a
 * Runnable that reposts itself on a Handler and counts ticks in the field i. The click listener
 * starts it, the Runnable advances it, and onDestroy cancels any pending tick.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.Utils;

public class PlumberForgetPassVerifyActivity extends AppCompatActivity {
    public EditText etCode;
    public ImageView imgBack;
    public TextView tvContinue;
    public ProgressDialog pb1;

    public Runnable run;
    public Handler mHandler;
    /**
     * Tick counter for the delay loop. It starts at 0, gains 10 per tick and is never reset, and
     * the loop ends only when it equals 120 exactly.
     */
    public int i = 0;

    /**
     * Filled from the "data" and "email" extras in onCreate. getStringExtra returns null if the
     * starting intent left one out.
     */
    public String code = "";
    public String email = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_forgetpass_verify);

        imgBack    = findViewById(R.id.imgBack);
        etCode     = (EditText)  findViewById(R.id.etCode);
        tvContinue = (TextView)  findViewById(R.id.tvContinue);

        code  = getIntent().getStringExtra("data");
        email = getIntent().getStringExtra("email");

        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }});

        tvContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // An empty field only gets an error marker; no dialog or timer starts.
                if (etCode.getText().toString().equalsIgnoreCase("")) {
                    etCode.setError("");
                } else {

                    // The dialog is created on the first click and reused after that, with its
                    // message and cancelable flag set again each time.
                    if (pb1 == null) {
                        pb1 = new ProgressDialog(PlumberForgetPassVerifyActivity.this);
                        pb1.setMessage("Please wait");
                        // Cancelling the dialog does not remove the pending Runnable, so the
                        // screen still moves on when the count is reached.
                        pb1.setCancelable(true);
                        pb1.show();
                    } else {
                        pb1.setMessage("Please wait");
                        pb1.setCancelable(true);
                        pb1.show();
                    }

                    // Keeps the progress dialog up for a short delay before the code is handed on;
                    // the server checks it with the new password
                    run = new Runnable() {
                        public void run() {
                            // Trace: the first tick, 200 ms after the click, sees i = 0 and steps
                            // it to 10. The 13th tick, about 2.6 s after the click, sees 120 and
                            // ends the loop.
                            if (i == 120) {
                                if (pb1 != null && pb1.isShowing()) {
                                    pb1.dismiss();
                                }

                                // The field is checked again because it can be cleared while the
                                // dialog waits.
                                if (etCode.getText().toString().equalsIgnoreCase("")) {
                                    etCode.setText("");
                                    etCode.requestFocus();
                                    Utils.showToast("Invalid code !", PlumberForgetPassVerifyActivity.this);
                                } else{
                                    Intent intent = new Intent(PlumberForgetPassVerifyActivity.this, PlumberResetPasswordActivity.class);
                                    intent.putExtra("email",email);
                                    intent.putExtra("code",etCode.getText().toString());
                                    startActivity(intent);
                                    // Finishing removes this screen from the back stack, so going
                                    // back from the reset screen skips it.
                                    finish();
                                }

                            } else {
                                i = i + +10;
                                // Reposts itself on the same Handler, giving one tick every 200
                                // ms.
                                mHandler.postDelayed(run, 200);
                            }
                        }
                    };
                    // A Handler built with no arguments uses the looper of the thread running
                    // onClick, the main thread, so the Runnable can touch views.
                    mHandler = new Handler();
                    mHandler.postDelayed(run, 200);
                }
            }});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops a pending tick so the Runnable cannot start the next screen or touch views
            // after this activity is gone.
            mHandler.removeCallbacks(run);
        }
    }
}
