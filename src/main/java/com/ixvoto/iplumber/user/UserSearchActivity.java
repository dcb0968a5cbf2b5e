/*
 * Lets a user browse plumbers, optionally narrowed by zip code and by any mix of three language
 * checkboxes, and open a chosen plumber's profile. Both fetch methods build the same
 * comma-separated language filter, run an AsyncHttpRequest that shows a blocking progress dialog,
 * then parse the JSON reply into the shared pArr list and refresh the list view's adapter.
 * onCreate loads the full list once, and every checkbox toggle or Enter key in the zip field
 * re-runs one of the two fetches. Availability changes pushed through EventBus while the screen is
 * resumed update matching rows in place, without a new request.
 */
package com.ixvoto.iplumber.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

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

public class UserSearchActivity extends AppCompatActivity implements OnPlumberCall {

    public ImageView imgBack;
    public ListView lvPlumber;
    /**
     * Shared by both fetches and the EventBus handler; it is cleared and refilled in place rather
     * than replaced, and the adapter is refreshed with notifyDataSetChanged after each change.
     */
    public ArrayList<Plumber> pArr = new ArrayList<>();
    public SearchPlumberAdapter spAdapter;
    public EditText etZipcode;

    /**
     * Recreated by each request's onPreExecute and dismissed by the same request's onPostExecute,
     * so it always refers to the dialog of the latest request that started.
     */
    public ProgressDialog pb1;

