/*
 * Converts sp to pixels using the font scale; for example 14 sp at scaledDensity 2.0 gives 14 *
 * 2.0 + 0.5 = 28.5, truncated to 28.
 */
package com.ixberen.sunmipos.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * sp 转 px
     */
    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
