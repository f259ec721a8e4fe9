/*
 * Bridges a reward-video ad from the SAAllianceAd SDK into the mediation framework's custom reward
 * loader. load turns the mediation config and slot into request parameters and creates an
 * SAAllianceAd for the Activity. When an ad arrives, load stores it, captures its eCPM, wires its
 * playback and reward events to the framework's call* methods, and then reports success. showAd,
 * isReadyCondition, onDestroy and receiveBidResult all read the fields that load fills in, so they
 * only do real work after a load has created saAllianceAd or delivered rewardVideoAd. Bid outcomes
 * go back to the SDK in CNY, using the framework's winner price.
 */
package com.seldenix.ssp.adapter.gromore.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAd;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdInteractionListener;
import com.seldenix.ssp.ad.api.reward.SARewardVideoAdLoadListener;
import com.seldenix.ssp.ad.bean.RewardInfo;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;
import com.seldenix.ssp.adapter.gromore.utils.YTThreadUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class YTCustomerRewardVideoAdapter extends MediationCustomRewardVideoLoader {

    private final static String TAG = "YtCustomerRewardVideo";
    /**
     * Created in load for the caller's Activity. showAd and receiveBidResult both go through it,
     * so both depend on load having reached the create step.
     */
    private SAAllianceAd saAllianceAd;
    private SARewardVideoAd rewardVideoAd;
    /**
     * Set only after a non-null ad has been stored and its listener attached. Together with
     * rewardVideoAd it decides what isReadyCondition reports.
     */
    private boolean loadResult = false;
    /**
     * Raw eCPM string from the loaded ad, kept unparsed until getEcpm converts it.
     */
    private String ecpm;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        // All SDK setup runs inside the runnable handed to YTThreadUtils.runOnThreadPool. Every
        // outcome, success or failure, is reported through the call* methods rather than by a
        // return value.
        YTThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams params = new SAAllianceAdParams();
                // The slot id configured in mediation becomes the SDK position id.
                params.setPosId(mediationCustomServiceConfig.getADNNetworkSlotId());

                // Reading the mute flag is guarded, so a failure there is only logged and the
                // request goes ahead without mute being set.
                try {
                    if (null != adSlot && null != adSlot.getMediationAdSlot()) {
                        params.setMute(adSlot.getMediationAdSlot().isMuted());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "adSlot fail:" + e.getMessage());
                }
                // The SDK instance is created from an Activity. Any other Context, or null, ends
                // the load with failure code 393219.
                if (null != context && context instanceof Activity) {
                    saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager()
                            .createSAAllianceAd((Activity) context);
                    if (saAllianceAd == null) {
                        // Without an SDK instance no request can be made, so the load fails with
                        // code 393218 and stops here.
                        callLoadFail(393218, "create SAAllianceAd fail");
                        return;
                    }

                    saAllianceAd.loadSARewardAd(params, new SARewardVideoAdLoadListener() {
                        @Override
                        public void onRewardVideoAdLoad(SARewardVideoAd saRewardVideoAd) {
                            // A success callback carrying a null ad is treated as a failure and
                            // reuses code 393218.
                            if (saRewardVideoAd == null) {
                                callLoadFail(393218, "load fail, saRewardVideoAd is null");
                                return;
                            }
                            rewardVideoAd = saRewardVideoAd;
                            // eCPM is read before success is reported because
                            // callLoadSuccess(getEcpm()) below parses this field.
                            ecpm = rewardVideoAd.getECPM();
                            // The listener is attached before callLoadSuccess, so events raised
                            // after success already have somewhere to go. Each SDK event is logged
                            // and forwarded one-to-one to the matching framework callback.
                            rewardVideoAd.setRewardVideoAdInteractionListener(new SARewardVideoAdInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    Log.i(TAG, "onAdShow");
                                    callRewardVideoAdShow();
                                }

                                @Override
                                public void onAdClose() {
                                    Log.i(TAG, "onAdClose");
                                    callRewardVideoAdClosed();
                                }

                                @Override
                                public void onVideoComplete() {
                                    Log.i(TAG, "onVideoComplete");
                                    callRewardVideoComplete();
                                }

                                @Override
                                public void onVideoError() {
                                    Log.e(TAG, "onVideoError");
                                    callRewardVideoError();
                                }

                                @Override
                                public void onAdClick() {
                                    Log.i(TAG, "onAdClick");
                                    callRewardVideoAdClick();
                                }

                                @Override
                                public void onRewardVerify(RewardInfo rewardInfo) {
                                    Log.i(TAG, "onRewardVerify, rewardInfo is null ?" + (rewardInfo == null ? "true" : "false"));
                                    // The SDK reward info is adapted lazily: each getter reads
                                    // rewardInfo only when the framework calls it.
                                    callRewardVideoRewardVerify(new MediationRewardItem() {
                                        @Override
                                        public boolean rewardVerify() {
                                            // With no reward info the reward counts as verified.
                                            if (rewardInfo != null) {
                                                return rewardInfo.isValid();
                                            }
                                            return true;
                                        }

                                        @Override
                                        public float getAmount() {
                                            if (rewardInfo != null) {
                                                // The amount string is parsed as a float, and a null
                                                // amount is replaced by "0". For example, "10" gives
                                                // 10.0 and null gives 0.0. Non-numeric text makes
                                                // Float.parseFloat throw NumberFormatException.
                                                return Float.parseFloat(rewardInfo.getRewardAmount() != null ? rewardInfo.getRewardAmount() : "0");
                                            }
                                            return 0;
                                        }

                                        @Override
                                        public String getRewardName() {
                                            if (rewardInfo != null) {
                                                return rewardInfo.getRewardName();
                                            }
                                            return null;
                                        }

                                        @Override
                                        public Map<String, Object> getCustomData() {
                                            // No custom data is supplied to the framework.
                                            return null;
                                        }
                                    });
                                }
                            });
                            // Readiness is marked only once the ad, its eCPM and its listener are
                            // all in place.
                            loadResult = true;
                            // Under client bidding the parsed eCPM goes with the success call as
                            // the bid price; otherwise success carries no price.
                            if (isClientBidding()) {
                                callLoadSuccess(getEcpm());
                            } else {
                                callLoadSuccess();
                            }
                        }

                        // No framework callback is tied to resource loading; success is reported
                        // from onRewardVideoAdLoad instead.
                        @Override
                        public void onResourceLoad() {

                        }

                        @Override
                        public void onError(int i, String s) {
                            Log.e(TAG, "onAdError, error code = " + i + ", error msg = " + s);
                            // The SDK error code and message pass through unchanged.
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
    public void showAd(Activity activity) {
        // Display is posted through runOnUIThreadByThreadPool. If saAllianceAd is missing (load
        // never reached creation) or activity is null, the call does nothing.
        YTThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (saAllianceAd != null && activity != null) {
                    saAllianceAd.showRewardAd(activity);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Framework teardown runs first. The SDK ad is then destroyed through runOnUIThread and
        // its field cleared, so a later isReadyCondition reports not ready.
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        YTThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null) {
                    rewardVideoAd.destroy();
                    rewardVideoAd = null;
                }
            }
        });
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The readiness check runs as a Callable through the thread pool, and this thread waits on
        // its Future.
        Future<MediationConstant.AdIsReadyStatus> adIsReadyStatusFuture = YTThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (rewardVideoAd != null && loadResult) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        });
        try {
            // Waits at most 500 ms. A timeout, interruption or execution failure is caught below
            // and ends in AD_IS_NOT_READY, as does a null result.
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
     * Parses the stored eCPM string to a double; for example, "12.5" gives 12.5, and null or empty
     * gives 0.0. Non-numeric text makes Double.parseDouble throw NumberFormatException to the
     * caller.
     */
    public Double getEcpm() {
        if (ecpm != null && !ecpm.isEmpty()) {
            return Double.parseDouble(ecpm);
        }
        return 0D;
    }

    /**
     * Bidding type 1 from the framework is treated as client bidding, which decides whether load
     * success carries a price.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> adm) {
        // Framework bookkeeping runs before the result is forwarded to the SDK.
        super.receiveBidResult(isWin, winnerPrice, loseReason, adm);
        // Both branches send winnerPrice narrowed to float, in CNY, with adm copied into a new
        // HashMap (or null if adm is null). On a loss, a loseReason of 1 maps to PRICE_LOW and any
        // other value maps to LOAD_TIMEOUT, so 2 gives LOAD_TIMEOUT.
        if (isWin) {
            saAllianceAd.notifyBiddingWin((float) winnerPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, adm != null ? new HashMap<String, Object>(adm) : null);
        } else {
            saAllianceAd.notifyBiddingLose((float) winnerPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, loseReason == 1 ? LoseReasonEnum.PRICE_LOW : LoseReasonEnum.LOAD_TIMEOUT, adm != null ? new HashMap<String, Object>(adm) : null);
        }
    }
}
