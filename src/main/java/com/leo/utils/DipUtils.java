package com.leo.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp to px with the system display metrics, so no Context is needed.
 */
public class DipUtils {

    /**
     * Truncates toward zero: 3dp at density 1.5 gives 4.5, returned as 4.
     */
    public static int dip2px(float dip) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }
}