    CheckBox chkEnglish, chkSpanish, chkHindi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);

        lvPlumber = findViewById(R.id.lvPlumber);
        etZipcode = findViewById(R.id.etZipcode);

        spAdapter = new SearchPlumberAdapter(UserSearchActivity.this, pArr);
        imgBack = findViewById(R.id.imgBack);
        chkEnglish = findViewById(R.id.checkEnglish);
        chkSpanish = findViewById(R.id.checkSpanish);
        chkHindi = findViewById(R.id.checkHindi);

        // Each of the three checkboxes runs the same rule: a non-blank zip field means a zip
        // search, otherwise the unfiltered list. Either way the current state of all three boxes
        // is read again, so the new checked value b itself is not needed.
        chkEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!etZipcode.getText().toString().trim().isEmpty()) {
                    getPlumbersByZipCode();
                } else {
                    getPlumbers();
                }
            }
        });
        chkSpanish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!etZipcode.getText().toString().trim().isEmpty()) {
                    getPlumbersByZipCode();
                } else {
                    getPlumbers();
                }

            }
        });
        chkHindi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!etZipcode.getText().toString().trim().isEmpty()) {
                    getPlumbersByZipCode();
                } else {
                    getPlumbers();
                }
            }
        });


        // The adapter is attached before the first fetch, so the reply's notifyDataSetChanged
        // reaches a list view that is already bound.
        lvPlumber.setAdapter(spAdapter);
        getPlumbers();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        etZipcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down half is handled, so one Enter press starts one search instead
                // of two, one for down and one for up.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            // A blank zip field does not start a search, but Enter is still
                            // consumed by returning true. Every other key returns false so normal
                            // typing reaches the field.
                            if (!etZipcode.getText().toString().trim().equals("")) {
                                Utils.hideKeyboard(UserSearchActivity.this);
                                getPlumbersByZipCode();
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the calls paired, so
        // availability events are only delivered while this screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so it can change pArr and the adapter directly without racing
     * the fetch callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doThis(NotificationResponse response) {
        // Only type "5" notifications are handled. They carry a plumber id and that plumber's new
        // availability switch.
        if (response.getType().equalsIgnoreCase("5")) {
            // The probe holds only the id, so contains and indexOf find the row through Plumber's
            // equals. Just the existing entry's availability is changed; all its other fields are
            // kept.
            Plumber plumber = new Plumber();
            plumber.setId(response.getPid());
            if (pArr.contains(plumber)) {
                int index = pArr.indexOf(plumber);
                pArr.get(index).setAvailable_switch(response.getAvailableSwitch());
                spAdapter.notifyDataSetChanged();
            }
        }
    }

    private void getPlumbersByZipCode() {
        if (Utils.isNetworkAvailable(UserSearchActivity.this)) {
            // The leading space keeps the string at least one character long. For English and
            // Hindi checked, " 1,3," becomes " 1,3" after the last character is cut, then "1,3"
            // after trim. With no box checked, " " becomes "" instead of substring throwing on an
            // empty string.
            String languageId = " ";
            if (chkEnglish.isChecked()) {
                languageId = languageId + "1,";
            }
            if (chkSpanish.isChecked()) {
                languageId = languageId + "2,";
            }
            if (chkHindi.isChecked()) {
                languageId = languageId + "3,";
            }
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    // The dialog is built and shown on the UI thread through runOnUiThread,
                    // whichever thread the request class calls onPreExecute on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(UserSearchActivity.this);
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
                        // An empty reply skips parsing, but the dialog is still dismissed below
                        // and the list stays as it was.
                        if (!result.equalsIgnoreCase("")) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("details");
                                // A successful reply with an empty details array leaves the
                                // previous results on screen, because the list is only cleared
                                // when at least one plumber arrived.
                                if (jsonArray.length() > 0) {
                                    pArr.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Plumber plumber = new Plumber();
                                        plumber.setId(jsonObject1.optString("id"));
                                        plumber.setName(jsonObject1.optString("name"));
                                        plumber.setCompanyname(jsonObject1.optString("companyname"));
                                        plumber.setMobile(jsonObject1.optString("mobile"));
                                        plumber.setFcm(jsonObject1.optString("fcm_token"));
                                        plumber.setPhoto(jsonObject1.optString("photo"));
                                        plumber.setCallRate(jsonObject1.optString("video_call_rate"));
                                        // The zip search does not read device_type or voip_token,
                                        // so plumbers loaded this way keep whatever defaults
                                        // Plumber has for those two fields.
                                        plumber.setAvailable_switch(jsonObject1.optString("available_switch"));

                                        ArrayList<Rating> ratingArrayList = new ArrayList<>();
                                        // optJSONArray gives null when review_data is missing or
                                        // not an array, and the loop condition then skips it.
                                        // Inside, getString and getLong throw when a review lacks
                                        // a field, which aborts the whole reply into the catch
                                        // block.
                                        JSONArray jsonrarrray = jsonObject1.optJSONArray("review_data");
                                        for (int j = 0; jsonrarrray != null && j <= jsonrarrray.length() - 1; j++) {
                                            JSONObject jsonObject2 = jsonrarrray.getJSONObject(j);
                                            Rating rating = new Rating();
                                            rating.setId(jsonObject2.getString("id"));
                                            rating.setUserId(jsonObject2.getString("userId"));
                                            rating.setPlumberId(jsonObject2.getString("plumberId"));
                                            rating.setRatting(jsonObject2.getLong("ratting"));
                                            rating.setComment(jsonObject2.getString("comment"));
                                            ratingArrayList.add(rating);
                                        }
                                        // The average is the sum of ratings divided by the review
                                        // count: ratings 4, 5 and 3 give 12 / 3 = 4.0. With no
                                        // reviews the sum stays 0 and the division is skipped, so
                                        // the result is 0 rather than NaN from 0 / 0.
                                        float ratingData = 0f;
                                        for (Rating d : ratingArrayList) {
                                            ratingData += d.getRatting();
                                        }
                                        if (ratingData != 0) {
                                            ratingData = ratingData / ratingArrayList.size();
                                        }
                                        plumber.setTotalRating(ratingData);


                                        pArr.add(plumber);
                                    }
                                    spAdapter.notifyDataSetChanged();
                                }
                            } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + jsonObject.optString("message"), UserSearchActivity.this);
                                pArr.clear();
                                spAdapter.notifyDataSetChanged();
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception ex) {
                        pb1.dismiss();
                        ex.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getPlumberByZipcode(etZipcode.getText().toString().trim(), languageId.substring(0, languageId.length() - 1).trim()));

        } else {
            // With no network, no request is made and the current list is left as it is.
            Utils.showToast("Please Connect to Internet", UserSearchActivity.this);
        }
    }

    /**
     * Same flow as the zip search without a zip code. This reply also fills device_type and
     * voip_token for each plumber.
     */
    private void getPlumbers() {
        if (Utils.isNetworkAvailable(UserSearchActivity.this)) {
            String languageId = " ";
            if (chkEnglish.isChecked()) {
                languageId = languageId + "1,";
            }
            if (chkSpanish.isChecked()) {
                languageId = languageId + "2,";
            }
            if (chkHindi.isChecked()) {
                languageId = languageId + "3,";
            }

            // Parsing below matches the zip search: rows are replaced only when details is
            // non-empty, the list is cleared on success "false", and the dialog is dismissed on
            // every path.
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(UserSearchActivity.this);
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
                            if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("details");
                                if (jsonArray.length() > 0) {
                                    pArr.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        Plumber plumber = new Plumber();
                                        plumber.setId(jsonObject1.optString("id"));
                                        plumber.setName(jsonObject1.optString("name"));
                                        plumber.setCompanyname(jsonObject1.optString("companyname"));
                                        plumber.setFcm(jsonObject1.optString("fcm_token"));
                                        plumber.setDevice_type(jsonObject1.optString("device_type"));
                                        plumber.setVoip_token(jsonObject1.optString("voip_token"));
                                        plumber.setMobile(jsonObject1.optString("mobile"));
                                        plumber.setPhoto(jsonObject1.optString("photo"));
                                        plumber.setCallRate(jsonObject1.optString("video_call_rate"));
                                        plumber.setAvailable_switch(jsonObject1.optString("available_switch"));

                                        ArrayList<Rating> ratingArrayList = new ArrayList<>();
                                        JSONArray jsonrarrray = jsonObject1.optJSONArray("review_data");
                                        for (int j = 0; jsonrarrray != null && j <= jsonrarrray.length() - 1; j++) {
                                            JSONObject jsonObject2 = jsonrarrray.getJSONObject(j);
                                            Rating rating = new Rating();
                                            rating.setId(jsonObject2.getString("id"));
                                            rating.setUserId(jsonObject2.getString("userId"));
                                            rating.setPlumberId(jsonObject2.getString("plumberId"));
                                            rating.setRatting(jsonObject2.getLong("ratting"));
                                            rating.setComment(jsonObject2.getString("comment"));
                                            ratingArrayList.add(rating);
                                        }
                                        float ratingData = 0f;
                                        for (Rating d : ratingArrayList) {
                                            ratingData += d.getRatting();
                                        }
                                        if (ratingData != 0) {
                                            ratingData = ratingData / ratingArrayList.size();
                                        }
                                        plumber.setTotalRating(ratingData);
                                        pArr.add(plumber);

                                    }
                                    spAdapter.notifyDataSetChanged();
                                }
                            } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + jsonObject.optString("message"), UserSearchActivity.this);
                                pArr.clear();
                                spAdapter.notifyDataSetChanged();
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception ex) {
                        pb1.dismiss();
                        ex.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getPlumber(languageId.substring(0, languageId.length() - 1).trim()));

        } else {
            Utils.showToast("Please Connect to Internet", UserSearchActivity.this);
        }
    }


    @Override
    public void onPlumberCall(Plumber plumber) {

    }

    @Override
    public void onProfileView(Plumber plumber) {
        // The whole Plumber object is passed to the profile screen under the "data" key, so that
        // screen gets the ratings and availability already loaded here, without fetching them
        // again.
        Intent plumberInfo = new Intent(UserSearchActivity.this, PlumberExpandProfileActivity.class);
        plumberInfo.putExtra("data",plumber);
        startActivity(plumberInfo);
    }
}
