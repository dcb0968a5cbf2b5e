// Stand-in for Stripe's card details (billing, not rebuilt here): see Stripe.java.
package com.stripe.android;

public class Card {

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
    }
}
