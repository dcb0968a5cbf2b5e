/*
 * Shows one plumber's profile, received as the serializable "data" extra: company name, call rate,
 * a read-only star rating, a face icon chosen by rating band, and the photo. Continue asks the
 * server whether the plumber is available and, on success, opens the payment screen with flag "0".
 * The favourite checkbox is first set from the server by checkFavouriteorNot. After that, each
 * toggle sends an add or remove request. The network calls run on AsyncHttpRequest and handle
 * their JSON replies in onPostExecute.
 */
package com.ixvoto.iplumber.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.ixvoto.iplumber.Model.Plumber;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.SimpleRatingViewSmall;
import com.ixvoto.iplumber.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlumberExpandProfileActivity extends AppCompatActivity {
    public ImageView imgBack, imgEmoji;
    public TextView tvContinue, tvError;
    public CheckBox checkb;
    public XLHRatingBar xlhRatingBar5;
    public ProgressDialog pb1;
    public ArrayList<String> rattingArr = new ArrayList<>();
    public ImageView imgProfilePic;
    public TextView tvCompanyName, tvCallRate;

    public Plumber pBean;
    double high = 4.0;
    /**
     * Upper bound of the middle rating band; ratings above this fall into the top band.
     */
    double medium = 3.9;
    double low = 1.0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_expand_profile);

        xlhRatingBar5 = findViewById(R.id.rt);
        imgBack = findViewById(R.id.imgBack);
        imgEmoji = findViewById(R.id.imageView8);
        imgProfilePic = findViewById(R.id.imgProfilePic);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        tvCallRate = findViewById(R.id.tvCallRate);
        tvContinue = findViewById(R.id.tvContinue);
        tvError = findViewById(R.id.tvError);
        checkb = findViewById(R.id.checkb);
        // The profile cannot be built without this object; every later step reads from it.
        pBean = (Plumber) getIntent().getSerializableExtra("data");

        // Concatenating with an empty string turns the value into text, so a null company name is
        // shown as "null".
        tvCompanyName.setText("" + pBean.getCompanyname());
        tvCallRate.setText("$ " + pBean.getCallRate());

        xlhRatingBar5.setNumStars(5);
        xlhRatingBar5.setRatingView(new SimpleRatingViewSmall());
        xlhRatingBar5.setRating(pBean.totalRating);
        // Disabled so the bar only displays the stored rating and cannot be changed here.
        xlhRatingBar5.setEnabled(false);

        // Bands: up to 1.0 uses ic_plumber2, above 1.0 up to 3.9 uses ic_plumber1, above 3.9 uses
        // ic_plumber3; e.g. 3.5 gives ic_plumber1 and 4.0 gives ic_plumber3.
        if (pBean.getTotalRating() <= low) {
            imgEmoji.setImageResource(R.drawable.ic_plumber2);
        } else if (pBean.getTotalRating() <= medium) {
            imgEmoji.setImageResource(R.drawable.ic_plumber1);
        } else {
            imgEmoji.setImageResource(R.drawable.ic_plumber3);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An empty photo URL shows the placeholder directly; otherwise Glide shows the same
        // placeholder while loading and on error, and caches the image on disk.
        if ((pBean.getPhoto().isEmpty())) {
            imgProfilePic.setImageResource(R.drawable.ic_plumber_placeholder);
        } else {
            Glide.with(this).asBitmap().load(pBean.getPhoto())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_plumber_placeholder)
                            .error(R.drawable.ic_plumber_placeholder).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imgProfilePic);
        }

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAvailability();
            }
        });

        // Attached before checkFavouriteorNot runs, so when the server reply changes the box's
        // state, this listener also fires and sends the matching add or remove request.
        checkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setFavourite();
                } else {
                    setUnFavourite();
                }
            }
        });

        checkFavouriteorNot();

    }

    public void plumberCall() {

    }

    /**
     * Asks the server whether this plumber can take a call now; only a "success" of "true" moves
     * on to payment.
     */
    private void getAvailability() {
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {

                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb1 = new ProgressDialog(PlumberExpandProfileActivity.this);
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

                    // Dismissed before parsing, so the dialog closes even if the reply is empty or
                    // not valid JSON.
                    pb1.dismiss();

                    try {
                        if (!result.equalsIgnoreCase("")) {

                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                Intent intent = new Intent(PlumberExpandProfileActivity.this, UserPayForVideoCallActivity.class);
                                intent.putExtra("data", pBean);
                                // Flag "0" marks the call route; the tip flow sends "1" instead.
                                intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "0");
                                startActivity(intent);
                            } else {
                                // getString throws when "message" is missing; the catch below then
                                // prints the error and no toast appears.
                                Utils.showToast(jsonObject.getString("message"), PlumberExpandProfileActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getAvailability(pBean.getId()));
        } else {
            Utils.showToast("Please Connect to Internet",
                    this);
        }

    }

    /**
     * Asks the server to drop this plumber from favourites.
     */
    private void setUnFavourite() {
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {

                @Override
                protected void onPreExecute() {
                    // No progress dialog is shown for favourite requests, so toggling the checkbox
                    // does not block the screen.
                    runOnUiThread(new Runnable() {
                        public void run() {

                        }
                    });
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    System.out.println("result :" + result);
                    try {
                        // The reply is parsed, but neither branch acts, so the checkbox keeps the
                        // user's choice whatever the server returns.
                        if (!result.equalsIgnoreCase("")) {

                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("success")
                                    .equalsIgnoreCase("true")) {

                            } else if (jsonObject.optString("success")
                                    .equalsIgnoreCase("false")) {

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().removeFavouritePlumber("" + pBean.getId()));
        } else {
            Utils.showToast("Please Connect to Internet", this);
        }
    }

    /**
     * Loads the favourite state when the screen opens and reflects it in the checkbox.
     */
    private void checkFavouriteorNot() {
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {

                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        public void run() {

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
                                // setChecked fires the change listener only when the state
                                // actually changes, so a box that already matches the reply sends
                                // no extra request.
                                checkb.setChecked(true);
                            } else if (jsonObject.optString("success")
                                    .equalsIgnoreCase("false")) {
                                // A missing "success" key matches neither branch and leaves the
                                // checkbox as it is.
                                checkb.setChecked(false);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().checkIsFavouriteorNot("" + pBean.getId()));
        } else {
            Utils.showToast("Please Connect to Internet", this);
        }
    }

    /**
     * Asks the server to add this plumber to favourites; it is called from the checkbox listener,
     * including when the server's own state is loaded.
     */
    private void setFavourite() {
        if (Utils.isNetworkAvailable(this)) {
            new AsyncHttpRequest() {

                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        public void run() {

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

                            } else if (jsonObject.optString("success")
                                    .equalsIgnoreCase("false")) {

                            }

                        }
                    } catch (Exception e) {
                        // Parse errors and a null reply are only printed; the checkbox is not
                        // reverted.
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().addFavouritePlumber("" + pBean.getId()));
        } else {
            Utils.showToast("Please Connect to Internet", this);
        }
    }
}
