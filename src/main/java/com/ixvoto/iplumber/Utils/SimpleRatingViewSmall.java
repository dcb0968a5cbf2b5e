package com.ixvoto.iplumber.Utils;

import android.content.Context;
import android.widget.ImageView;

import com.example.xlhratingbar_lib.IRatingView;
import com.ixvoto.iplumber.R;

public class SimpleRatingViewSmall implements IRatingView {


    @Override
    public ImageView getRatingView(Context context, int position, int starCount) {
        ImageView imageView = new ImageView(context);
        return imageView;
    }

    @Override
    public float getCurrentState(float currentStar, int starNumber, int starCount) {


        // Each 0.1 band of difference maps to a fill fraction. For example, starCount 5 and
        // currentStar 5.75 give difference 0.25, which returns 0.7f.
        double difference = starCount + 1 - currentStar;

        float result = 0;

        if (difference <= 0) {
            result = 2f;
        } else if (difference > 0 && difference <= 0.1) {
            result = 0.9f;
        } else if (difference > 0.1 && difference <= 0.2) {
            result = 0.8f;
        } else if (difference > 0.2 && difference <= 0.3) {
            result = 0.7f;
        } else if (difference > 0.3  && difference <= 0.4) {
            result = 0.6f;
        } else if (difference > 0.4 && difference <= 0.5) {
            // The 0.4 to 0.5 band returns 1, the half state, instead of a 0.5 fraction.
            result = 1;
        } else if (difference > 0.5 && difference <= 0.6) {
            result = 0.4f;
        } else if (difference > 0.6 && difference <= 0.7) {
            result = 0.3f;
        } else if (difference > 0.7 && difference <= 0.8) {
            result = 0.2f;
        } else if (difference > 0.8 && difference <= 0.9) {
            result = 0.1f;
        } else if (difference > 0.9) {
            result = 0;
        }
        return result;
    }

    /**
     * The == checks match because getCurrentState returns these same float literals. Any unlisted
     * state falls back to the unselected drawable. 0.5f shares the half drawable with 1f.
     */
    @Override
    public int getStateRes(int starNumber, float state) {
        int result = R.drawable.star_unselect_small;

        // 0 = none, 1 = half, 2 = full, fractions = partial fill
        if (state == 0f) {
            result = R.drawable.star_unselect_small;
        }else if (state == 1f) {
            result = R.drawable.star_half_small;

        } else if (state == 2f) {
            result = R.drawable.star_select_small;
        } else if (state == 0.1f) {
            result = R.drawable.star_10;
        } else if (state == 0.2f) {
            result = R.drawable.star_20;
        } else if (state == 0.3f) {
            result = R.drawable.star_30;
        } else if (state == 0.4f) {
            result = R.drawable.star_40;
        } else if (state == 0.5f) {
            result = R.drawable.star_half_small;
        } else if (state == 0.6f) {
            result = R.drawable.star_60;
        } else if (state == 0.7f) {
            result = R.drawable.star_70;
        } else if (state == 0.8f) {
            result = R.drawable.star_80;
        } else if (state == 0.9f) {
            result = R.drawable.star_90;
        }


        return result;
    }



}
