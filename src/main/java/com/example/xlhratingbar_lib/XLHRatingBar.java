/*
 * Lays out a horizontal row of star images and keeps a star count, a rating and an optional
 * listener. Each setter stores its value and then throws away every star and builds them all
 * again, so no star is ever updated in place. A tap runs through the same rebuild via setRating
 * before the listener is told. setEnabled only changes whether the stars already on screen can be
 * clicked.
 */
package com.example.xlhratingbar_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of star ImageViews drawn by an IRatingView. The stars are rebuilt whenever the count, the
 * rating or the view changes; a tap on a star of an enabled bar sets the rating to that star.
 */
public class XLHRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        /**
         * A tap passes the same whole star count twice, once as a float and once as an int.
         */
        void onChange(float rating, int ratingOri);
    }

    private int numStars = 5;
    private float rating;
    private IRatingView ratingView;
    private OnRatingChangeListener listener;

    public XLHRatingBar(Context context) {
        super(context);
    }

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumStars(int numStars) {
        this.numStars = numStars;
        buildStars();
    }

    public void setRating(float rating) {
        this.rating = rating;
        buildStars();
    }

    public void setRatingView(IRatingView ratingView) {
        this.ratingView = ratingView;
        buildStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is drawn until a rating view has been set, and a count of zero or less leaves the
     * row empty. With 5 stars, the loop asks the view for stars 0 to 4, and each star's image
     * comes from the state the view derives from the rating.
     */
    private void buildStars() {
        removeAllViews();
        if (ratingView == null) {
            return;
        }
        for (int i = 0; i < numStars; i++) {
            ImageView star = ratingView.getRatingView(getContext(), i, numStars);
            star.setImageResource(ratingView.getStateRes(i, ratingView.getCurrentState(rating, numStars, i)));
            // Star index i rates as i + 1, so the first star sets 1 and the last sets numStars.
            final int stars = i + 1;
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setRating rebuilds every star, the clicked one included, before the listener
                    // hears of the change.
                    setRating(stars);
                    if (listener != null) {
                        listener.onChange(stars, stars);
                    }
                }
            });
            // New stars copy the bar's current enabled state, because setEnabled only reaches
            // stars that already exist.
            star.setClickable(isEnabled());
            addView(star);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setClickable(enabled);
        }
    }
}
