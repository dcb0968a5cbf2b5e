/*
 * Implements the rating bar library's IRatingView for small stars. The gap between starCount + 1
 * and the rating is split into tenth-wide bands, so a star can show a partial fill as well as
 * full, half or empty. getStateRes then maps each of those states to a small drawable.
 */
package com.ixvoto.iplumber.Utils;

import android.content.Context;
import android.widget.ImageView;

import com.example.xlhratingbar_lib.IRatingView;
import com.ixvoto.iplumber.R;

public class SimpleRatingViewSmall implements IRatingView {


    /**
     * No layout params are set here, unlike SimpleRatingView5, which sizes each star by its
     * position.
     */
    @Override
    public ImageView getRatingView(Context context, int position, int starCount) {
        ImageView imageView = new ImageView(context);
        return imageView;
    }

    @Override
    public float getCurrentState(float currentStar, int starNumber, int starCount) {


        // The int minus float subtraction runs in float and is then widened. With starCount 4, a
        // currentStar of 4.75 gives 0.25, which lands in the (0.2, 0.3] band and returns STATE_70.
        double difference = starCount + 1 - currentStar;

        // This default is overridden by the chain below; a NaN rating matches no band and keeps
        // STATE_NONE.
        float result = STATE_NONE;

        // Each band is open below and closed above, so a difference of exactly 0.5 returns
        // STATE_HALF and anything above 0.9 returns STATE_NONE.
        if (difference <= 0) {
            result = STATE_FULL;
        } else if (difference > 0 && difference <= 0.1) {
            result = STATE_90;
        } else if (difference > 0.1 && difference <= 0.2) {
            result = STATE_80;
        } else if (difference > 0.2 && difference <= 0.3) {
            result = STATE_70;
        } else if (difference > 0.3  && difference <= 0.4) {
            result = STATE_60;
        } else if (difference > 0.4 && difference <= 0.5) {
            result = STATE_HALF;
        } else if (difference > 0.5 && difference <= 0.6) {
            result = STATE_40;
        } else if (difference > 0.6 && difference <= 0.7) {
            result = STATE_30;
        } else if (difference > 0.7 && difference <= 0.8) {
            result = STATE_20;
        } else if (difference > 0.8 && difference <= 0.9) {
            result = STATE_10;
        } else if (difference > 0.9) {
            result = STATE_NONE;
        }
        return result;
    }

    /**
     * The == checks match because getCurrentState returns these same constants. Any unlisted
     * state falls back to the unselected drawable. 0.5f shares the half drawable with 1f.
     */
    @Override
    public int getStateRes(int starNumber, float state) {
        int result = R.drawable.star_unselect_small;

        // 0 = none, 1 = half, 2 = full, fractions = partial fill
        if (state == STATE_NONE) {
            result = R.drawable.star_unselect_small;
        }else if (state == STATE_HALF) {
            result = R.drawable.star_half_small;

        } else if (state == STATE_FULL) {
            result = R.drawable.star_select_small;
        } else if (state == STATE_10) {
            result = R.drawable.star_10;
        } else if (state == STATE_20) {
            result = R.drawable.star_20;
        } else if (state == STATE_30) {
            result = R.drawable.star_30;
        } else if (state == STATE_40) {
            result = R.drawable.star_40;
        } else if (state == STATE_50) {
            result = R.drawable.star_half_small;
        } else if (state == STATE_60) {
            result = R.drawable.star_60;
        } else if (state == STATE_70) {
            result = R.drawable.star_70;
        } else if (state == STATE_80) {
            result = R.drawable.star_80;
        } else if (state == STATE_90) {
            result = R.drawable.star_90;
        }


        return result;
    }



}
