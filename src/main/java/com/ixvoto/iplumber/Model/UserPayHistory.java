/*
 * Plain string holder for one payment row. Every value is kept as the text it was given, with no
 * checks.
 */
package com.ixvoto.iplumber.Model;

/**
 * One call a customer paid for, with the tip given on it.
 */
public class UserPayHistory {

    private String plumbercompanyname;
    private String mobilenumber;
    private String date;
    /**
     * The amount paid stays as text, so adding it to the tip means parsing both first.
     */
    private String paid;
    private String tip;

    public String getPlumbercompanyname() {
        return plumbercompanyname;
    }

    public void setPlumbercompanyname(String plumbercompanyname) {
        this.plumbercompanyname = plumbercompanyname;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
