// Stand-in for Stripe's token callback (billing, not rebuilt here): see Stripe.java.
package com.stripe.android;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
