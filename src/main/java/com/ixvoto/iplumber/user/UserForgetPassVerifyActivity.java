/*
 * Collects the reset code the user received and, after a short timed wait behind a progress
 * dialog, passes it with the email to the reset-password screen. The wait is a handler task that
 * reposts itself and is removed when the activity is destroyed.
 */
package com.ixvoto.iplumber.user;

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

public class UserForgetPassVerifyActivity extends AppCompatActivity {
    public EditText etCode;
    public TextView tvContinue;
    public ImageView imgBack;
    public ProgressDialog pb1;
    /**
     * email comes from the "email" extra and is forwarded unchanged together with the entered
     * code.
     */
    public String code="",email="";
    public Handler mHandler;
    public Runnable run;
    /**
     * Step counter for the timed wait; each run adds 10 until it reaches 120.
     */
    public int i = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_forgetpass_verify);
        imgBack = findViewById(R.id.imgBack);
        etCode = findViewById(R.id.etCode);
        tvContinue = findViewById(R.id.tvContinue);

        code=getIntent().getStringExtra("data");
        email=getIntent().getStringExtra("email");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only marks an error and starts no wait.
                if (etCode.getText().toString().equalsIgnoreCase("")){
                    etCode.setError("");
                }else {
                    // The dialog is created on the first tap and reused on later taps.
                    if (pb1 == null) {
                        pb1 = new ProgressDialog(UserForgetPassVerifyActivity.this);
                        pb1.setMessage("Please wait");
                        pb1.setCancelable(true);
                        pb1.show();
                    } else {
                        pb1.setMessage("Please wait");
                        pb1.setCancelable(true);
                        pb1.show();
                    }
                    // Keeps the progress dialog up for a short delay before handing the entered code
                    // on; the server checks it with the new password
                    run = new Runnable() {
                        @Override
                        public void run() {
                            // Trace: the first run comes 200 ms after the tap with i at 0. Runs at
                            // i = 0, 10, …, 110 each add 10 and repost, and the thirteenth run
                            // sees 120, about 2.6 s after the tap. i is never reset, so a later
                            // tap reaches this branch on its first run.
                            if (i == 120) {
                                if (pb1 != null) {
                                    if (pb1.isShowing()) {
                                        pb1.dismiss();
                                    }
                                }
                                // The field is checked again because the dialog is cancelable and
                                // the user can clear the field during the wait.
                                if (!etCode.getText().toString().equalsIgnoreCase("")){
                                    Intent intent=new Intent(UserForgetPassVerifyActivity.this, UserResetPasswordActivity.class);
                                    intent.putExtra("email",email);
                                    intent.putExtra("code",etCode.getText().toString());
                                    startActivity(intent);
                                    // finish removes this screen, so back from the reset screen
                                    // does not return here.
                                    finish();

                                }else {
                                    etCode.setText("");
                                    etCode.requestFocus();
                                    Utils.showToast("Invalid code !",UserForgetPassVerifyActivity.this);
                                }

                            } else {
                                i = i + 10;
                                mHandler.postDelayed(run, 200);
                            }
                        }
                    };
                    mHandler = new Handler();
                    mHandler.postDelayed(run, 200);
                }


            }
        });




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removes a pending run so the chain cannot start the reset screen or touch views
            // after the activity is destroyed.
            mHandler.removeCallbacks(run);
        }
    }
}
