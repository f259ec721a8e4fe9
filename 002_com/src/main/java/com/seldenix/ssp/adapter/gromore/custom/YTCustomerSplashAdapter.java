/*
 * Bridges a splash ad from the SAAllianceAd SDK into the mediation framework's custom splash
 * loader. load turns the mediation config and slot into request parameters, creates an
 * SAAllianceAd for the Activity and requests a splash. A delivered ad is stored with its eCPM, and
 * its click, show, time-over and skip events are forwarded before success is reported. showAd
 * draws into the host container through saAllianceAd. isReadyCondition, onDestroy and
 * receiveBidResult read the same fields that load fills in. Bid outcomes go back to the SDK in
 * CNY.
 */
package com.seldenix.ssp.adapter.gromore.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;
import com.seldenix.ssp.adapter.gromore.utils.YTThreadUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class YTCustomerSplashAdapter extends MediationCustomSplashLoader {
    private final static String TAG = "YtCustomerSplash";
    /**
     * Created in load; showAd and receiveBidResult both call into it.
     */
    private SAAllianceAd saAllianceAd;
    private SASplashAd splashAd;
    /**
     * True only after a non-null splash has been stored and wired. isReadyCondition needs it
     * together with splashAd.
     */
    private boolean loadResult = false;
    private String ecpm;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        // SDK setup runs inside the runnable given to the thread-pool helper. The outcome is
        // reported only through callLoadSuccess or callLoadFail.
        YTThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams params = new SAAllianceAdParams();
                params.setPosId(mediationCustomServiceConfig.getADNNetworkSlotId());

                // A failure while reading the mute flag is logged, and the request goes ahead
                // without it.
                try {
                    if (null != adSlot && null != adSlot.getMediationAdSlot()) {
                        params.setMute(adSlot.getMediationAdSlot().isMuted());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "adSlot fail:" + e.getMessage());
                }
                // Only an Activity context is used to create the SDK instance; anything else fails
                // the load with code 393219.
                if (null != context && context instanceof Activity) {
                    saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager()
                            .createSAAllianceAd((Activity) context);
                    if (saAllianceAd == null) {
                        callLoadFail(393218, "create SAAllianceAd fail");
                        return;
                    }

                    // The splash is requested with null as the second argument and 3000 as the
                    // third. SDK time-outs come back through onTimeOut below.
                    saAllianceAd.loadSASplashAd(params, null, 3000, new SASplashAdLoadListener() {
                        @Override
                        public void onSplashAdLoad(SASplashAd saSplashAd) {
                            // A null ad in the success callback is handled as a load failure.
                            if (saSplashAd == null) {
                                callLoadFail(393218, "load fail, saSplashAd is null");
                                return;
                            }
                            splashAd = saSplashAd;
                            // eCPM is stored before callLoadSuccess(getEcpm()) below reads it.
                            ecpm = splashAd.getECPM();
                            // The listener is wired before success is reported. onAdTimeOver is
                            // forwarded as a dismiss and onAdSkip as a skip, so the framework can
                            // tell the two endings apart.
                            splashAd.setSplashAdInteractionListener(new SASplashAdInteractionListener() {
                                @Override
                                public void onAdClick() {
                                    Log.i(TAG, "onAdClick");
                                    callSplashAdClicked();
                                }

                                @Override
                                public void onAdShow() {
                                    Log.i(TAG, "onAdShow");
                                    callSplashAdShow();
                                }

                                @Override
                                public void onAdTimeOver() {
                                    Log.i(TAG, "onAdTimeOver");
                                    callSplashAdDismiss();
                                }

                                @Override
                                public void onAdSkip() {
                                    Log.i(TAG, "onAdSkip");
                                    callSplashAdSkip();
                                }
                            });
                            loadResult = true;
                            // Under client bidding the parsed eCPM is sent as the price with
                            // success; otherwise success has no price.
                            if (isClientBidding()) {
                                callLoadSuccess(getEcpm());
                            } else {
                                callLoadSuccess();
                            }
                        }

                        // Resource loading has no framework callback here.
                        @Override
                        public void onResourceLoad() {

                        }

                        @Override
                        public void onTimeOut() {
                            // An SDK time-out fails the load with its own code, 393217, which is
                            // distinct from the code used for creation and null-ad failures.
                            callLoadFail(393217, "load splash ad time out");
                        }

                        @Override
                        public void onError(int i, String s) {
                            Log.e(TAG, "onAdError, error code = " + i + ", error msg = " + s);
                            callLoadFail(i, s);
                        }
                    });
                } else {
                    callLoadFail(393219, "please check context");
                }
            }
        });
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        // Runs through runOnUIThreadByThreadPool. The container is emptied before showSplash so
        // the splash is its only child. Nothing happens without saAllianceAd or a container.
        YTThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (saAllianceAd != null && viewGroup != null) {
                    viewGroup.removeAllViews();
                    saAllianceAd.showSplash(viewGroup);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Framework teardown runs first. The splash ad is then destroyed on the UI thread and
        // cleared, which makes isReadyCondition report not ready.
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        YTThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (splashAd != null) {
                    splashAd.destroy();
                    splashAd = null;
                }
            }
        });
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        Future<MediationConstant.AdIsReadyStatus> adIsReadyStatusFuture = YTThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (splashAd != null && loadResult) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        });
        try {
            // Bounded 500 ms wait on the pooled readiness check. A null result, a timeout or any
            // exception yields AD_IS_NOT_READY.
            MediationConstant.AdIsReadyStatus adIsReadyStatus = adIsReadyStatusFuture.get(500, TimeUnit.MILLISECONDS);
            if (adIsReadyStatus != null) {
                return adIsReadyStatus;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    /**
     * Parses the stored eCPM; for example, "8" gives 8.0, and null or empty gives 0.0. Non-numeric
     * text throws NumberFormatException to the caller.
     */
    public Double getEcpm() {
        if (ecpm != null && !ecpm.isEmpty()) {
            return Double.parseDouble(ecpm);
        }
        return 0D;
    }

    /**
     * Bidding type 1 counts as client bidding, which makes load success carry a price.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> adm) {
        super.receiveBidResult(isWin, winnerPrice, loseReason, adm);
        // The price is narrowed to float and sent in CNY with a copy of adm. On a loss, a
        // loseReason of 1 becomes PRICE_LOW and every other value becomes LOAD_TIMEOUT.
        if (isWin) {
            saAllianceAd.notifyBiddingWin((float) winnerPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, adm != null ? new HashMap<String, Object>(adm) : null);
        } else {
            saAllianceAd.notifyBiddingLose((float) winnerPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, loseReason == 1 ? LoseReasonEnum.PRICE_LOW : LoseReasonEnum.LOAD_TIMEOUT, adm != null ? new HashMap<String, Object>(adm) : null);
        }
    }
}
