// Stand-in for the SA-Alliance ad SDK's entry point: init always succeeds; its ads are plain placeholders.
package com.seldenix.ssp.ad.api;

import android.content.Context;

public final class SAAllianceAdSdk {
    private static final SAAllianceAdManager MANAGER = new SAAllianceAdManager();

    public static void init(String appId, Context context, SAAllianceAdInitParams params, YTAdInitSdkListener listener) {
        PlaceholderAd.post(() -> listener.initResult(true, null), 0);
    }

    public static String getYouTuiADNSDKVersion() {
        return "stand-in";
    }

    public static SAAllianceAdManager getSAAllianceAdManager() {
        return MANAGER;
    }
}
