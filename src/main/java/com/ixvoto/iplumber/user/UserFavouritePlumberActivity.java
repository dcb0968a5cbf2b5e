/*
 * Lists the user's favourite plumbers, reloading them from the server each time the screen resumes
 * and showing a placeholder message when the server reports none. The list view's adapter is bound
 * once to pArr, so each update changes that list in place and then calls notifyDataSetChanged.
 * While the screen is in the foreground it is registered on the default EventBus, where type "5"
 * notifications update a listed plumber's availability without a reload. Tapping a profile opens
 * the expanded profile screen for that plumber.
 */
package com.ixvoto.iplumber.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoto.iplumber.Adapter.SearchPlumberAdapter;
import com.ixvoto.iplumber.Interface.OnPlumberCall;
import com.ixvoto.iplumber.Model.NotificationResponse;
import com.ixvoto.iplumber.Model.Plumber;
import com.ixvoto.iplumber.Model.Rating;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserFavouritePlumberActivity extends AppCompatActivity implements OnPlumberCall {
    public ImageView imgBack;
    public ListView lvFavourite;
    public ProgressDialog pb1;
    public SearchPlumberAdapter spAdapter;
    public TextView tvError;
    /**
     * The one list instance shared with the adapter; it is only cleared and refilled, since a new
     * list would not be seen by the adapter.
     */
    public ArrayList<Plumber> pArr = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_favouriteplumber);
        tvError = findViewById(R.id.tvError);
        imgBack = findViewById(R.id.imgBack);
        lvFavourite = findViewById(R.id.lvFavourite);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        spAdapter = new SearchPlumberAdapter(UserFavouritePlumberActivity.this, pArr);
        lvFavourite.setAdapter(spAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps one subscription while visible;
        // EventBus rejects registering the same subscriber twice, so the two calls must stay
        // paired.
        EventBus.getDefault().register(this);
        // Reloads on every resume, so returning from a profile shows any change to the favourites.
        getFavourite();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(NotificationResponse notificationResponse) {
        // Only notifications of type "5" are handled; the probe plumber carries just the id, so
        // the lookup relies on Plumber's equality matching on id.
        if (notificationResponse.getType().equalsIgnoreCase("5")) {
            Plumber plumber = new Plumber();
            plumber.setId(notificationResponse.getPid());
            if (pArr.contains(plumber)) {
                int index = pArr.indexOf(plumber);
                // Updates the matching entry in place and redraws; notifications for plumbers not
                // in the list are ignored.
                pArr.get(index).setAvailable_switch(notificationResponse.getAvailableSwitch());
                spAdapter.notifyDataSetChanged();
            }
        }
    }

    private void getFavourite() {
        if (Utils.isNetworkAvailable(UserFavouritePlumberActivity.this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // pb1 is created here on the UI thread and dismissed in onPostExecute
                            // on both its normal and exception paths.
                            pb1 = new ProgressDialog(UserFavouritePlumberActivity.this);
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
                        // An empty response skips parsing and only dismisses the dialog, leaving
                        // the list as it was.
                        if (!s.equalsIgnoreCase("")) {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                tvError.setVisibility(View.GONE);
                                JSONArray jsonArray = jsonObject.getJSONArray("details");
                                // The list is cleared only when details holds at least one entry,
                                // so a success with an empty array keeps the previous entries on
                                // screen.
                                if (jsonArray.length() > 0) {
                                    pArr.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject c = jsonArray.getJSONObject(i);
                                        Plumber plumber = new Plumber();
                                        plumber.setId(c.optString("id"));
                                        plumber.setName(c.optString("name"));
                                        plumber.setCompanyname(c.optString("companyname"));
                                        plumber.setFcm(c.optString("fcm_token"));
                                        plumber.setDevice_type(c.optString("device_type"));
                                        plumber.setVoip_token(c.optString("voip_token"));
                                        plumber.setMobile(c.optString("mobile"));
                                        plumber.setPhoto(c.optString("photo"));
                                        plumber.setCallRate(c.optString("video_call_rate"));
                                        plumber.setAvailable_switch(c.optString("available_switch"));

                                        ArrayList<Rating> reviewArr = new ArrayList<>();
                                        // review_data is optional: a missing array gives null and
                                        // the loop is skipped. Inside an entry, getString and
                                        // getLong throw on a missing field, which abandons the
                                        // whole load through the catch.
                                        JSONArray array = c.optJSONArray("review_data");
                                        for (int j = 0; array != null && j <= array.length() - 1; j++) {
                                            JSONObject reviewInfo = array.getJSONObject(j);
                                            Rating rating = new Rating();
                                            rating.setId(reviewInfo.getString("id"));
                                            rating.setUserId(reviewInfo.getString("userId"));
                                            rating.setPlumberId(reviewInfo.getString("plumberId"));
                                            rating.setRatting(reviewInfo.getLong("ratting"));
                                            rating.setComment(reviewInfo.getString("comment"));
                                            reviewArr.add(rating);
                                        }

                                        // Average of all review ratings, 0 when there are none
                                        float totalRate = 0.0f;
                                        for (Rating rate : reviewArr) {
                                            totalRate += rate.getRatting();
                                        }
                                        // Dividing only when the sum is non-zero avoids 0/0, which
                                        // is NaN for floats; for example, ratings 4 and 5 give 9 /
                                        // 2 = 4.5.
                                        if (totalRate != 0.0f) {
                                            totalRate /= reviewArr.size();
                                        }
                                        plumber.setTotalRating(totalRate);

                                        pArr.add(plumber);
                                    }

                                    spAdapter.notifyDataSetChanged();
                                }
                            } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                                // A "false" reply empties the list and shows tvError instead.
                                pArr.clear();
                                spAdapter.notifyDataSetChanged();
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }
                        // Dismissed after either branch; a reply that is neither "true" nor
                        // "false" just closes the dialog.
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                        Utils.showToast("Something went wrong !", UserFavouritePlumberActivity.this);
                    }
                }
            }.execute(new CallRequest().getFavouritePlumber());
        } else {
            Utils.showToast("Please Connect to Internet", UserFavouritePlumberActivity.this);
        }
    }

    @Override
    public void onProfileView(Plumber p) {
        // putExtra with an object only compiles for Parcelable or Serializable types; the profile
        // screen receives the Plumber under the key "data".
        Intent in = new Intent(UserFavouritePlumberActivity.this, PlumberExpandProfileActivity.class);
        in.putExtra("data", p);
        startActivity(in);
    }

    @Override
    public void onPlumberCall(Plumber p) {

    }
}
