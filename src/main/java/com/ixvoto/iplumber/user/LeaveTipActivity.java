/*
 * Lets the user rate a plumber, leave a comment and optionally pay a tip. The rating bar keeps a
 * whole-star value in rat, and Continue posts it with the comment through addComment, closing the
 * screen on success. Tapping the tip area opens a dialog for the amount and starts the payment
 * screen with request code 257. When that screen returns RESULT_OK, onActivityResult passes its
 * transaction id, together with the stored tipAmount, to addPlumberTip. Both requests share the
 * progress dialog in pb1.
 */
package com.ixvoto.iplumber.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xlhratingbar_lib.XLHRatingBar;
import com.ixvoto.iplumber.Model.Plumber;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.SimpleRatingView5;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONObject;

public class LeaveTipActivity extends AppCompatActivity {

    public TextView tvContinue;
    public XLHRatingBar xlhRatingBar5;
    public ImageView imgBack;
    public EditText etComment;
    public TextView etName;
    /**
     * Starts at 1, so a comment sent without touching the bar carries a rating of 1; the same
     * value is pushed into the bar when the screen is built.
     */
    public float rat = 1;
    String plumberId;
    private String name;
    /**
     * Empty until the tip dialog is accepted; written by the dialog's proceed button and read by
     * addPlumberTip once payment returns.
     */
    private String tipAmount = "";
    private LinearLayout tipLayout;
    private Plumber pBean;
    public ProgressDialog pb1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_tip);

        // Intent extras are reused as keys: EXTRA_TEXT holds the plumber id and EXTRA_PACKAGE_NAME
        // the Plumber object, which is forwarded to the payment screen.
        plumberId = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        pBean = (Plumber) getIntent().getSerializableExtra(Intent.EXTRA_PACKAGE_NAME);

        xlhRatingBar5 = findViewById(R.id.ratingBar5);
        xlhRatingBar5.setNumStars(5);
        xlhRatingBar5.setRating(rat);
        xlhRatingBar5.setRatingView(new SimpleRatingView5());

        xlhRatingBar5.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(float rating, int ratingOri) {
                // Rounds a fractional rating up to a whole star, e.g. 2.5 becomes 3.0, while 3.0
                // stays 3.0.
                rat = (float) Math.ceil(rating);
            }
        });


        tipLayout = findViewById(R.id.lyTip);
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_tip, null);
                final EditText edtTip = dialogView.findViewById(R.id.edtTip);
                final AlertDialog.Builder dialog = new AlertDialog.Builder(LeaveTipActivity.this, R.style.DialogTheme)
                        .setTitle(R.string.app_name)
                        .setView(dialogView)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only an empty field is rejected; text of only spaces passes and
                                // is stored as an empty string after the trim below.
                                if (TextUtils.isEmpty(edtTip.getText())) {
                                    Toast.makeText(LeaveTipActivity.this, getString(R.string.error_tip), Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(LeaveTipActivity.this, UserPayForVideoCallActivity.class);
                                    intent.putExtra("data", pBean);
                                    // Flag "1" marks this launch as the tip route; the profile
                                    // screen sends "0" for its call route.
                                    intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "1");
                                    // 257 is the code onActivityResult checks before recording the
                                    // tip.
                                    startActivityForResult(intent, 257);
                                    // Storing the amount after the launch still works, because the
                                    // payment result only arrives later through onActivityResult,
                                    // which is where tipAmount is read.
                                    tipAmount = edtTip.getText().toString().trim();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                dialog.create().show();
            }
        });
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etComment = findViewById(R.id.etComment);
        etName = findViewById(R.id.etName);
        tvContinue = findViewById(R.id.tvContinue);
        name = getIntent().getStringExtra(Intent.EXTRA_REFERRER_NAME);

        // Prefills the name only when the caller sent a non-empty one; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(name)) {
            etName.setText(name);
        }


        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });


    }

    /**
     * Posts plumberId, the current rat and the comment text, then reacts to the JSON reply on the
     * main thread.
     */
    private void addComment() {
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {

                @Override
                protected void onPreExecute() {
                    // Creates and shows the progress dialog on the UI thread, and stores it in pb1
                    // so onPostExecute can close it.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            pb1 = new ProgressDialog(LeaveTipActivity.this);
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
                        // An empty reply skips parsing but still reaches the dismiss below; a null
                        // reply throws here and the catch dismisses the dialog instead.
                        if (!result.equalsIgnoreCase("")) {

                            JSONObject jsonObject = new JSONObject(result);
                            // optString yields an empty string for a missing key, so a reply
                            // without "success" matches neither branch and shows no toast.
                            if (jsonObject.optString("success")
                                    .equalsIgnoreCase("true")) {

                                Utils.showToast("" + jsonObject.optString("message"),
                                        LeaveTipActivity.this);
                                // Closes the screen only on success; on failure it stays open with
                                // the comment intact so it can be sent again.
                                finish();
                            } else if (jsonObject.optString("success")
                                    .equalsIgnoreCase("false")) {

                                Utils.showToast("" + jsonObject.optString("message"),
                                        LeaveTipActivity.this);
                            }

                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().addRatingComment(plumberId, "" + (rat), ""
                    + etComment.getText().toString()));
        } else {
            Utils.showToast("Please Connect to Internet", this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed so that a cancelled payment or another request code does not
        // record a tip.
        if (resultCode == RESULT_OK && requestCode == 257) {
            addPlumberTip(data.getStringExtra(Intent.EXTRA_TEXT));
        }
    }


    /**
     * Sends the plumber id, the EXTRA_REFERRER extra from the launching intent, the tip amount and
     * the payment transaction id; unlike addComment it leaves the screen open on success.
     */
    private void addPlumberTip(String transactionId) {
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {

                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            pb1 = new ProgressDialog(LeaveTipActivity.this);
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
                        if (!result.equalsIgnoreCase("")) {

                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("success")
                                    .equalsIgnoreCase("true")) {

                                Utils.showToast("" + jsonObject.optString("message"),
                                        LeaveTipActivity.this);

                            } else if (jsonObject.optString("success")
                                    .equalsIgnoreCase("false")) {

                                Utils.showToast("" + jsonObject.optString("message"),
                                        LeaveTipActivity.this);
                            }

                        }
                        // Reached after both the success and failure toasts and after an empty
                        // reply, so the dialog opened in onPreExecute is always closed.
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().addPlumberTip(plumberId,
                    getIntent().getStringExtra(Intent.EXTRA_REFERRER), tipAmount, transactionId));
        } else {
            Utils.showToast("Please Connect to Internet", this);
        }
    }
}
