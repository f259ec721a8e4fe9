package com.zenrera.hdearth.adconfig;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * Splash ads shown over a container of the running screen (returning from the background).
 * proloadSplashAd loads one: type 1 shows it as soon as it is rendered, type 0 keeps it for
 * isAdReady/showSplashAdIfReady unless setIsShowAD(true) was set. The "Splash" placement's switch
 * for the user's attribution state decides whether anything is loaded. adCount counts the ads
 * loaded in the current showing round; callers reset it.
 */
public class SplashAdManager {
    private static final String TAG = "SplashAdManager";
    public int adCount = 0;
    private final Context context;
    private final Activity activity;
    private final boolean isAttribution;
    private CSJSplashAd splashAd;
    private boolean isShowAD = false;

    public SplashAdManager(Context context, Activity activity, boolean isAttribution) {
        this.context = context;
        this.activity = activity;
        this.isAttribution = isAttribution;
    }

    public boolean isAdReady() {
        return splashAd != null;
    }

    public void setIsShowAD(boolean isShowAD) {
        this.isShowAD = isShowAD;
    }

    public void proloadSplashAd(int type, String adPosid, FrameLayout container) {
        AdConfigData2 adConfig = ToolUtils.getAdConfigForType(new SharedPreferencesManager(context), "Splash");
        if (!(isAttribution ? adConfig.isMasterSwitch() : adConfig.isUnAttributionSwitch())) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_SPLASH_CODE_ID")
                .setAdCount(1)
                .setImageAcceptedSize(ToolUtils.getScreenWidthInPx(context), ToolUtils.getScreenHeightInPx(context))
                .build();
        TTAdManagerHolder.get().createAdNative(context).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                Log.i(TAG, adPosid + " splash load success");
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.i(TAG, adPosid + " splash load fail: " + error.getCode() + ", " + error.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                adCount++;
                splashAd = ad;
                if (type == 1 || isShowAD) {
                    showSplashAdIfReady(adPosid, container);
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Log.i(TAG, adPosid + " splash render fail: " + error.getCode());
            }
        }, 3500);
    }

    public void showSplashAdIfReady(String adPosid, FrameLayout container) {
        if (splashAd == null || activity.isFinishing()) {
            return;
        }
        CSJSplashAd ad = splashAd;
        splashAd = null;
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                Log.i(TAG, adPosid + " splash show " + adCount);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                container.removeAllViews();
            }
        });
        View splashView = ad.getSplashView();
        ToolUtils.removeFromParent(splashView);
        container.removeAllViews();
        container.addView(splashView);
    }
}
