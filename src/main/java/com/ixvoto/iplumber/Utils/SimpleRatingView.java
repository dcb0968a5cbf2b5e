/*
 * Implements the rating bar library's IRatingView with plain ImageViews. It turns a rating into a
 * full, half or empty state for each star, and then turns that state into a star drawable.
 */
package com.ixvoto.iplumber.Utils;

import android.content.Context;
import android.widget.ImageView;

import com.example.xlhratingbar_lib.IRatingView;
import com.ixvoto.iplumber.R;

//A simple implementation of IRatingView
public class SimpleRatingView implements IRatingView {


    @Override
    public ImageView getRatingView(Context context, int position, int starCount) {
        ImageView imageView = new ImageView(context);

        return imageView;
    }

    @Override
    public float getCurrentState(float currentStar, int starNumber, int starCount) {
        // Only a difference of zero or less gives full, and only exactly 0.5 gives half. With
        // starCount 3, a currentStar of 4 is full, 3.5 is half and 3.7 is empty.
        float difference = starCount + 1 - currentStar;
        if (difference <= 0) {
            return STATE_FULL;
        } else if (difference == 0.5) {
            return STATE_HALF;
        }
        return STATE_NONE;
    }

    @Override
    public int getStateRes(int starNumber, float state) {
        int result = R.drawable.ic_star_unselected;

        // 0 = none, 1 = half, 2 = full
        if (state == STATE_NONE) {
            result = R.drawable.ic_star_unselected;
        } else if (state == STATE_HALF) {
            result = R.drawable.ic_star_half;

        } else if (state == STATE_FULL) {
            result = R.drawable.ic_star_selected;
        }

        return result;
    }



}
