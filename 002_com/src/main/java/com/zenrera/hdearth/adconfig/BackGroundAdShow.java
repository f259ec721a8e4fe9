/*
 * Shows a splash ad when the app comes back to the foreground, for users who are not VIP. Several
 * things gate it: a rest window, a growing interval kept in preferences, and the
 * attribution-dependent switches of the "HotOpen" ad config. isBackground records the pause time
 * on backgrounding; on return it checks the rest window and interval, saves the new interval, and
 * calls loadSpalshAd, which builds a slot in initSlot and loads through initGMADSplashAd. A loaded
 * ad goes to showSplashAd, which puts its view into mSplashContainer; on close or render failure,
 * adCount and the second-ad switches decide whether to show a waiting ad, load another or clear
 * the container through removeSplashAd. GlobalConstants.EXAMINE_STATUS stops the entry points
 * early, and GlobalConstants.AD_OPEN_REST_STARTTIME, set on error 20005, is shared state that
 * pauses showing.
 */
package com.zenrera.hdearth.adconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.entity.AdConfigData;
import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.entity.AdSplashData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;

public class BackGroundAdShow {
    /**
     * "HotOpen" config read from preferences; its switches, AdShowNum and event id drive
     * loadSpalshAd, the retry branches and the show reports.
     */
    private AdConfigData2 adConfig;
    /**
     * Receives the splash view; showSplashAd, removeSplashAd and the close handler use it without
     * a null check, so it must be non-null.
     */
    public FrameLayout mSplashContainer;
    private final static String TAG = "BackGroundAdShow";
    public Activity mActivity;
    public Context mcontext;
    /**
     * Replaced by initAdConfig, initSlot and GMADSplashAd loads; loadAd uses whatever loader and
     * adSlot were set last, so one of those builders must run first.
     */
    public TTAdNative adNativeLoader;
    public AdSlot adSlot;
    /**
     * Holds a loaded ad not yet on screen; showSplashAd clears it on show, so a non-null value at
     * close means another ad finished loading during display.
     */
    public CSJSplashAd mCsjSplashAd;
    public boolean isInBackground = false ;
    private static final long AD_EXPIRATION_TIME = 20 * 60 * 1000; // 20分钟的毫秒数
    private static final long SWITCH_BACK_THRESHOLD = 5 * 1000; // 5秒的毫秒数
    /**
     * Starts at construction time; backTime derived from it is only logged, so it does not affect
     * whether an ad shows.
     */
    private long LastPausedTime = System.currentTimeMillis();
    private AdSplashData splashData;
    private SharedPreferencesManager spm;
    /**
     * total_time is the current required gap between hot-open ads in seconds; splash_time is its
     * cap, splash_gap_time times splash_add_num.
     */
    private int total_time, splash_gap_time, splash_time;
    /**
     * Counts load successes and render failures within one ad cycle; values 1 and 2 pick the
     * reported event id, and removeSplashAd or a load failure with nothing on screen resets it.
     */
    private int adCount = 0;
    /**
     * True between onSplashAdShow and onSplashAdClose; guards resets of adCount while an ad is
     * visible.
     */
    private boolean isAdShow = false;
    /**
     * Overlay dialog from closeAdlayout, shown with the SAAlliance ad and dismissed on skip,
     * countdown end or before a replacement.
     */
    private AlertDialog closetAd;
    public BackGroundAdShow(Context mcontext, Activity mActivity, FrameLayout mSplashContainer) {
        this.mcontext = mcontext;
        this.mActivity = mActivity;
        this.mSplashContainer = mSplashContainer;
        spm = new SharedPreferencesManager(mcontext);
        // Config is loaded here and again in initAdConfig, so adConfig is non-null before any load
        // path runs.
        adConfig = ToolUtils.getAdConfigForType(spm, "HotOpen");
    }

