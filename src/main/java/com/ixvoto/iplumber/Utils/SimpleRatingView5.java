package com.ixvoto.iplumber.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SimpleRatingView5 extends SimpleRatingView {



    @Override
    public ImageView getRatingView(Context context, int position, int starCount) {
        ImageView imageView = new ImageView(context);

        // Stars shrink with their distance from the middle
        float result = Math.abs(position - (starCount/2));

        // starCount/2 is integer division. For example, starCount 5 and position 4 give
        // 60dp*(1-2/5) = 36dp. A distance of 5 gives size 0.
        int size = (int) (dpsToPixels(context.getResources(), 60)*(1-result/5));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);

        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    /**
     * Takes a dp value and translated it to pixels.
     */
    public static int dpsToPixels(Resources resources, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 60dp at density
        // 2.625 gives 158.
        float density = resources.getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

}
