package com.example.xlhratingbar_lib;

import android.content.Context;
import android.widget.ImageView;

/**
 * Rating fill states for one star. STATE_10 to STATE_90 are partial fills in tenths; STATE_HALF
 * (1) and STATE_FULL (2) sit above that range.
 */
public interface IRatingView {

    float STATE_NONE = 0.0f;
    float STATE_10 = 0.1f;
    float STATE_20 = 0.2f;
    float STATE_30 = 0.3f;
    float STATE_40 = 0.4f;
    float STATE_50 = 0.5f;
    float STATE_60 = 0.6f;
    float STATE_70 = 0.7f;
    float STATE_80 = 0.8f;
    float STATE_90 = 0.9f;
    float STATE_HALF = 1f;
    float STATE_FULL = 2f;

    /**
     * Builds the view for the star at index; starCount is passed through unchanged.
     */
    ImageView getRatingView(Context context, int index, final int starCount);

    /**
     * getStateRes
     *
     * @param state half/full/none
     */
    int getStateRes(int index, float state);

    /**
     * getCurrentState
     *
     * @return half/full/none
     */
    float getCurrentState(float currentStar, int index, int starCount);
}
