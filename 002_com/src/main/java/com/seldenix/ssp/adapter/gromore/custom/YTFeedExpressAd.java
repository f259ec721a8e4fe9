/*
 * Wraps one already-loaded SAExpressFeedAd as a mediation express native ad. The constructor marks
 * it as express, forwards the SDK's interaction and video events to the framework's call* methods,
 * and sets the bidding price from the eCPM string when one is given. render asks the SDK to draw
 * the ad. The view handed back in onRenderSuccess is kept in expressView, which getExpressView
 * returns and onAdClose empties.
 */
package com.seldenix.ssp.adapter.gromore.custom;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdInteractionListener;
import com.seldenix.ssp.ad.api.expressfeed.SAExpressFeedAdVideoListener;
import com.seldenix.ssp.adapter.gromore.utils.YTThreadUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

public class YTFeedExpressAd extends MediationCustomNativeAd {
    private SAExpressFeedAd saExpressFeedAd;
    private Context context;
    private final static String TAG = "YtCustomerFeedExpress";
    /**
     * Null until onRenderSuccess runs, so getExpressView returns null before then.
     */
    public View expressView;

    public YTFeedExpressAd(Context context, SAExpressFeedAd saExpressFeedAd, AdSlot adSlot, String ecpm) {
        this.saExpressFeedAd = saExpressFeedAd;
        this.context = context;
        setExpressAd(true);
        saExpressFeedAd.setExpressFeedAdInteractionListener(new SAExpressFeedAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i(TAG, "onAdShow");
                callAdShow();
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick");
                callAdClick();
            }

            @Override
            public void onAdClose() {
                Log.i(TAG, "onAdClose");
                // A close from the SDK is reported as a dislike with code 1 and a fixed reason
                // text, in line with hasDislike returning true. The rendered view's children are
                // then removed.
                callDislikeSelected(1, "用户不感兴趣");
                if (expressView != null) {
                    ((ViewGroup) expressView).removeAllViews();
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                // The SDK view is stored before success is reported, so getExpressView can return
                // it as soon as the framework is told.
                expressView = view;
                callRenderSuccess(-1, -2);
            }

            @Override
            public void onRenderFail(int i, String s) {
                Log.e(TAG, "onRenderFail, error code = " + i + ", error msg = " + s);
                // No view is passed on failure, and the SDK code and message go through unchanged.
                callRenderFail(null, i, s);
            }
        });
        saExpressFeedAd.setExpressFeedAdVideoListener(new SAExpressFeedAdVideoListener() {
            @Override
            public void onVideoLoad() {

            }

            @Override
            public void onVideoError(int i, String s) {
                callVideoError(i, s);
            }

            @Override
            public void onVideoStartPlay() {
                callVideoStart();
            }

            @Override
            public void onVideoPause() {
                callVideoPause();
            }

            @Override
            public void onVideoResume() {
                callVideoResume();
            }

            @Override
            public void onVideoComplete() {
                callVideoCompleted();
            }
        });
        // The bidding price is set only for a non-empty eCPM; for example, "3.2" sets 3.2.
        // Non-numeric text makes the constructor throw NumberFormatException.
        if (ecpm != null && !ecpm.isEmpty()) {
            setBiddingPrice(Double.parseDouble(ecpm));
        }
    }

    @Override
    public void render() {
        // Framework render bookkeeping runs before the SDK render is posted to the thread pool.
        // The result comes back through onRenderSuccess or onRenderFail.
        super.render();
        YTThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                saExpressFeedAd.render();
            }
        });
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Reports ready for as long as the SDK ad is held, which lasts until the runnable posted
        // by onDestroy clears it.
        if (saExpressFeedAd != null) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public View getExpressView() {
        Log.i(TAG, "getExpressView: ");
        if (expressView == null) {
            Log.e(TAG, "ad view is null, please check if load/render is finish");
            return null;
        }
        return expressView;
    }

    @Override
    public void onDestroy() {
        // The SDK ad is destroyed and cleared on the UI thread.
        YTThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (saExpressFeedAd != null) {
                    saExpressFeedAd.destroy();
                    saExpressFeedAd = null;
                }
            }
        });
    }

    @Override
    public boolean hasDislike() {
        return true;
    }
}
