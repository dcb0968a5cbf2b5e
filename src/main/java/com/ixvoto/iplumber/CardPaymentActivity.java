/*
 * Base screen for paying by card. It inflates the payment layout, wires the back arrow and the
 * continue button, and leaves two things to subclasses: filling tvAmount and acting on the token.
 * Continue checks the four fields in a fixed order and stops at the first blank one, so at most
 * one error shows per tap. When all four are filled, the card goes to Stripe for a token. A
 * successful callback passes the token id to onCardToken, and the subclass decides which server
 * call uses it.
 */
package com.ixvoto.iplumber;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoto.iplumber.Utils.Constant;
import com.ixvoto.iplumber.Utils.Utils;
import com.stripe.android.Card;
import com.stripe.android.Stripe;
import com.stripe.android.Token;
import com.stripe.android.TokenCallback;

/**
 * Card form shared by the payment screens: checks the fields, asks Stripe for a card token with
 * Constant.stripe_publishkey and hands it to onCardToken; a refused card shows Stripe's error.
 */
public abstract class CardPaymentActivity extends AppCompatActivity {

    /**
     * These views are public so subclasses can reach them. They exist only after this onCreate has
     * run, so a subclass must call super.onCreate before touching them.
     */
    public ImageView imgBack;
    public TextView tvAmount, tvContinue;
    public EditText etCardNumber, etExpMonth, etExpYear, etCvc;

    /**
     * Receives only the token id from a successful Stripe reply. Card details never reach the
     * subclass.
     */
    protected abstract void onCardToken(String stripeToken);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        imgBack = findViewById(R.id.imgBack);
        tvAmount = findViewById(R.id.tvAmount);
        tvContinue = findViewById(R.id.tvContinue);
        etCardNumber = findViewById(R.id.etCardNumber);
        etExpMonth = findViewById(R.id.etExpMonth);
        etExpYear = findViewById(R.id.etExpYear);
        etCvc = findViewById(R.id.etCvc);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trim makes a field holding only spaces count as blank. Fields after the first
                // blank one are not checked on this tap.
                if (etCardNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    etCardNumber.setError("Enter Card Number");
                } else if (etExpMonth.getText().toString().trim().equalsIgnoreCase("")) {
                    etExpMonth.setError("Enter Expiry Month");
                } else if (etExpYear.getText().toString().trim().equalsIgnoreCase("")) {
                    etExpYear.setError("Enter Expiry Year");
                } else if (etCvc.getText().toString().trim().equalsIgnoreCase("")) {
                    etCvc.setError("Enter CVC");
                } else {
                    // Month and year are read as whole numbers, so "07" becomes 7. The number and
                    // the CVC go on as trimmed text.
                    Card card = new Card(etCardNumber.getText().toString().trim(),
                            Integer.parseInt(etExpMonth.getText().toString().trim()),
                            Integer.parseInt(etExpYear.getText().toString().trim()), etCvc.getText().toString().trim());
                    // A new Stripe client is made on every tap, using whatever key Constant holds
                    // at that moment. The token request answers asynchronously through the
                    // callback below.
                    new Stripe(CardPaymentActivity.this, Constant.stripe_publishkey).createToken(card, new TokenCallback() {
                        @Override
                        public void onError(Exception error) {
                            // Only a toast appears on error. The fields keep their values, so the
                            // user can correct them and tap again.
                            Utils.showToast(error.getMessage(), CardPaymentActivity.this);
                        }

                        @Override
                        public void onSuccess(Token token) {
                            onCardToken(token.getId());
                        }
                    });
                }
            }
        });
    }
}
