/*
 * Builds a Context whose configuration cancels the user's font scaling and, in portrait on a
 * logically small screen, lowers the density so the screen spans about 360 by 720 dp. wrap applies
 * both changes to a copied Configuration and returns the original context when neither applies.
 * needsRecommendedDisplay uses the same thresholds to tell whether the current configuration falls
 * short. Both read sizes through the dp helpers, which prefer the configuration's screen dp and
 * fall back to pixels over density.
 */
package com.zenrera.hdearth.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 根据逻辑分辨率选择推荐显示缩放，避免字体和控件在小窗口里过度放大。
 */
public final class FontScaleContext {

    private static final float MIN_RECOMMENDED_WIDTH_DP = 360f;
    private static final float MIN_RECOMMENDED_HEIGHT_DP = 720f;
    private static final int MIN_RECOMMENDED_DENSITY_DPI = 120;

    private FontScaleContext() {
    }

    public static Context wrap(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Any font scale more than 0.01 away from 1.0 counts as changed, so a tiny float error
        // around 1.0 does not create a new context.
        boolean fontScaleChanged = Math.abs(configuration.fontScale - 1.0f) > 0.01f;
        int recommendedDensityDpi = getRecommendedDensityDpi(context, configuration);
        int originalDensityDpi = configuration.densityDpi > 0
                ? configuration.densityDpi
                : context.getResources().getDisplayMetrics().densityDpi;
        // Density is only ever lowered; a recommendation of 0 means none applies.
        boolean densityChanged = recommendedDensityDpi > 0 && recommendedDensityDpi < originalDensityDpi;

        if (!fontScaleChanged && !densityChanged) {
            return context;
        }

        configuration.fontScale = 1.0f;
        if (densityChanged) {
            configuration.densityDpi = recommendedDensityDpi;
        }
        return context.createConfigurationContext(configuration);
    }

    public static boolean needsRecommendedDisplay(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Math.abs(configuration.fontScale - 1.0f) > 0.01f) {
            return true;
        }

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }

        return getLogicalWidthDp(context, configuration) < MIN_RECOMMENDED_WIDTH_DP
                || getLogicalHeightDp(context, configuration) < MIN_RECOMMENDED_HEIGHT_DP;
    }

    private static int getRecommendedDensityDpi(Context context, Configuration configuration) {
        float widthDp = getLogicalWidthDp(context, configuration);
        float heightDp = getLogicalHeightDp(context, configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                || widthDp <= 0 || heightDp <= 0) {
            return 0;
        }

        boolean canUseRecommendedDensityForBothAxes = widthDp >= MIN_RECOMMENDED_WIDTH_DP
                && heightDp >= MIN_RECOMMENDED_HEIGHT_DP;
        if (canUseRecommendedDensityForBothAxes) {
            return 0;
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Each axis gives the dpi at which its pixels span exactly the minimum dp, using dp = px ×
        // 160 / dpi. The smaller value wins so both axes come close to their minimum, and the
        // result is floored at 120. Example: 1080×1920 px gives 480 for width and round(426.7) =
        // 427 for height, so 427 is returned.
        int densityForWidth = Math.round(displayMetrics.widthPixels * 160f / MIN_RECOMMENDED_WIDTH_DP);
        int densityForHeight = Math.round(displayMetrics.heightPixels * 160f / MIN_RECOMMENDED_HEIGHT_DP);
        return Math.max(MIN_RECOMMENDED_DENSITY_DPI, Math.min(densityForWidth, densityForHeight));
    }

    private static float getLogicalWidthDp(Context context, Configuration configuration) {
        if (configuration.screenWidthDp > 0) {
            return configuration.screenWidthDp;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Returns 0 when density is not positive, which makes getRecommendedDensityDpi return 0 as
        // well.
        return displayMetrics.density > 0 ? displayMetrics.widthPixels / displayMetrics.density : 0;
    }

    private static float getLogicalHeightDp(Context context, Configuration configuration) {
        if (configuration.screenHeightDp > 0) {
            return configuration.screenHeightDp;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.density > 0 ? displayMetrics.heightPixels / displayMetrics.density : 0;
    }
}
