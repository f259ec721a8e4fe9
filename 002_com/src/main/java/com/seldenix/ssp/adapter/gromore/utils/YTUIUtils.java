package com.seldenix.ssp.adapter.gromore.utils;

import android.content.Context;

/**
 * Size helpers for the YT custom adapters.
 */
public class YTUIUtils {

    /**
     * Pixels to dp, rounded: 300 px at density 3 gives 100.
     */
    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