    /**
     * Builds a preload slot with mediation request info and a loader from TTAdManagerHolder; in
     * examine status nothing is built, so isAdInit stays false.
     */
    public void initAdConfig() {
        if (GlobalConstants.EXAMINE_STATUS) return;
        adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_SPLASH_CODE_ID")
                .setImageAcceptedSize(ToolUtils.getScreenWidthInPx(mcontext), ToolUtils.getScreenHeightInPx(mcontext))
                .setAdCount(1) //请求广告数量
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setMediationAdSlot(
                        new MediationAdSlot.Builder()
                                .setMediationSplashRequestInfo(
                                        new MediationSplashRequestInfo(
                                                "pangle",
                                                "YOUR_CSJ_SPLASH_CODE_ID",
                                                "YOUR_GM_APP_ID",
                                                "") {}
                                ).build())
                .build();
        Log.i(TAG, "load CSJ_OPENSCREENID");
        adNativeLoader = TTAdManagerHolder.get().createAdNative(mcontext);
        // Rereads the config so preference changes made since construction apply to later loads.
        adConfig = ToolUtils.getAdConfigForType(spm, "HotOpen");
    }

    /**
     * false records the pause moment; true runs the rest-window and interval checks and may start
     * a load.
     */
    public void isBackground(boolean isAppForeground) {
        if (GlobalConstants.EXAMINE_STATUS) return;
        System.out.println("MainActivity isAppForeground is " + isAppForeground);
        // VIP users never reach any ad logic here.
        if (spm.getUserInfo().isVip() == false) {
            if(!isAppForeground){
                LastPausedTime = System.currentTimeMillis();
            }else{
                //开屏广告休眠
                AdConfigData adConfigData = spm.getAdConfig();
                // Rest window: with ad_rest_time 10 it lasts 600000 ms; if error 20005 started it
                // 240000 ms ago, 240000 < 600000 and the method returns; once elapsed, the start
                // is reset to 0 and checks continue.
                if(GlobalConstants.AD_OPEN_REST_STARTTIME > 0 && adConfigData.getAd_rest_time() > 0){
                    //转化为毫秒
                    long time = adConfigData.getAd_rest_time() * 60 * 1000;
                    long difftime = System.currentTimeMillis() - GlobalConstants.AD_OPEN_REST_STARTTIME;
                    System.out.println("splash ad_rest_time : " + time);
                    System.out.println("splash ad_rest_difftime : " + difftime);
                    if(difftime < time){
                        return;
                    }else{
                        System.out.println("splash ad_rest_time is up : " + difftime);
                        GlobalConstants.AD_OPEN_REST_STARTTIME = 0;
                    }
                }
                long backTime = System.currentTimeMillis() - LastPausedTime;
                System.out.println("MainActivity backTime :" + backTime);
                // Splash data is read fresh each time so the interval saved by the previous
                // foreground event is used.
                splashData = spm.getAdSplash();
                total_time = splashData.getTotal_time();
                splash_gap_time = splashData.getSplash_gap_time();
                int splash_add_num = splashData.getSplash_add_num();
                // Example: gap 30 and add_num 4 give a cap of 120 seconds.
                splash_time = splash_gap_time * splash_add_num;
                // total_time is in seconds and getTime holds the last attempt in milliseconds, so
                // the gap is converted before comparing.
                long ad_diff_time = total_time * 1000 ;
                long difftime = System.currentTimeMillis() - splashData.getTime();
                System.out.println("splash total_time : " + total_time);
                System.out.println("splashad_diff_time : " + ad_diff_time);
                System.out.println("splash difftime : " + difftime);
                // Example: total_time 60, last attempt 70 s ago: 70000 >= 60000 passes; 60 < 120
                // so the gap becomes 90, then 120, then stays 120; a stored 110 would become 140,
                // then drop back to 120.
                if (difftime >= ad_diff_time) {
                    System.out.println("MainActivity isAppForeground show AD");
                    if(total_time < splash_time){
                        total_time = total_time + splash_gap_time;
                    }else{
                        total_time = splash_time;
                    }
                    // Saved before loading, so a failed load still counts as an attempt and the
                    // next one waits the new gap.
                    splashData.setTotal_time(total_time);
                    splashData.setTime(System.currentTimeMillis());
                    spm.saveAdSplash(splashData);
                    loadSpalshAd();
                }
            }
        }
    }

