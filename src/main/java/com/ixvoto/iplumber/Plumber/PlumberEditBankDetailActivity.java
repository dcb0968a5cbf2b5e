/*
 * Lets the plumber view and change the payout bank details. On creation it fetches the profile and
 * fills the five fields from the first details entry. The continue button checks that each field
 * is non-empty after trimming, then posts all five trimmed values. A successful save clears
 * Constant.isPaymentSet and restarts the dashboard in a new task, which reruns its profile check
 * on resume.
 */
package com.ixvoto.iplumber.Plumber;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.AsyncHttpRequest;
import com.ixvoto.iplumber.Utils.CallRequest;
import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlumberEditBankDetailActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView imgBack;
    public TextView tvContinue;
    public EditText etName, etTextId, etBankName, etAccountNumber, etRoutingNumber;
    /**
     * Shared by the load and save requests; each request creates a new dialog here and dismisses
     * it in its own reply handler.
     */
    public ProgressDialog pb2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankdetail);
        imgBack = findViewById(R.id.imgBack);
        tvContinue = findViewById(R.id.tvContinue);
        etName = findViewById(R.id.etName);
        etTextId = findViewById(R.id.etTextId);
        etBankName = findViewById(R.id.etBankName);
        etAccountNumber = findViewById(R.id.etAccountNumber);
        etRoutingNumber = findViewById(R.id.etRoutingNumber);
        imgBack.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
        getBankDetail();
    }

    /**
     * Missing profile keys give empty fields, since optString returns "" for them; the "" prefix
     * only makes the value a String. A "false" reply leaves the fields blank without any message.
     */
    private void getBankDetail() {
        if (Utils.isNetworkAvailable(this))
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb2 = new ProgressDialog(PlumberEditBankDetailActivity.this);
                            pb2.setMessage("Please wait...");
                            pb2.setCancelable(false);
                            pb2.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(final String result) {
                    super.onPostExecute(result);
                    System.out.println("result :" + result);
                    try {

                        if (!result.equalsIgnoreCase("")) {
                            JSONObject o = new JSONObject(result);
                            if (o.optString("success").equalsIgnoreCase("true")) {

                                JSONArray a = o.getJSONArray("details");
                                if (a.length() > 0) {
                                    JSONObject jobj = a.getJSONObject(0);

                                    etName.setText("" + jobj.optString("BankAccountName"));
                                    etAccountNumber.setText("" + jobj.optString("BankAccountNumber"));
                                    etTextId.setText("" + jobj.optString("TaxId"));
                                    etBankName.setText("" + jobj.optString("BankName"));
                                    etRoutingNumber.setText("" + jobj.optString("RoutingNumber"));
                                }
                            } else if (o.optString("success").equalsIgnoreCase("false")) {

                            }

                        }
                        // Dismissed on both the normal and exception paths, so a blank reply or
                        // bad JSON still closes the dialog. When offline, no dialog is shown, only
                        // a toast.
                        pb2.dismiss();
                    } catch (Exception e) {
                        pb2.dismiss();
                        e.printStackTrace();
                    }
                }

            }.execute(new CallRequest().getPlumberProfile());
        else
            Utils.showToast("Please Connect to Internet",this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();

                break;
            case R.id.tvContinue:
                // Fields are checked top to bottom and only the first empty one gets an error. For
                // example, with the name filled and the tax id blank, only etTextId is marked and
                // nothing is sent. Whitespace-only input counts as empty.
                if (etName.getText().toString().trim().equalsIgnoreCase("")) {
                    etName.setError("Please enter name");
                } else if (etTextId.getText().toString().trim().equalsIgnoreCase("")) {
                    etTextId.setError("Please enter TAX ID");
                } else if (etBankName.getText().toString().trim().equalsIgnoreCase("")) {
                    etBankName.setError("Please enter Bank Name");
                } else if (etAccountNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    etAccountNumber.setError("Please enter Account Number");
                } else if (etRoutingNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    etRoutingNumber.setError("Please enter Routing Number");
                } else
                    editBankDetails();
                break;
        }
    }

    /**
     * The five values are read from the fields when execute is called, so edits made while the
     * request runs are not sent.
     */
    private void editBankDetails() {
        if (Utils.isNetworkAvailable(this))
            new AsyncHttpRequest() {
                @Override
                protected void onPreExecute() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb2 = new ProgressDialog(PlumberEditBankDetailActivity.this);
                            pb2.setMessage("Please wait...");
                            pb2.setCancelable(false);
                            pb2.show();
                        }
                    });
                }

                @Override
                protected void onPostExecute(final String result) {
                    super.onPostExecute(result);
                    System.out.println("result :" + result);
                    try {

                        if (!result.equalsIgnoreCase("")) {
                            JSONObject o = new JSONObject(result);
                            if (o.optString("success").equalsIgnoreCase("true")) {
                                // The dashboard sets this flag again once its own profile reply
                                // arrives.
                                Constant.isPaymentSet = false;
                                Intent i = new Intent(PlumberEditBankDetailActivity.this, PlumberDashboardActivity.class);
                                i.setAction(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_HOME);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Only the last setFlags call counts, giving NEW_TASK with
                                // CLEAR_TASK, so the task is cleared and a new dashboard starts;
                                // finish then closes this instance.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                                Utils.showToast("Bank Detail Updated !", PlumberEditBankDetailActivity.this);
                            } else if (o.optString("success").equalsIgnoreCase("false")) {
                                Utils.showToast("" + o.optString("message"), PlumberEditBankDetailActivity.this);
                            }

                        }
                        pb2.dismiss();
                    } catch (Exception e) {
                        pb2.dismiss();
                        e.printStackTrace();
                        // Any parsing failure shows a generic toast and leaves the entered values
                        // in place, so the user can try again.
                        Utils.showToast("Something went wrong !", PlumberEditBankDetailActivity.this);
                    }
                }

            }.execute(new CallRequest().addBankDetailPlumber(etName.getText().toString().trim(),
                    etTextId.getText().toString().trim(),
                    etBankName.getText().toString().trim(),
                    etAccountNumber.getText().toString().trim(),
                    etRoutingNumber.getText().toString().trim()));
        else
            Utils.showToast("Please Connect to Internet",this);
    }
}
