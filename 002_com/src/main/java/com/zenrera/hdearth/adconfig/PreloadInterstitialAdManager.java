/*
 * Preloads one full-screen video ad through the ad SDK and shows it later, so a display request
 * can usually use an ad that is already fetched. The preloadAd variants and the showAdIfReady
 * variants share mPreloadedAd, isLoading, lastLoadTime and isShowPreloadAd. A load starts only
 * when no load is running and no ad is held, and a successful load stores the ad and its time. A
 * show consumes that ad, or drops it and reloads when it is older than twenty minutes; the
 * one-argument show also enforces a growing wait between ads, kept in shared preferences. When an
 * ad starts, closeAdlayout lays a small dialog over it whose button opens the membership screen.
 */
package com.zenrera.hdearth.adconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.entity.AdPopData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class PreloadInterstitialAdManager {

    public AdSlot adSlot;
    private static final String TAG = "PreloadInterstitialAd";
    /**
     * Twenty minutes in milliseconds (20 * 60 * 1000 = 1,200,000), compared with the age of the
     * cached ad in both show methods.
     */
    private static final long AD_EXPIRATION_TIME = 20 * 60 * 1000L;
    private final Context mContext;

    /**
     * The single cached ad, where null means nothing to show. It is set only by a successful load
     * and cleared on show, on expiry, when mediation reports not ready, or when showing throws.
     */
    private TTFullScreenVideoAd mPreloadedAd;
    /**
     * True from the start of a load until its onError or onFullScreenVideoAdLoad callback, so
     * overlapping calls do not start a second request.
     */
    private boolean isLoading = false;
    private long lastLoadTime = 0;
    /**
     * One-shot request to show as soon as the next load finishes; it is read only by the preload
     * variants that receive an activity.
     */
    private boolean isShowPreloadAd = false;
    public Activity mActivity;
    public AlertDialog closetAd;
    public TTAdNative mTTAdNative;
    /**
     * Set true once an ad starts showing and set false on close, skip, completion or bar click in
     * the one-argument path.
     */
    public boolean isShowPay = false;



    /**
     * Copied from AdPopData on each throttled show; the onAdClose callback reads them later, so
     * they must outlive the call that set them.
     */
    private int total_time;
    private int pop_gap_time;
    private int pop_add_num;
    private int pop_time;
    private SharedPreferencesManager spm;
    /**
     * Only stores the context; the preload and show methods read spm first, so they rely on the
     * other constructor having set it.
     */
    public PreloadInterstitialAdManager(Context context, String codeId) {
        this.mContext = context;
    }

    /**
     * Builds the preferences wrapper and a slot that asks for one ad in PRELOAD mode; this slot
     * and mTTAdNative are used only by the no-argument preloadAd.
     */
    public PreloadInterstitialAdManager(Context context,boolean isTest) {
        this.mContext = context;
        spm = new SharedPreferencesManager(context);
        if(isTest){
            adSlot = new AdSlot.Builder().setCodeId("YOUR_AD_CODE_ID").
                    setAdCount(1).setAdLoadType(TTAdLoadType.PRELOAD).build();
        }else{
            adSlot = new AdSlot.Builder().setCodeId("YOUR_AD_CODE_ID").
                    setAdCount(1).setAdLoadType(TTAdLoadType.PRELOAD).build();
        }
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    /**
     * Loads into the cache without ever showing on arrival; it refills after a show starts and
     * runs when a show request finds no ad.
     */
    public void preloadAd(){
        // Ads stay off while the review flag is set and the user has no attribution, and always
        // for VIP users; every public entry point repeats these two checks.
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            return;
        }
        if(spm.getUserInfo().isVip()) return;
        // With an ad cached or a load running, the call is a no-op, which keeps at most one ad and
        // one request at a time.
        if (isLoading || mPreloadedAd != null) {
            Log.i(TAG,"Ad is already loading or loaded");
            return;
        }
        isLoading = true;
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdEventReporter.reportAdLoadFail();
                // Clearing isLoading on failure lets the next call retry; the cache stays null.
                isLoading = false;
                Log.i(TAG,"Preload failed: " + code + ", " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                AdEventReporter.reportAdLoadSuccess();
                // isLoading is cleared before the null check, so an empty result still allows a
                // retry.
                isLoading = false;
                if (ad == null) {
                    Log.i(TAG,"No ads returned");
                    return;
                }
                mPreloadedAd = ad;
                // Starts the expiry clock checked by the show methods.
                lastLoadTime = System.currentTimeMillis();
                Log.i(TAG,"Interstitial ad preloaded successfully");
            }

            @Override
            public void onFullScreenVideoCached() {}

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {}
        });
    }

    /**
     * Builds its own slot and loader on each call and keeps the activity so the ad can be shown
     * the moment it arrives, when a show request found the cached ad expired.
     */
    public void preloadAd(final Activity activity) {
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            return;
        }
        if(spm.getUserInfo().isVip()) return;
        if (isLoading || mPreloadedAd != null) {
            Log.i(TAG,"Ad is already loading or loaded");
            return;
        }
        isLoading = true;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setAdCount(1).setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdEventReporter.reportAdLoadFail();
                isLoading = false;
                Log.i(TAG,"Preload failed: " + code + ", " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                AdEventReporter.reportAdLoadSuccess();
                isLoading = false;
                if (ad == null) {
                    Log.i(TAG,"No ads returned");
                    return;
                }
                mPreloadedAd = ad;
                lastLoadTime = System.currentTimeMillis();
                // The flag is cleared before showing so one request yields only one automatic
                // show.
                if(isShowPreloadAd){
                    isShowPreloadAd = false;
                    showAdIfReady(activity);
                }

                Log.i(TAG,"Interstitial ad preloaded successfully");
            }

            @Override
            public void onFullScreenVideoCached() {}

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {}
        });
    }

    /**
     * Same as the activity variant, but the slot still asks for one ad; mAdCount only travels to
     * the two-argument show so a deferred show keeps its chaining behaviour.
     */
    public void preloadAd(final Activity activity,final int mAdCount) {
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            return;
        }
        if(spm.getUserInfo().isVip()) return;
        if (isLoading || mPreloadedAd != null) {
            Log.i(TAG,"Ad is already loading or loaded 1");
            return;
        }
        isLoading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setAdCount(1).setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdEventReporter.reportAdLoadFail();
                isLoading = false;
                Log.i(TAG,"Preload failed 1 : " + code + ", " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                AdEventReporter.reportAdLoadSuccess();
                isLoading = false;
                if (ad == null) {
                    Log.i(TAG,"No ads returned 1");
                    return;
                }
                mPreloadedAd = ad;
                lastLoadTime = System.currentTimeMillis();
                if(isShowPreloadAd){
                    isShowPreloadAd = false;
                    showAdIfReady(activity,mAdCount);
                }

                Log.i(TAG,"Interstitial ad preloaded successfully 1");
            }

            @Override
            public void onFullScreenVideoCached() {}

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {}
        });
    }


    /**
     * Shows the cached ad only if enough time has passed since the last ad closed. With no ad it
     * starts a plain preload and shows nothing this call; with an expired ad it reloads and shows
     * on arrival.
     */
    public void showAdIfReady(final Activity activity) {
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            return;
        }
        if(spm.getUserInfo().isVip()) return;

        if (mPreloadedAd == null) {
            Log.i(TAG,"No preloaded ad available");
            preloadAd();
            return;
        }
        Log.i(TAG,"Ad render success");
        // Example: an ad loaded 25 minutes ago gives 1,500,000 ms, above 1,200,000, so it is
        // dropped and reloaded.
        if ((System.currentTimeMillis() - lastLoadTime) > AD_EXPIRATION_TIME) {
            // Clearing the cache and isLoading here lets the guard in preloadAd(activity) pass,
            // and isShowPreloadAd makes that load show on arrival.
            lastLoadTime = System.currentTimeMillis();
            isLoading = false;
            mPreloadedAd = null;
            isShowPreloadAd = true;
            Log.i(TAG, "preloadad time out , reload");
            preloadAd(activity);
            return;
        }else{
            AdPopData adPopData = spm.getAdPop();
            total_time = adPopData.getTotal_time();
            pop_gap_time = adPopData.getPop_gap_time();
            pop_add_num = adPopData.getPop_add_num();
            // pop_time is the cap on the wait in seconds; with a gap of 30 and an add count of 4
            // the cap is 120.
            pop_time = pop_gap_time * pop_add_num;

            // total_time is in seconds and difftime counts from the last close saved in AdPopData.
            // Example: total_time 60 gives 60,000 ms; if the last close was 45 s ago, difftime
            // 45,000 is smaller, so nothing shows and the ad stays cached with no retry scheduled.
            long total_time_millis = total_time * 1000;
            long difftime = System.currentTimeMillis() - adPopData.getTime();
            System.out.println("total_time : " + total_time );
            System.out.println("ad_diff_time : " + total_time_millis );
            System.out.println("difftime : " + difftime );
            if(difftime >= total_time_millis){
                Log.i(TAG,"Ad ready show");
                // The listener callbacks use this field, not the parameter, for the overlay and
                // the chained show.
                mActivity = activity;
                try {
                    // 设置广告交互回调
                    mPreloadedAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            AdEventReporter.reportAdShow();
                            Log.i(TAG,"Ad shown");
                            // Clearing the cache before refilling lets the following preloadAd()
                            // pass its guard and fetch the next ad while this one plays.
                            mPreloadedAd = null;
                            isShowPay = true;
                            closeAdlayout(mActivity);
                            preloadAd();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.i(TAG,"Ad BarClick");
                            isShowPay = false;
                            try {
                                if (closetAd != null) {
                                    closetAd.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            AdEventReporter.reportAdClose();
                            Log.i(TAG,"Ad onAdClose");
                            Log.i(TAG,"Ad onAdClose total_time : " +total_time);
                            // Each close lengthens the wait by one gap up to the cap. With gap 30
                            // and cap 120, 60 becomes 90, then 120, then stays 120; a value above
                            // the cap, such as 150, drops to 120.
                            if (total_time < pop_time){
                                total_time += pop_gap_time;
                            }else{
                                total_time = pop_time;
                            }
                            // Saving the close time restarts the wait window that the next
                            // one-argument show measures against.
                            adPopData.setTotal_time(total_time);
                            adPopData.setTime(System.currentTimeMillis());
                            spm.saveAdPop(adPopData);
                            isShowPay = false;
                            try {
                                if (closetAd != null) {
                                    closetAd.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.i(TAG,"Ad VideoComplete");
                            isShowPay = false;
                            try {
                                if (closetAd != null) {
                                    closetAd.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.e(TAG,"Ad onSkippedVideo");
                            isShowPay = false;
                            try {
                                if (closetAd != null) {
                                    closetAd.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    Log.i(TAG,"preloadad showFullScreenVideoAd : " + mPreloadedAd.getMediationManager().isReady());
                    // An ad that mediation does not report ready is dropped without a reload; the
                    // next show request then starts a preload.
                    if(mPreloadedAd.getMediationManager().isReady()) {
                        mPreloadedAd.showFullScreenVideoAd(mActivity);
                    }else{
                        mPreloadedAd = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                    mPreloadedAd = null;
                }
            }
        }



    }

    /**
     * Shows without the wait between ads; when mAdCount is 1, a second ad follows after this one
     * is closed or skipped.
     */
    public void showAdIfReady(final Activity activity,final int mAdCount) {
        if(GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()){
            return;
        }
        if(spm.getUserInfo().isVip()) return;
        if (mPreloadedAd == null) {
            Log.i(TAG,"No preloaded ad available 1");
            preloadAd();
            return;
        }
        Log.i(TAG,"Ad render success 1");

        if ((System.currentTimeMillis() - lastLoadTime) > AD_EXPIRATION_TIME) {
            lastLoadTime = System.currentTimeMillis();
            isLoading = false;
            mPreloadedAd = null;
            isShowPreloadAd = true;
            Log.i(TAG, "preloadad time out , reload 1");
            // Passing mAdCount keeps the chaining when the show happens only after the reload
            // finishes.
            preloadAd(activity, mAdCount);
            return;
        }else{
            mActivity = activity;
            try {
                // 设置广告交互回调
                mPreloadedAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        AdEventReporter.reportAdShow();
                        Log.i(TAG,"Ad shown 1");
                        mPreloadedAd = null;
                        isShowPay = true;
                        closeAdlayout(mActivity);
                        preloadAd();
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        AdEventReporter.reportAdClose();
                        Log.i(TAG,"Ad onAdClose 1");
                        isShowPay = false;
                        try {
                            if (closetAd != null) {
                                closetAd.dismiss();
                            }
                            // The second ad is shown at once only if the refill begun in onAdShow
                            // has already arrived, and then through the throttled one-argument
                            // show. Otherwise the flags are reset and a load starts that shows on
                            // arrival; clearing isLoading lets it start even if that refill is
                            // still running.
                            if (mAdCount == 1) {
                                if (isAdReady()) {
                                    Log.i(TAG, "second AD is ready");
                                    showAdIfReady(mActivity);
                                } else {
                                    Log.i(TAG, "second AD is not ready");
                                    setIsLoading(false);
                                    mPreloadedAd = null;
                                    setIsShowPreloadAd(true);
                                    preloadAd(mActivity);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG,"Ad VideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG,"Ad onSkippedVideo");
                        isShowPay = false;
                        try {
                            if (closetAd != null) {
                                closetAd.dismiss();
                            }
                            if (mAdCount == 1) {
                                if (isAdReady()) {
                                    showAdIfReady(mActivity);
                                } else {
                                    setIsLoading(false);
                                    mPreloadedAd = null;
                                    setIsShowPreloadAd(true);
                                    preloadAd(mActivity);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Unlike the one-argument path, no mediation readiness check comes before showing.
                mPreloadedAd.showFullScreenVideoAd(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
                isLoading = false;
                mPreloadedAd = null;
            }
        }

    }

    /**
     * Checks only that an ad is cached, not whether it is past the twenty-minute limit.
     */
    public boolean isAdReady() {
        return mPreloadedAd != null;
    }

    //是否立即显示广告
    public void setIsShowPreloadAd(boolean ischeck) {
        isShowPreloadAd = ischeck;
    }


    /**
     * Used by the chaining path to force a new load past the isLoading guard.
     */
    public void setIsLoading(boolean ischeck) {
        isLoading = ischeck;
    }

    // Shows an overlay dialog whose button opens the membership page
    public void closeAdlayout(Activity activity) {
        try {
            if (closetAd != null) {
                closetAd.dismiss();
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity,R.style.TransparentDialog);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.custom_fullscreen_video_layout, null);
            dialogBuilder.setView(dialogView);
            closetAd = dialogBuilder.create();
            closetAd.setCancelable(false);

            Button closeButton = dialogView.findViewById(R.id.bt_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Membership2Activity.class);
                    activity.startActivity(intent);
                }
            });
            // The overlay window type is used only with draw-over-other-apps permission; without
            // it the dialog is an ordinary window of the activity.
            if (Settings.canDrawOverlays(mContext)) {
                closetAd.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            closetAd.show();
            Log.i(TAG,"Ad dialog show");

            // Placement is applied after show(): top of the screen, wrapped to its content, pushed
            // 30 dp down; on a display with density 3.0 that is 90 px.
            Window window = closetAd.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                int marginTop = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
                params.y = marginTop;
                window.setAttributes(params);
                // FLAG_NOT_FOCUSABLE keeps focus off the dialog and FLAG_NOT_TOUCH_MODAL passes
                // touches outside it to the windows behind, so the ad underneath stays usable.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }

        } catch (Exception e) {
            // A failure to build or show the overlay is only logged and does not stop the ad
            // itself.
            e.printStackTrace();
        }
    }


}
