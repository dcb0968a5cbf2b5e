// Stand-in for Stripe's card tokens (billing, not rebuilt here). It answers declined, the unpaid
// answer, unless a test's own call to setApprovedForTest(true) lets it pay; no start, setting or
// screen of the app sets it. A missing publishable key is refused as Stripe would.
package com.stripe.android;

import android.content.Context;

import java.util.UUID;

public class Stripe {

    private static boolean approved;

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void setApprovedForTest(boolean approvedForTest) {
        approved = approvedForTest;
    }

    public void createToken(Card card, TokenCallback callback) {
        if (publishableKey == null || publishableKey.isEmpty()) {
            callback.onError(new IllegalArgumentException("Invalid Publishable Key"));
        } else if (!approved) {
            callback.onError(new Exception("Your card was declined."));
        } else {
            callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24)));
        }
    }
}