    /**
     * Attributed users need the master switch and the others need the unattributed switch;
     * AdShowNum 1 allows a load only while GlobalConstants.isHotOpenAd is true, any other value
     * loads every time.
     */
    public void loadSpalshAd() {
        System.out.println("spm.getIsAttribution() : " + spm.getIsAttribution());
        System.out.println("adConfig.isMasterSwitch() : " + adConfig.isMasterSwitch());
        System.out.println("adConfig.isUnAttributionSwitch() : " + adConfig.isUnAttributionSwitch());
        if (spm.getIsAttribution()) {
            if (adConfig.isMasterSwitch()) {
                if (adConfig.getAdShowNum() != 1) {
                    initSlot("YOUR_CSJ_SPLASH_CODE_ID");
                    initGMADSplashAd(0);
                } else {
                    // The flag is cleared before loading, so with AdShowNum 1 later calls do
                    // nothing until it is true again.
                    if (GlobalConstants.isHotOpenAd) {
                        GlobalConstants.isHotOpenAd = false;
                        initSlot("YOUR_CSJ_SPLASH_CODE_ID");
                        initGMADSplashAd(0);
                    }
                }
            }
        } else {
            if (adConfig.isUnAttributionSwitch()) {
                if (adConfig.getAdShowNum() == 1) {
                    if (GlobalConstants.isHotOpenAd) {
                        GlobalConstants.isHotOpenAd = false;
                        initSlot("YOUR_CSJ_SPLASH_CODE_ID");
                        initGMADSplashAd(0);
                    }
                } else {
                    initSlot("YOUR_CSJ_SPLASH_CODE_ID");
                    initGMADSplashAd(0);
                }
            }
        }
    }

