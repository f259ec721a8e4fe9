package com.zenrera.hdearth.utils;

import android.content.Context;

public class DpUtil {

    // dp 转 px，四舍五入
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
