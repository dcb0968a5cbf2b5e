/*
 * Shows the customer's past payments: onCreate binds an adapter to payArr and then makes one
 * request whose reply fills that list. The adapter holds the same ArrayList object, so the reply
 * handler changes payArr in place and calls notifyDataSetChanged instead of building a new list. A
 * true reply hides tvError and loads each details entry as a UserPayHistory row; a false reply
 * clears the rows and shows tvError.
 */
package com.ixvoto.iplumber.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoto.iplumber.Adapter.UserPayHistoryAdapter;
import com.ixvoto.iplumber.Model.UserPayHistory;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPayHistoryActivity extends AppCompatActivity {

    public TextView tvError;
    public ImageView imgBack;
    public ProgressDialog pb1;
    public ListView lvPayHistory;
    public UserPayHistoryAdapter mAdapter;
    /**
     * This object is handed to the adapter; assigning a new list to the field would leave the
     * adapter showing the old one.
     */
    public ArrayList<UserPayHistory> payArr = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pay_history);

        tvError    = findViewById(R.id.tvError);
        imgBack    = findViewById(R.id.imgBack);
        lvPayHistory  = findViewById(R.id.lvPayHistory);

        imgBack.setOnClickListener(new View.OnClickListener()
        { @Override
            public void onClick(View v) {
                onBackPressed();
            }});

        // The adapter is attached before the request starts, so the list shows empty until the
        // reply is handled.
        mAdapter=new UserPayHistoryAdapter(this,payArr);
        lvPayHistory.setAdapter(mAdapter);

        getPayHistory();
    }


    private void getPayHistory(){
        if (Utils.isNetworkAvailable(this)){
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(UserPayHistoryActivity.this);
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
                            JSONObject obj = new JSONObject(result);
                            if (obj.optString("success").equalsIgnoreCase("true")){
                                // tvError is hidden on any true reply, even one whose details
                                // array is empty; that case leaves payArr untouched, which on
                                // first load means an empty list with no error text.
                                tvError.setVisibility(View.GONE);

                                JSONArray arr = obj.getJSONArray("details");
                                if (arr.length() > 0){
                                    // Old rows are cleared only once new ones are in hand, then
                                    // refilled in reply order; each field uses optString, so a
                                    // missing key shows as "".
                                    payArr.clear();
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject mainObj = arr.getJSONObject(i);
                                        UserPayHistory mModel = new UserPayHistory();
                                        mModel.setPlumbercompanyname(mainObj.optString("plumbercompanyname"));
                                        mModel.setMobilenumber(mainObj.optString("mobilenumber"));
                                        mModel.setDate(mainObj.optString("date"));
                                        mModel.setPaid(mainObj.optString("paid"));
                                        mModel.setTip(mainObj.optString("tip"));
                                        payArr.add(mModel);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }else if (obj.optString("success").equalsIgnoreCase("false")){
                                payArr.clear();
                                mAdapter.notifyDataSetChanged();
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        // A reply that is not valid JSON, or whose details is not an array, only
                        // dismisses the dialog.
                        pb1.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getUserPayHistory());
        }else{
            // Offline, only a toast shows; the list stays as it was and the request is not
            // retried.
            Utils.showToast("Please Connect to Internet", UserPayHistoryActivity.this);
        }
    }
}
