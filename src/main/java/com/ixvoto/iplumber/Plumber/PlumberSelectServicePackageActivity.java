/*
 * Loads the service packages from the server into a ListView and lets the plumber pick one to pay
 * for. getPackage fills packageArr, which the adapter reads. onPackageClick, the OnPackageSelected
 * callback, stores the chosen row index in selectedPos. The continue button hands the package at
 * that index to PlumberAddPaymentActivity under the "data" extra and closes this screen, or asks
 * the user to choose first when nothing is selected.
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

import com.ixvoto.iplumber.Adapter.PlumberPackageAdapter;
import com.ixvoto.iplumber.Interface.OnPackageSelected;
import com.ixvoto.iplumber.Model.ServicePackage;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlumberSelectServicePackageActivity extends AppCompatActivity implements OnPackageSelected {

    public TextView tvContinue;
    public ImageView imgBack;
    public ListView lvPackage;
    public PlumberPackageAdapter mAdapter;
    /**
     * Shared with mAdapter, so it is changed in place and followed by notifyDataSetChanged rather
     * than replaced.
     */
    public ArrayList<ServicePackage> packageArr = new ArrayList<>();
    /**
     * Index into packageArr of the chosen package, or -1 while none is chosen; onPackageClick is
     * the only place that changes it.
     */
    public int selectedPos=-1;
    public ProgressDialog pb1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_service_package_plumber);
        tvContinue = findViewById(R.id.tvContinue);
        imgBack = findViewById(R.id.imgBack);
        lvPackage = findViewById(R.id.lvPackage);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPos!=-1) {
                    Intent intent_search = new Intent(PlumberSelectServicePackageActivity.this, PlumberAddPaymentActivity.class);
                    // putExtra accepts this object only through its Serializable or Parcelable
                    // overload, so ServicePackage must implement one of them for this to compile.
                    intent_search.putExtra("data", packageArr.get(selectedPos));
                    startActivity(intent_search);
                    finish();
                }else{
                    Utils.showToast("Select Any package first !",PlumberSelectServicePackageActivity.this);
                }


            }
        });
        // Built from this activity and the same list before getPackage runs, so the reply has an
        // adapter to notify.
        mAdapter = new PlumberPackageAdapter(this, packageArr);
        lvPackage.setAdapter(mAdapter);

        getPackage();
    }

    private void getPackage() {
        if (Utils.isNetworkAvailable(PlumberSelectServicePackageActivity.this)) {
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    /*
                        Runs on the UI thread before doInBackground(Params...).
                    */

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb1 = new ProgressDialog(PlumberSelectServicePackageActivity.this);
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
                                JSONArray array = jsonObject.getJSONArray("details");
                                if (array.length() > 0) {
                                    // Cleared only once a non-empty array has arrived, so an empty
                                    // "details" keeps the packages already shown. Each row's
                                    // fields are copied as strings, and optString gives "" for a
                                    // missing key.
                                    packageArr.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        ServicePackage sp = new ServicePackage();
                                        sp.setPackage_id(obj.optString("package_id"));
                                        sp.setPackage_name(obj.optString("package_name"));
                                        sp.setCalls(obj.optString("calls"));
                                        sp.setPrice(obj.optString("price"));
                                        packageArr.add(sp);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else if (jsonObject.optString("success").equalsIgnoreCase("false")) {
                                // A false reply empties the list, so no earlier packages remain on
                                // screen.
                                packageArr.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getPackage());
        } else {
            Utils.showToast("Please Connect to Internet", PlumberSelectServicePackageActivity.this);
        }
    }

    @Override
    public void onPackageClick(int pos) {
        // The index comes straight from the callback and is later passed to packageArr.get.
        // Redrawing lets each row reflect the new selection.
        selectedPos=pos;
        mAdapter.notifyDataSetChanged();
    }
}
