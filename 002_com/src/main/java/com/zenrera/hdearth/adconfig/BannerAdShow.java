/*
 * Loads one banner express ad from the TTAdSdk into a caller-supplied FrameLayout, but only when
 * review mode is off, the user is not VIP, the config switch for the user's attribution state is
 * on, and no rest window is running. The constructor looks up the config for the given type once;
 * loadBannerExpressAd applies the gates and calls loadYTBannerAd, whose listener swaps the loaded
 * view into the container and reports results to the OnShowListener. A load error with code 20005
 * starts the rest window in GlobalConstants.AD_BANNER_REST_STARTTIME, which later loads check and
 * clear. setOnShowListener has to be called before loading, because the callbacks use the listener
 * without a null check.
 */
package com.zenrera.hdearth.adconfig;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.banner.SABannerAd;
import com.zenrera.hdearth.entity.AdConfigData;
import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

import java.util.List;

public class BannerAdShow {
    private static String TAG = BannerAdShow.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;

    private boolean mHasShowDownloadActive = false;

    //BANNER广告容器
    private FrameLayout mExpressContainer;
    //头条BANNER广告
    private TTNativeExpressAd mTTAd;
    //头条广告加载者

    private TTAdNative mTTAdNative;
    //星际BANNER广告

    private SABannerAd mSABannerAd;

    /**
     * Per-type config read once in the constructor; its switches gate each load and its event id
     * is reported on every show.
     */
    private AdConfigData2 adConfigData2;
    private SharedPreferencesManager spm;
    public BannerAdShow(Context context, Activity activity, FrameLayout mExpressContainer,String type) {
        this.mContext = context;
        this.mActivity = activity;
        this.mExpressContainer = mExpressContainer;
        spm = new SharedPreferencesManager(context);
        adConfigData2  = ToolUtils.getAdConfigForType(spm, type);
    }
    //YT BANNER广告加载
    public void loadBannerExpressAd(int w,int h) {
        //开关控制-入口
        if (!GlobalConstants.EXAMINE_STATUS&&!spm.getUserInfo().isVip()) {
            System.out.println("banner getIsAttribution : "+spm.getIsAttribution());
            // Attributed users are gated by the master switch and all other users by the
            // un-attribution switch; if the matching switch is off, the call ends without a
            // request.
            if (spm.getIsAttribution()) {
                if (!adConfigData2.isMasterSwitch()) {
                    return;
                }
            } else {
                if (!adConfigData2.isUnAttributionSwitch()) {
                    return;
                }
            }
            AdConfigData adConfigData = spm.getAdConfig();
            // The rest window applies only when a start time is recorded and the configured rest
            // time is positive. Ad_rest_time is in minutes: 5 gives 300000 ms, so a call 120000 ms
            // after the start returns, while one at 300000 ms or later clears the start time and
            // loads.
            if (GlobalConstants.AD_BANNER_REST_STARTTIME > 0&&adConfigData.getAd_rest_time() > 0) {
                long difftime = System.currentTimeMillis() - GlobalConstants.AD_BANNER_REST_STARTTIME;
                long ad_rest_time = adConfigData.getAd_rest_time() * 60000;
                System.out.println("banner ad_rest_time : "+ad_rest_time);
                System.out.println("banner ad_rest_difftime : "+difftime);
                if (difftime < ad_rest_time) {
                    return;
                } else {
                    System.out.println("banner ad_rest_time is up : "+difftime);
                    GlobalConstants.AD_BANNER_REST_STARTTIME = 0;
                }
            }

            // The int sizes widen to float for the slot.
            loadYTBannerAd(w,h);

        }
    }
    //清除BANNER广告
    public void clearBanner() {
        // The SABannerAd and the TT ad are destroyed here; the container views are left as
        // they are.
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
        if (mSABannerAd != null) {
            mSABannerAd.destroy();
            mSABannerAd = null;
        }

    }

    /**
     * Builds a request for one express ad with the given code id and accepted view size, with bid
     * notification turned on through the mediation slot.
     */
    private AdSlot initSlot(String idstr,float w, float h) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(idstr)
                .setAdCount(1) //请求广告数量为1条
                .setExpressViewAcceptedSize(w, h) //期望模板广告view的size
                .setMediationAdSlot(new MediationAdSlot.Builder().setBidNotify(true).build())
                .build();
        return adSlot;
    }
    public OnShowListener onShowListener;
    private void loadYTBannerAd(float w,float h) {
        // A new TTAdNative is created from mContext on each call; this local shadows the field of
        // the same name.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        mTTAdNative.loadBannerExpressAd(initSlot("YOUR_BANNER_CODE_ID",w,h), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "load fail: " + "errCode: " + i + ", errMsg: " + s);
                // Every load failure first reports onShowSuccess(false) and then handles specific
                // codes.
                onShowListener.onShowSuccess(false);
                // Code 4208 calls GMAdManagerHolder.init with the app id and package name; the
                // banner request is not retried here.
                if (i==4208) {
                    GMAdManagerHolder.init(mContext, "YOUR_PANGLE_APP_ID",mContext.getPackageName());
                }
                if (i==20005) {
                    // Only the first 20005 error sets the start time, so further failures during
                    // the window do not move it later.
                    if (GlobalConstants.AD_BANNER_REST_STARTTIME == 0) {
                        GlobalConstants.AD_BANNER_REST_STARTTIME = System.currentTimeMillis();
                    }
                    System.out.println("AD_BANNER_REST_STARTTIME : "+GlobalConstants.AD_BANNER_REST_STARTTIME);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.i(TAG, "onNativeExpressAdLoad: " + "success");
                // Only the first ad in the list is used, because the slot asks for one.
                TTNativeExpressAd ad = list.get(0);
                // Any ad already held is destroyed before it is replaced, so this object holds at
                // most one TTNativeExpressAd, which clearBanner releases.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                mTTAd = ad;
                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        Log.i(TAG, "onAdDismiss: ");
                        // A dismiss reports through onShowFailed and empties the container.
                        onShowListener.onShowFailed(false);
                        if (mExpressContainer != null) {
                            mExpressContainer.removeAllViews();
                        }
                    }

                    @Override
                    public void onAdClicked(View view, int i) {
                        Log.i(TAG, "onAdClicked: ");
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        Log.i(TAG, "onAdShow: ");
                        // Each show reports the config's event id.
                        AdEventReporter.reportAdShow(adConfigData2.getEventId());
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        Log.i(TAG, "onRenderFail: ");
                        onShowListener.onShowSuccess(false);
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        Log.i(TAG, "onRenderSuccess: ");

                    }
                });

                View expressView = ad.getExpressAdView();
                // Success is reported and the view is attached only when both the view and the
                // container exist; otherwise this load reports nothing.
                if (expressView != null&&mExpressContainer!=null) {
                    onShowListener.onShowSuccess(true);
                    mExpressContainer.removeAllViews();
                    mExpressContainer.addView(expressView);
                }

            }
        });
    }


    public void setOnShowListener(OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    public  interface OnShowListener{
        void onShowSuccess(boolean isSuccess);
        void onShowFailed(boolean isFailed);
    }
}
