/*
 * Shows the plumber's call history, balance and remaining call credit, and opens package selection
 * to buy more calls. onResume starts getCallHistory and getCreditBal each time the screen comes to
 * the front, so the figures reload after returning from a purchase as well as on first display.
 * The two requests run side by side, each with its own dialog field. Both write to tvError: a
 * false reply from either shows it, and only a successful history reply hides it.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoto.iplumber.Adapter.PlumberServiceCallHistoryAdapter;
import com.ixvoto.iplumber.Model.CallHistory;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlumberServiceCallActivity extends AppCompatActivity {
    public ImageView imgBack;
    public ListView lvCalls;
    public TextView tvError,tvCallCredit,tvContinue,tvBal;
    public PlumberServiceCallHistoryAdapter pAdapter;
    /**
     * Handed to pAdapter in onCreate and refilled in place by getCallHistory, so
     * notifyDataSetChanged is enough for the list to show new rows.
     */
    public ArrayList<CallHistory> callArr=new ArrayList<>();
    /**
     * Kept as two fields because onResume starts both requests together. With one shared field,
     * the second request would overwrite the first's reference and one dialog would never be
     * dismissed.
     */
    public ProgressDialog pb1,pb2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plumber_service_call);
        imgBack=findViewById(R.id.imgBack);
        tvError=findViewById(R.id.tvError);
        tvCallCredit=findViewById(R.id.tvCallCredit);
        tvContinue=findViewById(R.id.tvContinue);
        tvBal=findViewById(R.id.tvBal);
        lvCalls=findViewById(R.id.lvCalls);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pAdapter=new PlumberServiceCallHistoryAdapter(this,callArr);
        lvCalls.setAdapter(pAdapter);

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is awaited here; the updated figures come from onResume reloading when
                // this screen returns.
                startActivity(new Intent(PlumberServiceCallActivity.this,PlumberSelectServicePackageActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume rather than onCreate so the list and balance refresh on every return.
        // The order only decides which dialog is created first, since each request finishes on its
        // own.
        getCallHistory();
        getCreditBal();
    }

    /**
     * Reads the first "details" row. For example, balance "10" and call_credit "3" show as "$10"
     * and "CALL CREDIT : 3 CALLS". A false reply reveals tvError, while an empty array or any
     * other value changes nothing.
     */
    private void getCreditBal() {
        if (Utils.isNetworkAvailable(PlumberServiceCallActivity.this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    /*
                        Runs on the UI thread before doInBackground(Params...).
                    */

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb2 = new ProgressDialog(PlumberServiceCallActivity.this);
                            pb2.setMessage("Please wait...");
                            pb2.setCancelable(false);
                            pb2.show();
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
                                JSONArray array = jsonObject.getJSONArray("details");
                                if(array.length()>0){
                                    JSONObject obj = array.getJSONObject(0);
                                    tvBal.setText("$"+obj.optString("balance"));
                                    tvCallCredit.setText("CALL CREDIT : "+obj.optString("call_credit")+" CALLS");

                                }

                            }else if(jsonObject.optString("success").equalsIgnoreCase("false")){
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }
                        // Dismissed on both the normal and the exception path, so a bad reply
                        // cannot leave the non-cancelable dialog up.
                        pb2.dismiss();
                    } catch (Exception e) {
                        pb2.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getCreditBalance());
        } else {
            Utils.showToast("Please Connect to Internet", PlumberServiceCallActivity.this);
        }
    }

    /**
     * Replaces callArr with one CallHistory per "details" row, mapping the server keys
     * "callduration" and "refcode" to CallDuration and RefCode. An empty array keeps the previous
     * rows, and a false reply shows tvError without clearing them.
     */
    private void getCallHistory() {
        if (Utils.isNetworkAvailable(PlumberServiceCallActivity.this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    /*
                        Runs on the UI thread before doInBackground(Params...).
                    */

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb1 = new ProgressDialog(PlumberServiceCallActivity.this);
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
                                // Hidden on any successful reply, even one with no rows, which
                                // also hides an error shown earlier by getCreditBal.
                                tvError.setVisibility(View.GONE);
                                JSONArray array = jsonObject.getJSONArray("details");
                                if (array.length() > 0) {
                                    callArr.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        CallHistory history = new CallHistory();
                                        history.setId(obj.optString("id"));
                                        history.setPlumberId(obj.optString("plumberId"));
                                        history.setNumber(obj.optString("number"));
                                        history.setDate(obj.optString("date"));
                                        history.setStatus(obj.optString("status"));
                                        history.setCallDuration(obj.optString("callduration"));
                                        history.setRefCode(obj.optString("refcode"));
                                        history.setTip(obj.optString("tip"));
                                        callArr.add(history);
                                    }
                                    // Called after the loop so the list redraws once with all
                                    // rows.
                                    pAdapter.notifyDataSetChanged();
                                }
                            } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getCallHistory());
        } else {
            Utils.showToast("Please Connect to Internet", PlumberServiceCallActivity.this);
        }
    }


}
