/*
 * Plain string holder for one purchase. The ids and the Stripe token can be stored but not read
 * back; only price, call count and time have getters.
 */
package com.ixvoto.iplumber.Model;

/**
 * A plumber's package purchase; datetime is yyyy-MM-dd HH:mm:ss in UTC.
 */
public class Invoice {

    private String invoice_id;
    private String plumber_id;
    private String package_id;
    private String price;
    private String stripe_token;
    private String calls;
    /**
     * Parsing this with a formatter set to local time would shift it by the device's offset. The
     * formatter has to be told the zone is UTC.
     */
    private String datetime;

    public void setInvoice_id(String invoice_id) {
        this.invoice_id = invoice_id;
    }

    public void setPlumber_id(String plumber_id) {
        this.plumber_id = plumber_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStripe_token(String stripe_token) {
        this.stripe_token = stripe_token;
    }

    public String getCalls() {
        return calls;
    }

    public void setCalls(String calls) {
        this.calls = calls;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