    /**
     * Creates a fresh loader from TTAdSdk and a one-ad slot sized to the screen in pixels, muted
     * with bid notify; openid becomes the code id.
     */
    private void initSlot(String openid) {
        adNativeLoader = TTAdSdk.getAdManager().createAdNative(mcontext);
        int width = ToolUtils.getScreenWidthInPx(mcontext); //单位px
        int height = ToolUtils.getScreenHeightInPx(mcontext); //单位px
        adSlot = new AdSlot.Builder()
                .setCodeId(openid)   //广告位id
                .setAdCount(1)      //请求广告数量
                .setImageAcceptedSize(width, height)    //广告期望图片大小,单位为px
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        // 静音
                        .setMuted(true)
                        .setBidNotify(true)
                        .build())
                .build();
    }

    /**
     * Loads with a 3500 ms timeout; type 0 shows the ad as soon as it loads, other values only
     * keep it in mCsjSplashAd for isAdReady.
     */
    private void initGMADSplashAd(int type) {
        adNativeLoader.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.i(TAG, "splash render success");
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                Log.i(TAG, "splash load success");
                // Incremented before the null check, so a null ad still counts toward the two-ad
                // limit.
                adCount++;
                if (csjSplashAd == null) return;
                mCsjSplashAd = csjSplashAd;
                if (type == 0) showSplashAd(mCsjSplashAd);
                System.out.println("Background onSplashRenderSuccess " + adCount);
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.i(TAG, "splash load fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());
                // Reset only when nothing is on screen, so a visible ad keeps the count its close
                // handler relies on.
                if (!isAdShow) {
                    adCount = 0;
                }
                // In examine status the error-code handling below is skipped after the count
                // reset.
                if (GlobalConstants.EXAMINE_STATUS) return;
                // Error 4208 reinitializes the mediation manager with the app id and package name;
                // no new load is started here.
                if (csjAdError.getCode() == 4208) {
                    GMAdManagerHolder.init(mcontext, "YOUR_GM_APP_ID", mcontext.getPackageName());
                }
                if (csjAdError.getCode() == 20005) {
                    // Only set when 0, so repeated 20005 errors keep the earliest start until
                    // isBackground clears it after the rest time.
                    if (GlobalConstants.AD_OPEN_REST_STARTTIME == 0) {
                        GlobalConstants.AD_OPEN_REST_STARTTIME = System.currentTimeMillis();
                    }
                    System.out.println("AD_OPEN_REST_STARTTIME : " + GlobalConstants.AD_OPEN_REST_STARTTIME);
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError csjAdError) {
                Log.i(TAG, "splash render fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());
                adCount++;
                // adCount counts load successes and render failures together. Below 2, one more
                // load is tried if the second-ad switch allows it. At 2 or more, the container is
                // cleared and the count reset only when no ad is on screen, so a showing ad keeps its count for
                // reporting.
                if (adCount >= 2) {
                    if (!isAdShow) {
                        removeSplashAd();
                    }
                } else {
                    if (spm.getIsAttribution()) {
                        if(adConfig.isAttributionAd2Status()){
                            initGMADSplashAd(0);
                        }else{
                            removeSplashAd();
                        }
                    } else {
                        if(adConfig.isUnAttributionAd2Status()){
                            initGMADSplashAd(0);
                        }else{
                            removeSplashAd();
                        }
                    }
                }
                System.out.println("Background onSplashRenderFail " + adCount);
            }
        }, 3500);
    }

    /**
     * Loads an SAAlliance splash with a 3000 ms timeout and shows it in a new full-size
     * FrameLayout inside mSplashContainer; skip and countdown end clear the container, dismiss the
     * dialog and destroy the ad.
     */
    private void initYTSpalshAd() {
        SAAllianceAdParams params = new SAAllianceAdParams();
        params.setPosId("YOUR_YT_POS_ID"); //广告位id
        params.setMute(true); //是否静音
        SAAllianceAd ad = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(mActivity);
        ad.loadSASplashAd(params, null, 3000, new SASplashAdLoadListener() {
            @Override
            public void onSplashAdLoad(final SASplashAd mSplashAd) {
                // A null ad gets no listener and nothing is added to the container.
                if (mSplashAd == null) {
                    Log.e(TAG, "ad load failed");
                    return;
                }
                Log.i(TAG, "ecpm : " + mSplashAd.getECPM());
                mSplashAd.setSplashAdInteractionListener(new SASplashAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "ad show");
                        // Reports the base event id, then opens the overlay dialog while the ad is
                        // visible.
                        AdEventReporter.reportAdShow(adConfig.getEventId());
                        closeAdlayout(mActivity, mcontext);
                    }

                    @Override
                    public void onAdClick() {
                        Log.i(TAG, "ad click");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.i(TAG, "ad click skip");
                        // Cleanup errors are only printed, so they never reach the SDK callback.
                        try {
                            if (mSplashContainer != null) {
                                mSplashContainer.removeAllViews();
                            }
                            if (closetAd != null) {
                                closetAd.dismiss();
                            }
                            mSplashAd.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.i(TAG, "ad countdown over");
                        try {
                            if (mSplashContainer != null) {
                                mSplashContainer.removeAllViews();
                            }
                            if (closetAd != null) {
                                closetAd.dismiss();
                            }
                            mSplashAd.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The container is emptied first so only this ad's holder remains; the ad renders
                // into targetView before it is attached.
                if (ad != null && mSplashContainer != null) {
                    mSplashContainer.removeAllViews();
                    FrameLayout targetView = new FrameLayout(mcontext);
                    targetView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    ad.showSplash(targetView);
                    mSplashContainer.addView(targetView);
                }
            }

            @Override
            public void onResourceLoad() {
            }

            @Override
            public void onTimeOut() {
                Log.e(TAG, "ad load timeout");
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "ad load failed , code = " + i + ", msg = " + s);
            }
        });
    }

    /**
     * Second load path on the current adSlot: it counts and shows on render success, not load
     * success, and a retry calls loadAd(0); at two counts it resets adCount without clearing the
     * container.
     */
    public void loadAd(int type) {
        adNativeLoader.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                System.out.println("Background onSplashLoadSuccess");
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                System.out.println("Background onSplashLoadFail " + csjAdError.getCode() + " , " + csjAdError.getMsg());
                // Same rest-window start as initGMADSplashAd: only set when 0, so the earliest
                // 20005 error wins.
                if (csjAdError.getCode() == 20005) {
                    if (GlobalConstants.AD_OPEN_REST_STARTTIME == 0) {
                        GlobalConstants.AD_OPEN_REST_STARTTIME = System.currentTimeMillis();
                    }
                    System.out.println("AD_OPEN_REST_STARTTIME : " + GlobalConstants.AD_OPEN_REST_STARTTIME);
                }
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                adCount++;
                if (csjSplashAd == null) return;
                mCsjSplashAd = csjSplashAd;
                // type 0 shows now; other values leave the ad in mCsjSplashAd.
                if (type == 0) showSplashAd(mCsjSplashAd);
                System.out.println("Background onSplashRenderSuccess " + adCount);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError csjAdError) {
                adCount++;
                // With nothing on screen the count is reset and no retry follows; while an ad
                // shows the count is kept.
                if (adCount >= 2) {
                    if (!isAdShow) {
                        adCount = 0;
                    }
                } else {
                    if (spm.getIsAttribution()) {
                        if(adConfig.isAttributionAd2Status()){
                            loadAd(0);
                        }else{
                            removeSplashAd();
                        }
                    } else {
                        if(adConfig.isUnAttributionAd2Status()){
                            loadAd(0);
                        }else{
                            removeSplashAd();
                        }
                    }
                }
                System.out.println("Background onSplashRenderFail " + adCount);
            }
        }, 3500);
    }

    /**
     * Registers the show and close listener, then moves the ad's view into mSplashContainer; the
     * view is detached first because Android rejects a view that already has a parent.
     */
    public void showSplashAd(CSJSplashAd splashAd) {
        // 设置SplashView的交互监听器
        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                // Clearing mCsjSplashAd on show means it is non-null at close only if a second
                // load finished during display.
                isAdShow = true;
                mCsjSplashAd = null;
                // Count 1 reports the base event, count 2 adds "_2"; other counts report nothing.
                if (adCount == 1) AdEventReporter.reportAdShow(adConfig.getEventId());
                if (adCount == 2) AdEventReporter.reportAdShow(adConfig.getEventId() + "_2");
                System.out.println("Background onSplashAdShow " + adCount);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            }

            // Example: first ad closes at count 1 with nothing waiting; if the second-ad switch is
            // on, initGMADSplashAd loads again, its success makes the count 2 and reports "_2";
            // when that one closes at count 2 with nothing waiting, removeSplashAd ends the cycle.
            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                isAdShow = false;
                mSplashContainer.removeAllViews();
                // At two or more no new load is started, so a waiting ad can still show but one
                // cycle loads at most two ads.
                if (adCount >= 2) {
                    if (mCsjSplashAd != null) {
                        if (spm.getIsAttribution()) {
                            if(adConfig.isAttributionAd2Status()){
                                showSplashAd(mCsjSplashAd);
                            }else{
                                removeSplashAd();
                            }
                        } else {
                            if(adConfig.isUnAttributionAd2Status()){
                                showSplashAd(mCsjSplashAd);
                            }else{
                                removeSplashAd();
                            }
                        }
                    } else {
                        removeSplashAd();
                    }
                } else {
                    if (mCsjSplashAd != null) {
                        if (spm.getIsAttribution()) {
                            if(adConfig.isAttributionAd2Status()){
                                showSplashAd(mCsjSplashAd);
                            }else{
                                removeSplashAd();
                            }
                        } else {
                            if(adConfig.isUnAttributionAd2Status()){
                                showSplashAd(mCsjSplashAd);
                            }else{
                                removeSplashAd();
                            }
                        }
                    } else {
                        if (spm.getIsAttribution()) {
                            if(adConfig.isAttributionAd2Status()){
                                initGMADSplashAd(0);
                            }else{
                                removeSplashAd();
                            }
                        } else {
                            if(adConfig.isUnAttributionAd2Status()){
                                initGMADSplashAd(0);
                            }else{
                                removeSplashAd();
                            }
                        }
                    }
                }
                System.out.println("Background onSplashAdClose " + adCount);
            }
        });
        View splashView = splashAd.getSplashView();
        //把splashView 对象与其父对象分离
        ToolUtils.removeFromParent(splashView);
        // Clearing first keeps only this ad's view in the container.
        mSplashContainer.removeAllViews();
        mSplashContainer.addView(splashView);
    }

    /**
     * Ends a cycle: empties the container and resets adCount so the next hot open reports the base
     * event again.
     */
    private void removeSplashAd() {
        mSplashContainer.removeAllViews();
        adCount = 0;
    }

    /**
     * True only while a loaded ad waits, for example after a load with a type other than 0.
     */
    public boolean isAdReady() {
        return mCsjSplashAd != null;
    }

    /**
     * False until a loader exists, for example when initAdConfig returned early in examine status.
     */
    public boolean isAdInit() {
        return adNativeLoader != null;
    }

    /**
     * Builds a non-cancelable transparent dialog from a custom layout; its bt_close button starts
     * Membership2Activity, and the dialog stays until onAdSkip or onAdTimeOver dismiss it.
     */
    private void closeAdlayout(Activity mActivity, Context mcontext){
        try{
            // The previous dialog is dismissed before the field is replaced, so no earlier one
            // stays on screen.
            if(closetAd != null){
                closetAd.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.TransparentDialog);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.custom_fullscreen_video_layout, null);
            builder.setView(dialogLayout);
            closetAd = builder.create();
            closetAd.setCancelable(false);
            Button closeVideoButton = dialogLayout.findViewById(R.id.bt_close);
            closeVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 处理关闭按钮点击事件：打开会员页面
                    Intent intent = new Intent(mActivity, Membership2Activity.class);
                    mActivity.startActivity(intent);
                }
            });
            // With overlay permission the dialog uses an application overlay window; without it,
            // it is an ordinary dialog of mActivity.
            if(Settings.canDrawOverlays(mcontext)){
                closetAd.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            // Attributes are changed after show(); gravity TOP with a 30 dp y offset places it
            // below the top edge, for example 90 px at density 3.0.
            closetAd.show();
            Log.i(TAG, "Ad dialog show");

            // 获取对话框的窗口
            Window window = closetAd.getWindow();
            if (window != null) {
                // 获取窗口的布局参数
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // 设置对话框的位置（顶部）
                layoutParams.gravity = Gravity.TOP;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,mActivity.getResources().getDisplayMetrics());
                // 应用修改后的布局参数
                window.setAttributes(layoutParams);

                // 设置对话框窗口的标志位，以允许非激活状态的交互
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // NOT_FOCUSABLE with NOT_TOUCH_MODAL lets keys and touches outside the dialog
                // reach the window beneath, so the ad stays usable.
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                );
            }
        } catch(Exception e){
            // Any failure while building or showing the dialog is only printed; the ad display
            // itself goes on.
            e.printStackTrace();
        }
    }

}
