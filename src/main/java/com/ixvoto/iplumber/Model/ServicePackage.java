/*
 * Serializable holder for one package, so a screen can pass it as an Intent extra. The package
 * payment screen reads it back under "data". Its name can be set but not read back.
 */
package com.ixvoto.iplumber.Model;

import java.io.Serializable;

/**
 * A package of video calls that a plumber can buy.
 */
public class ServicePackage implements Serializable {

    private String package_id;
    private String package_name;
    private String calls;
    /**
     * Price and call count stay as text and are shown exactly as received.
     */
    private String price;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getCalls() {
        return calls;
    }

    public void setCalls(String calls) {
        this.calls = calls;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
