/*
 * Holds one review. The ids and the comment can be stored but not read back; only the numeric
 * score has a getter.
 */
package com.ixvoto.iplumber.Model;

/**
 * One customer review of a plumber.
 */
public class Rating {

    private String id;
    private String userId;
    private String plumberId;
    /**
     * A whole-number score stored as long, so fractional stars cannot be held.
     */
    private long ratting;
    private String comment;

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPlumberId(String plumberId) {
        this.plumberId = plumberId;
    }

    public long getRatting() {
        return ratting;
    }

    public void setRatting(long ratting) {
        this.ratting = ratting;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
