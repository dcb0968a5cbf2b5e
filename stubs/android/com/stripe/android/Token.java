// Stand-in for Stripe's card token (billing, not rebuilt here): see Stripe.java.
package com.stripe.android;

public class Token {

    private final String id;

    Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
