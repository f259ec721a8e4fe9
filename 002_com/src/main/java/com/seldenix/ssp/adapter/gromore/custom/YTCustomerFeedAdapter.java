/*
 * Adapts the SDK's feed ads to the mediation host's custom native loader, so the host can request,
 * receive and price them. `load` runs on a pool thread. It builds request parameters from the
 * host's slot id and mute setting and creates an ad object from the `Activity` context. It then
 * loads either a self-rendered native ad or a list of express ads, wraps each result in a holder
 * and reports success or failure to the host. The ad object `load` creates is kept in a field so
 * that `receiveBidResult` can later send the host's bidding outcome to the same object.
 */
package com.seldenix.ssp.adapter.gromore.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdLoadListener;
import com.seldenix.ssp.ad.api.nativead.SANativeFeedAdLoadListener;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;
import com.seldenix.ssp.adapter.gromore.utils.YTThreadUtils;
import com.seldenix.ssp.adapter.gromore.utils.YTUIUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * YT聚合Native自定义适配器
 */
public class YTCustomerFeedAdapter extends MediationCustomNativeLoader {

    private static final String TAG = "YtCustomerNative";

    /**
     * Replaced on every `load` and read by `receiveBidResult`, so bid notifications go to the ad
     * object from the most recent load.
     */
    private SAAllianceAd saAllianceAd;

    @Override
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig mediationCustomServiceConfig) {

        // The whole request runs off the caller's thread; every outcome reaches the host through
        // `callLoadFail` or `callLoadSuccess`, from this pool thread or from an SDK listener
        // callback.
        YTThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdParams saAllianceAdParams = new SAAllianceAdParams();
                saAllianceAdParams.setPosId(mediationCustomServiceConfig.getADNNetworkSlotId());
                try {
                    // Mute is copied only when the slot carries mediation settings; any exception
                    // here is logged and swallowed, so the load continues with the params' default
                    // mute.
                    if (adSlot != null && adSlot.getMediationAdSlot() != null) {
                        saAllianceAdParams.setMute(adSlot.getMediationAdSlot().isMuted());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "adSlot fail:" + e.getMessage());
                }

                // A non-Activity or null context fails the load immediately, because the SDK
                // creates ad objects from an Activity.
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

                // The native check comes first, so a slot that passes both checks takes the
                // self-render path; one that passes neither fails at the final else.
                if (isNativeAd()) {
                    saAllianceAd.loadSANativeFeedAd(saAllianceAdParams, new SANativeFeedAdLoadListener() {

                        @Override
                        public void onResourceLoad() {
                            // 暂时没用
                        }

                        @Override
                        public void onError(int code, String message) {
                            Log.e(TAG, "onError, error code = " + code + ", error msg = " + message);
                            callLoadFail(code, message);
                        }

                        @Override
                        public void onNativeFeedAdLoad(SAAllianceNativeFeedAdData saAllianceNativeFeedAdData) {
                            // A null data object is treated as a failed load rather than wrapped.
                            if (null == saAllianceNativeFeedAdData) {
                                callLoadFail(393218, "load fail, saAllianceNativeFeedAdData is null");
                                return;
                            }

                            // This branch hands the host exactly one holder, wrapping the single
                            // data object together with the slot and context.
                            List mediationNativeAdHolderList = new ArrayList<>();
                            YTFeedNativeAd ytFeedNativeAd = new YTFeedNativeAd(saAllianceNativeFeedAdData, adSlot, context);
                            mediationNativeAdHolderList.add(ytFeedNativeAd);
                            callLoadSuccess(mediationNativeAdHolderList);
                        }
                    });
                } else if (isExpressRender()) {
                    // The slot's accepted image size is converted from px to dip before the
                    // request. Width must come out positive, but height may be zero. For example,
                    // a converted width of 0 fails the load with the "size not set" message,
                    // whatever the height.
                    int width = YTUIUtils.px2dip(context, adSlot.getImgAcceptedWidth());
                    int height = YTUIUtils.px2dip(context, adSlot.getImgAcceptedHeight());
                    if (width > 0 && height >= 0) {
                        saAllianceAdParams.setImageAcceptedWidth(width);
                        saAllianceAdParams.setImageAcceptedHeight(height);
                    } else {
                        callLoadFail(393221, "size not set or set error");
                        return;
                    }

                    saAllianceAd.loadSAExpressFeedAd(saAllianceAdParams, null, new SAExpressFeedAdLoadListener() {

                        @Override
                        public void onResourceLoad() {
                            // 暂时没用
                        }

                        @Override
                        public void onError(int code, String message) {
                            Log.e(TAG, "onError, error code = " + code + ", error msg = " + message);
                            callLoadFail(code, message);
                        }

                        @Override
                        public void onExpressFeedAdLoad(List<SAExpressFeedAd> saExpressFeedAdList) {

                            // A null or empty list is a failed load, so the host never receives an
                            // empty success.
                            if (null == saExpressFeedAdList || saExpressFeedAdList.isEmpty()) {
                                callLoadFail(393218, "load fail, SAExpressFeedAd is null");
                                return;
                            }

                            List mediationNativeAdHolderList = new ArrayList<>();
                            // One holder per express ad. Under client bidding each holder carries
                            // that ad's own ECPM string; otherwise it gets null, so no price is
                            // attached.
                            for (SAExpressFeedAd saExpressFeedAd : saExpressFeedAdList) {
                                if (isClientBidding()) {
                                    YTFeedExpressAd ytFeedExpressAd = new YTFeedExpressAd(context, saExpressFeedAd, adSlot, saExpressFeedAd.getECPM());
                                    mediationNativeAdHolderList.add(ytFeedExpressAd);
                                } else {
                                    YTFeedExpressAd ytFeedExpressAd = new YTFeedExpressAd(context, saExpressFeedAd, adSlot, null);
                                    mediationNativeAdHolderList.add(ytFeedExpressAd);
                                }
                            }
                            if (mediationNativeAdHolderList.isEmpty()) {
                                callLoadFail(393218, "create YtFeedExpressAd fail");
                                return;
                            }

                            callLoadSuccess(mediationNativeAdHolderList);
                        }

                    });
                } else {
                    Log.e(TAG, "not available feed ad type");
                    callLoadFail(393218, "not available feed ad type");
                }
            }
        });
    }

    /**
     * Client bidding means the host's bidding type equals 1; this decides whether prices are
     * attached to the holders.
     */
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
            Log.e(TAG, "receiveBidResult fail, exception = " + e.getMessage());
        }

    }

}
