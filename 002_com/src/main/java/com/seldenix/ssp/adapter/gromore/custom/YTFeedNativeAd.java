/*
 * Wraps one native feed ad from the SA alliance SDK as a custom native ad for the mediation layer.
 * The constructor copies the ad's app details, title, description, images and, under client
 * bidding, its ECPM price into the base class, then attaches a video listener to the ad's player
 * view. registerView gives the caller's click views and a new full-size frame to the ad data, and
 * the ad's exposure and click events are passed on as callAdShow and callAdClick. The video
 * listener passes start, pause, resume, completion and error on in the same way. The constructor
 * and registerView catch and print their exceptions, so a failure leaves the ad partly filled
 * rather than thrown.
 */
package com.seldenix.ssp.adapter.gromore.custom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.seldenix.ssp.ad.api.NMNativeADEventListener;
import com.seldenix.ssp.ad.api.NMPlayerView;
import com.seldenix.ssp.ad.api.SAAllianceNativeFeedAdData;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YTFeedNativeAd extends MediationCustomNativeAd {

    private static final String TAG = "YtFeedNativeAd";
    /**
     * The ad data is kept so registerView can attach views to it later.
     */
    private SAAllianceNativeFeedAdData nativeAdData;
    /**
     * The same context builds the player view in the constructor and the frame in registerView.
     */
    private Context context;
    private String ecpm;

    public YTFeedNativeAd(SAAllianceNativeFeedAdData nativeAdData, AdSlot slot, Context context) {
        this.nativeAdData = nativeAdData;
        this.context = context;

        // Marks the ad as non-express, so it is described by the title, description and image
        // fields set below.
        setExpressAd(false);

        // If any getter here throws, the outer catch skips every later setter, including the video
        // listener hookup.
        try {
            MediationNativeAdAppInfo nativeAdAppInfo = new MediationNativeAdAppInfo();
            nativeAdAppInfo.setAppName(nativeAdData.getApkName());
            nativeAdAppInfo.setPermissionsUrl(nativeAdData.getPermissionUrl());
            nativeAdAppInfo.setPrivacyAgreement(nativeAdData.getPrivacyUrl());
            nativeAdAppInfo.setVersionName(nativeAdData.getVersionName());
            Map<String, Object> appInfoExtra = new HashMap<>();
            appInfoExtra.put("AppIntro", nativeAdData.getAppIntro());
            appInfoExtra.put("AppPublisher", nativeAdData.getAppPublisher());
            nativeAdAppInfo.setAppInfoExtra(appInfoExtra);
            setNativeAdAppInfo(nativeAdAppInfo);

            // If the ECPM string fails to parse, no bidding price is set and the steps after this
            // one still run. Example:
            // "12.5" gives a bidding price of 12.5.
            if (isClientBidding()) {
                try {
                    setBiddingPrice(Double.parseDouble(nativeAdData.getECPM()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            setTitle(nativeAdData.getTitle());
            setDescription(nativeAdData.getDesc());
            setAdImageMode(3);
            setImageList(nativeAdData.getImgUrl());

            // videoViewListener is a field initializer, so it is already set when the constructor
            // body reaches this point. When getNmApAdVideo returns null, no video event is ever
            // passed on.
            NMPlayerView playerView = nativeAdData.getNmApAdVideo(context);
            if (playerView != null) {
                playerView.setNMApAdNativeVideoviewListener(videoViewListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将广告视图挂载到容器并注册曝光、点击回调
     *
     * @param activity       activity
     * @param container      当前大容器
     * @param clickViews     本身点击view
     * @param creativeViews  本身创意view
     * @param skipViews      支持点击跳过的view
     * @param adViewBinder   materialView对应id
     */
    @Override
    public void registerView(
            Activity activity,
            ViewGroup container,
            List<View> clickViews,
            List<View> creativeViews,
            List<View> skipViews,
            MediationViewBinder adViewBinder) {
        // The base registration runs before this ad adds its own frame to the container.
        super.registerView(activity, container, clickViews, creativeViews, skipViews, adViewBinder);
        try {
            // A new frame is created on each call and appended to the container, so calling
            // registerView twice adds two frames.
            FrameLayout frameLayout = new FrameLayout(context);
            ViewGroup.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(mParams);

            // The cast needs clickViews to be an ArrayList. Any other List type throws
            // ClassCastException, the catch prints it, and the frame is never added to the
            // container.
            nativeAdData.registerPACAViews(activity, frameLayout, (ArrayList<View>) clickViews, new NMNativeADEventListener() {
                @Override
                public void onAdExposed() {
                    Log.i(TAG, "onAdExposed");
                    callAdShow();
                }

                @Override
                public void onAdClicked() {
                    Log.i(TAG, "onAdClicked");
                    callAdClick();
                }
            });
            container.addView(frameLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading, ready and stop are only logged. Each of the other events maps to exactly one
     * base-class video callback.
     */
    NMPlayerView.NMAPAdNativeVideoViewListener videoViewListener = new NMPlayerView.NMAPAdNativeVideoViewListener() {
        @Override
        public void onVideoLoading() {
            Log.i(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoReady() {
            Log.i(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart() {
            Log.i(TAG, "onVideoStart");
            callVideoStart();
        }

        @Override
        public void onVideoPause() {
            Log.i(TAG, "onVideoPause");
            callVideoPause();
        }

        @Override
        public void onVideoResume() {
            Log.i(TAG, "onVideoResume");
            callVideoResume();
        }

        @Override
        public void onVideoCompleted() {
            Log.i(TAG, "onVideoCompleted");
            callVideoCompleted();
        }

        @Override
        public void onVideoStop() {
            Log.i(TAG, "onVideoStop");
        }

        @Override
        public void onVideoError(int errorcode) {
            Log.e(TAG, "onVideoError");
            // The player's error code is passed on with a fixed message.
            callVideoError(errorcode, "onVideoError");
        }
    };
}
