/*
 * Adapts the SDK's interstitial ads to the mediation host's custom interstitial loader. `load`
 * runs on a pool thread: it builds request parameters, creates an ad object from the `Activity`
 * context and requests an interstitial. On success it stores the ad and its price string and wires
 * the ad's show, dismiss and click events to the host's callbacks. It then marks the load complete
 * and reports success, with a parsed price under client bidding. `showAd`, `isReadyCondition`,
 * `onDestroy` and `receiveBidResult` all act on the state left by that load: `showAd` and
 * `onDestroy` run on the UI thread, and readiness is checked on the pool with a short timeout.
 */
package com.seldenix.ssp.adapter.gromore.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;
import com.seldenix.ssp.adapter.gromore.utils.YTThreadUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * YT聚合Interstitial自定义适配器
 */
public class YTCustomerInterstitialAdapter extends MediationCustomInterstitialLoader {

    private static final String TAG = "YtCustomerInterstitial";

    /**
     * 适配器定义的插屏对象
     */
    private SAInterstitialAd interstitialAd;
    /**
     * sdk入口对象
     */
    private SAAllianceAd saAllianceAd;
    /**
     * 加载结果
     */
    private boolean loadResult = false;
    /**
     * 报价
     */
    private String ecpm;

    @Override
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig mediationCustomServiceConfig) {

        // As in the feed adapter, the request runs off the caller's thread and every outcome goes
        // to the host through `callLoadFail` or `callLoadSuccess`.
        YTThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {

                SAAllianceAdParams saAllianceAdParams = new SAAllianceAdParams();
                saAllianceAdParams.setPosId(mediationCustomServiceConfig.getADNNetworkSlotId());
                try {
                    // Mute is copied only when the slot carries mediation settings; an exception
                    // is logged and the load continues.
                    if (adSlot != null && adSlot.getMediationAdSlot() != null) {
                        saAllianceAdParams.setMute(adSlot.getMediationAdSlot().isMuted());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "adSlot fail:" + e.getMessage());
                }

                // A null or non-Activity context fails immediately, since the ad object is created
                // from an Activity.
                if (null != context && context instanceof Activity) {
                    saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd((Activity) context);
                } else {
                    callLoadFail(393219, "please check context");
                    return;
                }

                if (saAllianceAd == null) {
                    callLoadFail(393218, "create SAAllianceAd fail");
                    return;
                }

                saAllianceAd.loadSAInterstitialAd(saAllianceAdParams, new SAInterstitialAdLoadListener() {

                    @Override
                    public void onResourceLoad() {
                        // 暂时没用
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "onAdError, error code = " + code + ", error msg = " + message);
                        callLoadFail(code, message);
                    }

                    @Override
                    public void onInterstitialAdLoad(SAInterstitialAd adData) {
                        // A null ad counts as a failed load, so `interstitialAd` stays unset and
                        // readiness stays false.
                        if (adData == null) {
                            callLoadFail(393218, "load fail, saInterstitialAd is null");
                            return;
                        }


                        // The ad and its price string are stored before anything else, so
                        // `getEcpm`, `isReadyCondition` and `onDestroy` see this ad.
                        interstitialAd = adData;
                        ecpm = adData.getECPM();
                        // Show, dismiss and click are forwarded to the matching host callbacks. An
                        // error raised after loading is reported through `callLoadFail`.
                        // Skipped-video events are ignored.
                        interstitialAd.setInterstitialAdInteractionListener(new SAInterstitialAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                Log.i(TAG, "onAdShow");
                                callInterstitialShow();
                            }

                            @Override
                            public void onAdDismiss() {
                                Log.i(TAG, "onAdDismiss");
                                callInterstitialClosed();
                            }

                            @Override
                            public void onAdClick() {
                                Log.i(TAG, "onAdClick");
                                callInterstitialAdClick();
                            }

                            @Override
                            public void onAdError(int code, String message) {
                                Log.e(TAG, "onAdError, error code = " + code + ", error msg = " + message);
                                callLoadFail(code, message);
                            }

                            @Override
                            public void onSkippedVideo() {
                                // 暂时没用
                            }
                        });
                        // Set only after the interaction listener is attached, and never reset
                        // here, so readiness means a loaded ad with its events wired.
                        loadResult = true;

                        // Under client bidding the host receives the parsed ECPM as the price;
                        // otherwise success carries no price.
                        if (isClientBidding()) {
                            callLoadSuccess(getEcpm());
                        } else {
                            callLoadSuccess();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showAd(final Activity activity) {
        // Showing goes through the ad object rather than the stored interstitial, on the UI
        // thread; a null activity or a missing ad object makes it do nothing.
        YTThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (saAllianceAd != null && activity != null) {
                    saAllianceAd.showInterstitial(activity);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Destruction runs on the UI thread. Clearing the field afterwards makes
        // `isReadyCondition` report not ready from then on.
        YTThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
            }
        });
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // State is read on a pool thread and the caller waits at most 500 ms. A timeout, an
        // interruption, any other exception or a null result all yield `AD_IS_NOT_READY`.
        Future<MediationConstant.AdIsReadyStatus> future = YTThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (interstitialAd != null && loadResult) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });

        try {
            MediationConstant.AdIsReadyStatus result = future.get(500, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    public Double getEcpm() {
        // Converts the stored price string to a number: "3.5" gives 3.5, while a null or empty
        // string gives 0.
        return ecpm != null && !ecpm.isEmpty() ? Double.parseDouble(ecpm) : 0;
    }

    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void receiveBidResult(boolean win, double winPrice, int loseReason, Map<String, Object> extra) {
        super.receiveBidResult(win, winPrice, loseReason, extra);
        try {
            if (win) {
                saAllianceAd.notifyBiddingWin((float) winPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, extra != null ? new HashMap<>(extra) : null);
            } else {
                saAllianceAd.notifyBiddingLose(
                        (float) winPrice,
                        CurrencyEnum.CNY,
                        AdnTypeEnum.OTHER_ADN,
                        loseReason == 1 ? LoseReasonEnum.PRICE_LOW : LoseReasonEnum.LOAD_TIMEOUT,
                        extra != null ? new HashMap<>(extra) : null
                );
            }
        } catch (Exception e) {
            Log.e(TAG, "receiveBidResult: " + e.getMessage());
        }

    }
}
