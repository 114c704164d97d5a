/*
 * Converts dp to pixels with the system-wide display metrics, so no Context is needed.
 */
package com.leo.imageloader;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

class Utils {

    public static float dip2pxF(float dip) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, metrics);
    }


    public static int dip2px(int dip) {
        // The cast truncates, so 1 dp at density 1.5 gives 1.
        return (int) dip2pxF(dip);
    }
}
