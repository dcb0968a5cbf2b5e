/*
 * Serializable holder for one plumber, so it can be put in an Intent or Bundle as a Serializable
 * extra. Every string field starts as an empty string rather than null. Identity rests on the id
 * alone through equals and hashCode, so lists and sets still find a plumber after its other fields
 * change.
 */
package com.ixvoto.iplumber.Model;

import java.io.Serializable;

/**
 * A plumber as search and favourites list it. Two plumbers are equal when their ids are.
 */
public class Plumber implements Serializable {

    private String id = "";
    private String name = "";
    private String companyname = "";
    private String fcm = "";
    private String device_type = "";
    private String voip_token = "";
    private String mobile = "";
    private String photo = "";
    private String callRate = "";
    private String available_switch = "";
    /**
     * Reachable both directly, being public, and through the getter and setter. It stays 0 until a
     * rating is set.
     */
    public float totalRating;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setVoip_token(String voip_token) {
        this.voip_token = voip_token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCallRate() {
        return callRate;
    }

    public void setCallRate(String callRate) {
        this.callRate = callRate;
    }

    public String getAvailable_switch() {
        return available_switch;
    }

    public void setAvailable_switch(String available_switch) {
        this.available_switch = available_switch;
    }

    public float getTotalRating() {
        return totalRating;
    }

    public void setTotalRating(float totalRating) {
        this.totalRating = totalRating;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared. Two objects with the same id are equal whatever their names or
        // ratings differ in, and a null id makes the result false.
        return o instanceof Plumber && id != null && id.equals(((Plumber) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal plumbers share a hash. A null id
        // hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
