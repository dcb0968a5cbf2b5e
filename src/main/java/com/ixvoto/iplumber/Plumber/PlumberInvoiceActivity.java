/*
 * Lists the logged-in plumber's invoices. onCreate binds a PlumberInvoiceAdapter to invoiceArr,
 * then getInvoice requests the list for the user id stored in shared preferences. onPostExecute
 * turns the reply's details array into Invoice objects, clears and refills invoiceArr in place,
 * and notifies the adapter. When the server reports failure, it empties the list and shows
 * tvError. The list object handed to the adapter is the same one later cleared and refilled.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoto.iplumber.Adapter.PlumberInvoiceAdapter;
import com.ixvoto.iplumber.Model.Invoice;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlumberInvoiceActivity extends AppCompatActivity {

    public SharedPreferences pref;
    public TextView tvError;
    public ImageView imgBack;
    public ProgressDialog pb1;
    public ListView lvInvoice;
    public PlumberInvoiceAdapter mAdapter;
    /**
     * Created when the field is initialised, so it exists before the adapter is built in onCreate.
     */
    public ArrayList<Invoice> invoiceArr = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plumber_invoice);

        // The same preferences file the login screen writes; the user id for the request is read
        // from it.
        pref = getSharedPreferences(Constant.pref, MODE_PRIVATE);

        tvError    = findViewById(R.id.tvError);
        imgBack    = findViewById(R.id.imgBack);
        lvInvoice  = findViewById(R.id.lvInvoice);

        imgBack.setOnClickListener(new View.OnClickListener()
        { @Override
            public void onClick(View v) {
                onBackPressed();
            }});

        mAdapter=new PlumberInvoiceAdapter(this,invoiceArr);
        lvInvoice.setAdapter(mAdapter);

        // The list is fetched once, when the screen is created.
        getInvoice();
    }


    /**
     * With no network this only shows a toast, and the list stays empty.
     */
    private void getInvoice(){
        if (Utils.isNetworkAvailable(this)){
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb1 = new ProgressDialog(PlumberInvoiceActivity.this);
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
                                // The error label is hidden as soon as the server reports success,
                                // even if the array turns out to be empty.
                                tvError.setVisibility(View.GONE);

                                // getJSONArray throws when details is missing or is not an array.
                                // That goes to the catch, which closes the dialog and shows no
                                // message.
                                JSONArray arr = obj.getJSONArray("details");
                                // An empty array leaves the earlier contents in place; only a
                                // non-empty array clears and refills the list.
                                if (arr.length() > 0){
                                    invoiceArr.clear();
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject mainObj = arr.getJSONObject(i);
                                        Invoice mModel = new Invoice();
                                        // optString turns a missing field into an empty string, so
                                        // no field of the model is left null.
                                        mModel.setInvoice_id(mainObj.optString("invoice_id"));
                                        mModel.setPlumber_id(mainObj.optString("plumber_id"));
                                        mModel.setPackage_id(mainObj.optString("package_id"));
                                        mModel.setPrice(mainObj.optString("price"));
                                        mModel.setStripe_token(mainObj.optString("stripe_token"));
                                        mModel.setCalls(mainObj.optString("calls"));
                                        mModel.setDatetime(mainObj.optString("datetime"));
                                        invoiceArr.add(mModel);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }else if (obj.optString("success").equalsIgnoreCase("false")){
                                // On failure the list is emptied and the error label is shown in
                                // its place.
                                invoiceArr.clear();
                                mAdapter.notifyDataSetChanged();
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }
                        // Reached for empty replies as well as parsed ones; the catch handles the
                        // rest.
                        pb1.dismiss();
                    } catch (Exception e) {
                        pb1.dismiss();
                        e.printStackTrace();
                    }
                }
            }.execute(new CallRequest().getInvoiceList(pref.getString(Constant.UIdKEY,"")));
        }else{
            Utils.showToast("Please Connect to Internet", PlumberInvoiceActivity.this);
        }
    }
}
