/*
 * Plain holder for one history row. Every value stays as the text it was given, with no parsing or
 * checks. The two id fields can be set but never read back, since they have no getters.
 */
package com.ixvoto.iplumber.Model;

/**
 * One paid video call in a plumber's history.
 */
public class CallHistory {

    private String id;
    private String plumberId;
    private String number;
    private String date;
    private String status;
    /**
     * Kept as text, so any arithmetic on durations needs parsing first.
     */
    private String callDuration;
    private String refCode;
    /**
     * The tip is text too, so summing tips over rows needs each one parsed.
     */
    private String tip;

    public void setId(String id) {
        this.id = id;
    }

    public void setPlumberId(String plumberId) {
        this.plumberId = plumberId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
